// Stand-in for the Android support library's ViewCompat.
package android.support.v4.view;

import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

public final class ViewCompat {

    /** Sets the view's accessibility delegate; the platform's delegate hands its calls on to it. */
    public static void setAccessibilityDelegate(View view, final AccessibilityDelegateCompat delegate) {
        // Only these two calls reach the delegate; the support library's wrapper hands on every
        // delegate method.
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                delegate.onInitializeAccessibilityEvent(host, event);
            }

            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                delegate.onInitializeAccessibilityNodeInfo(host, new AccessibilityNodeInfoCompat(info));
            }
        });
    }
}
