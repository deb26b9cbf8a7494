// Stand-in for the Android support library's AppCompatImageButton, under the obfuscated name the app calls.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class o extends ImageButton {

    public o(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
