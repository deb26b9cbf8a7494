// Stand-in for the Android support library's ViewCompat, under the names the app calls.
package android.support.v4.i;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

public final class q {

    /** Sets the view's accessibility delegate; the platform's delegate hands its calls on to it. */
    public static void a(View view, final b_2 delegate) {
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                delegate.a(host, event);
            }

            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                delegate.a(host, new android.support.v4.i.a.a(info));
            }
        });
    }
}
