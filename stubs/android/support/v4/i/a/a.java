// Stand-in for the Android support library's AccessibilityNodeInfoCompat, under the names the app calls.
package android.support.v4.i.a;

import android.view.accessibility.AccessibilityNodeInfo;

public class a {

    public final AccessibilityNodeInfo info;

    public a(AccessibilityNodeInfo info) {
        this.info = info;
    }

    /** Sets whether the node is checkable. */
    public void a(boolean checkable) {
        info.setCheckable(checkable);
    }

    /** Sets whether the node is checked. */
    public void b(boolean checked) {
        info.setChecked(checked);
    }
}
