// Stand-in for the Android support library's AccessibilityNodeInfoCompat.
package android.support.v4.view.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

public class AccessibilityNodeInfoCompat {

    public final AccessibilityNodeInfo info;

    public AccessibilityNodeInfoCompat(AccessibilityNodeInfo info) {
        this.info = info;
    }

    /** Sets whether the node is checkable. */
    public void setCheckable(boolean checkable) {
        info.setCheckable(checkable);
    }

    /** Sets whether the node is checked. */
    public void setChecked(boolean checked) {
        info.setChecked(checked);
    }
}
