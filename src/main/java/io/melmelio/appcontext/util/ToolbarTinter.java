/*
 * Recolours a Toolbar's children after it is built. It applies a multiply colour filter in opaque
 * white to the back ImageButton and to the compound drawables of action menu items, and sets the
 * title and subtitle text white. Menu item drawables are filtered in posted Runnables. The
 * overflow button is found by its content description in a one-time global layout listener on the
 * activity's decor view.
 */
package io.melmelio.appcontext.util;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

import io.melmelio.appcontext.R;

import java.util.ArrayList;

/**
 * Tints the toolbar's back, action and overflow icons and its titles white.
 */
public final class ToolbarTinter {
	
	public static void tintToolbarIcons(final Toolbar toolbar, final Activity activity) {
		// One filter instance is shared by every icon and by the later callbacks.
		final PorterDuffColorFilter filter
			= new PorterDuffColorFilter(0xFFFFFFFF, PorterDuff.Mode.MULTIPLY);
		
		new StringBuilder("Toolbar has ").append(toolbar.getChildCount()).append(" children.");
		
		for (int i=0; i<toolbar.getChildCount(); i++) {
			final View child = toolbar.getChildAt(i);
             
            /* Back button */
            if (child instanceof ImageButton) {
            	// Every ImageButton child is treated as the back button, and its drawable must be
            	// non-null.
            	new StringBuilder("Setting back button color to ").append(filter.toString());
                ((ImageButton) child).getDrawable().setColorFilter(filter);
            }
            
         	// MenuView Inner Views
            if (child instanceof ActionMenuView) {
                for (int j = 0; j < ((ActionMenuView) child).getChildCount(); j++) {
                    final View innerView = ((ActionMenuView) child).getChildAt(j);
                     					
                    if (innerView instanceof ActionMenuItemView) {
                        // getCompoundDrawables returns four slots (left, top, right, bottom), and
                        // empty slots are null.
                        for (int k = 0; k < ((ActionMenuItemView) innerView).getCompoundDrawables().length; k++) {
                             
                            if (((ActionMenuItemView) innerView).getCompoundDrawables()[k] != null) {
                                // Copies the loop index, because the anonymous Runnable can
                                // capture only a final local.
                                final int finalK = k;
                                
                                final Runnable r = new Runnable() {
                                    public void run() {
                                		new StringBuilder("Setting icon color to ").append(filter.toString());
                                        ((ActionMenuItemView) innerView).getCompoundDrawables()[finalK].setColorFilter(filter);
                                    }
                                };
                                // Posting defers the filter until the view's message queue runs,
                                // and the drawable is fetched again at that point.
                                innerView.post(r);
                            }
                        }
                    }
                }
            }
		}

        // Title color
        toolbar.setTitleTextColor(0xFFFFFFFF);
        // Subtitle color 
        toolbar.setSubtitleTextColor(0xFFFFFFFF);

		 // color overflow button
        new StringBuilder("Setting overflow button color to ").append(filter.toString());
        // The overflow button is matched by the appcompat overflow content description, so it must
        // use that exact string.
        final String description = activity.getString(R.string.abc_action_menu_overflow_description);
        
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The overflow view may not exist yet, so the search runs on each global layout until it
        // succeeds.
        decor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {

                final ArrayList<View> outViews = new ArrayList<View>();
                decor.findViewsWithText(outViews, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                
                // Returning early keeps the listener registered for the next layout. On success,
                // the first match is cast to AppCompatImageView.
                if (outViews.isEmpty()) return;
                
                ((AppCompatImageView) outViews.get(0))
                .setColorFilter(filter);
                
                // removeGlobalOnLayoutListener is the name before Jelly Bean. Removing the
                // listener after the first success means the tint is applied only once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    decor.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    decor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        
	}
}
