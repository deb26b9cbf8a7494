// Stand-in for the Android support library's ContextCompat.
package android.support.v4.content;

import android.content.Context;

public final class ContextCompat {

    /** The value of a colour resource. */
    public static int getColor(Context context, int id) {
        // Needs API 23; the support library also works below it.
        return context.getColor(id);
    }
}
