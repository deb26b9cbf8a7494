// Stand-in for the Android support library's AppCompatImageView.
package android.support.v7.widget;

import android.graphics.ColorFilter;
import android.widget.ImageView;

public class AppCompatImageView extends ImageView {

    private final ImageView target;

    /** Stands for the platform image view given (see Toolbar): its colour filter goes there. */
    AppCompatImageView(ImageView target) {
        super(target.getContext());
        this.target = target;
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        super.setColorFilter(filter);
        if (target != null) {
            target.setColorFilter(filter);
        }
    }
}
