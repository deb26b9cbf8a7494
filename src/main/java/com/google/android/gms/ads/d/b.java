/*
 * Lays out and sizes a single ad view. The first child, when present and not gone, is centered and
 * sets the measured size. Otherwise the size comes from getAdSize, converted to pixels. The
 * listener, size and unit id accessors all forward to the one `aec` instance created in the
 * constructor.
 */
package com.google.android.gms.ads.d;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.internal.aec;
import com.google.android.gms.internal.bk;
import com.google.android.gms.internal.le;

@bk
public final class b extends ViewGroup {
    private aec a;

    public final AdListener getAdListener() {
        return this.a.e;
    }

    public final AdSize getAdSize() {
        return this.a.a();
    }

    public final String getAdUnitId() {
        return this.a.b();
    }

    @Override
    final protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View child = this.getChildAt(0);
        // 8 is View.GONE, so a gone child is left unplaced.
        if(child != null && child.getVisibility() != 8) {
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // The offsets center the child within this view's own bounds. For a 320-wide view and
            // a 300-wide child, childLeft is (320 - 300) / 2 = 10; an odd leftover rounds down.
            int childLeft = (right - left - childWidth) / 2;
            int childTop = (bottom - top - childHeight) / 2;
            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        }
    }

    @Override
    final protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        View child = this.getChildAt(0);
        if(child == null || child.getVisibility() == 8) {
            AdSize adSize = null;
            try {
                adSize = this.getAdSize();
            }
            catch(NullPointerException e) {
                le.b("Unable to retrieve ad size.", e);
            }

            if(adSize != null) {
                Context ctx = this.getContext();
                width = adSize.getWidthInPixels(ctx);
                height = adSize.getHeightInPixels(ctx);
            }
        }
        else {
            this.measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = child.getMeasuredWidth();
            height = child.getMeasuredHeight();
        }

        width = Math.max(width, this.getSuggestedMinimumWidth());
        height = Math.max(height, this.getSuggestedMinimumHeight());
        // resolveSize fits the desired size to the parent's spec. A desired 320 under an AT_MOST
        // 300 spec gives 300, and an EXACTLY spec gives its own size.
        this.setMeasuredDimension(View.resolveSize(width, widthMeasureSpec), View.resolveSize(height, heightMeasureSpec));
    }

    public final void setAdListener(AdListener listener) {
        this.a.a(listener);
    }

    public final void setAdSize(AdSize adSize) {
        this.a.a(adSize);
    }

    public final void setAdUnitId(String adUnitId) {
        this.a.a(adUnitId);
    }

    protected b(Context context) {
        super(context);
        this.a = new aec();
    }
}
