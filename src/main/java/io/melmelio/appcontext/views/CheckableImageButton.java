/*
 * Image button that keeps a checked flag and flips it on every click. A change refreshes the
 * drawable state so selectors can match state_checked, sends an accessibility content-changed
 * event and calls the optional listener. The accessibility delegate reports the same flag as a
 * checkable state.
 */
package io.melmelio.appcontext.views;

import android.content.Context;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Checkable;

import io.melmelio.appcontext.R;

public class CheckableImageButton extends AppCompatImageButton implements Checkable {

	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };
	private boolean checked;
	private OnCheckedChangeListener listener;
	
	public CheckableImageButton(Context context) {
        this(context, null);
    }
    
    public CheckableImageButton(Context context, AttributeSet attrs) {
        // The default style comes from the app's own imageButtonStyle attribute, not the platform
        // one.
        this(context, attrs, R.attr.imageButtonStyle);
    }

	public CheckableImageButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
	    // Screen readers get the flag through isChecked each time an event or node is built, so it
	    // stays current with no extra calls.
	    ViewCompat.setAccessibilityDelegate(this, new AccessibilityDelegateCompat() {
	    	@Override
	    	public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
	            super.onInitializeAccessibilityEvent(host, event);
	            event.setChecked(CheckableImageButton.this.isChecked());
	        }

	    	@Override
	        public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
	            super.onInitializeAccessibilityNodeInfo(host, info);
	            info.setCheckable(true);
	            info.setChecked(CheckableImageButton.this.isChecked());
	        }
	    });
	}

	@Override
	public void setChecked(boolean checked) {
		new StringBuilder("setChecked(").append(checked).append("), mChecked: ").append(this.checked);
		 // Only a real change takes effect, so setting the same value again neither redraws nor
		 // calls the listener.
		 if (this.checked != checked) {
	            this.checked = checked;
	            // refreshDrawableState leads to onCreateDrawableState below, which adds
	            // state_checked when the flag is set.
	            refreshDrawableState();
	            sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
	            new StringBuilder("dispatchOnCheckedChange(").append(checked).append(")");
	            if (listener!=null) listener.onCheckedChanged(this, checked);
	     }
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}
	
	@Override
    public int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState;

        if (checked) {
            // Asks the parent for room for the extra state and then merges it in, because without
            // the added length mergeDrawableStates would have no free slot.
            drawableState = super.onCreateDrawableState(extraSpace + CHECKED_STATE_SET.length);
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
            return drawableState;
        }

        drawableState = super.onCreateDrawableState(extraSpace);
        return drawableState;
    }
	
	public interface OnCheckedChangeListener {
        void onCheckedChanged(View view, boolean isChecked);
    }
	
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}
	
	@Override
	public boolean performClick() {
		// Toggles before calling super.performClick, so click listeners already see the new state.
		toggle();
		return super.performClick();
	}
}
