// Stand-in for the Android support library's AccessibilityDelegateCompat, under the names the app calls.
package android.support.v4.i;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

public class b_2 {

    private static final View.AccessibilityDelegate DEFAULT = new View.AccessibilityDelegate();

    /** Fills the accessibility event; the platform's default by default. */
    public void a(View host, AccessibilityEvent event) {
        DEFAULT.onInitializeAccessibilityEvent(host, event);
    }

    /** Fills the node info; the platform's default by default. */
    public void a(View host, android.support.v4.i.a.a info) {
        DEFAULT.onInitializeAccessibilityNodeInfo(host, info.info);
    }
}
