// Stand-in for the Android support library's ContextCompat, under the names the app calls.
package android.support.v4.a;

import android.content.Context;

public final class a_2 {

    /** The value of a colour resource. */
    public static int c(Context context, int id) {
        return context.getColor(id);
    }
}
