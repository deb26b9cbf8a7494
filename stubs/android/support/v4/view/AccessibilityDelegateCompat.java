// Stand-in for the Android support library's AccessibilityDelegateCompat.
package android.support.v4.view;

import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

public class AccessibilityDelegateCompat {

    private static final View.AccessibilityDelegate DEFAULT = new View.AccessibilityDelegate();

    /** Fills the accessibility event; the platform's default by default. */
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        DEFAULT.onInitializeAccessibilityEvent(host, event);
    }

    /** Fills the node info; the platform's default by default. */
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        DEFAULT.onInitializeAccessibilityNodeInfo(host, info.info);
    }
}
