/*
 * Resets the named static fields of a class to null by reflection, so a test starts without
 * singletons an earlier test created. Each name must be a static field of a reference type.
 */
package io.melmelio.appcontext;

import java.lang.reflect.Field;

/** The app's process-wide singletons outlive a test in Robolectric's JVM: tests drop them. */
public final class Statics {

    public static void clear(Class<?> owner, String... fields) throws Exception {
        for (String name : fields) {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
