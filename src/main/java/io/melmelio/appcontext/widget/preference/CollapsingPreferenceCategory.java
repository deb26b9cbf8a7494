/*
 * A preference group whose children can be hidden and shown again by clicking its header. Each
 * child is remembered in the preferences map when it is first added; collapsing removes every
 * child from the group but keeps the map, and expanding adds them back from it in their original
 * order. The starting state comes from the expanded XML attribute, and when it is false the
 * children are removed as soon as the group is attached to an activity. The header view built in
 * onCreateView holds the arrow icon, which expand and collapse swap to match the state.
 */
package io.melmelio.appcontext.widget.preference;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ImageView;

import io.melmelio.appcontext.R;

import java.util.LinkedHashMap;

public class CollapsingPreferenceCategory extends PreferenceGroup {
  private final Context context;
  /**
   * Never cleared, so it outlives collapse and is what expand uses to restore the children.
   */
  LinkedHashMap<String, Preference> preferences;
  private final int defaultLayoutResource;
  private ImageView expandIcon;
  private View contentView;
  private final int collapsingLayoutResource = R.layout.layout_preference_collapsing;
  private final int collapsedId = R.id.layout_preference_collapsed;
  private final int expandedId = R.id.layout_preference_expanded;
  private final int expandLessIconResource = R.drawable.ic_expand_less_blue_24dp;
  private final int expandMoreIconResource = R.drawable.ic_expand_more_blue_24dp;
  private int animationDuration = 256;

  public CollapsingPreferenceCategory(Context context, AttributeSet attrs) {
    super(context, attrs);
    preferences = new LinkedHashMap<>();
    this.context = context;
    defaultLayoutResource = getLayoutResource();
    // Reads a boolean from the app's own attribute namespace, false when absent; this runs after
    // the initializer on the expanded field, so the XML value is the one kept.
    expanded = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/io.melmelio.appcontext", "expanded", false);
  }

  private int heightDelta;
  private int startHeight;

  // Grows the content view from startHeight by heightDelta over the animation.
  Animation expandAnimation = new Animation() {
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
      AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) contentView.getLayoutParams();
      // Linear in the interpolated time: with startHeight 100 and heightDelta 200, time 0.5 gives
      // a height of 200 and time 1 gives 300.
      int newHeight = startHeight + (int) (heightDelta * interpolatedTime);
      Log.i("", "applyTransformation(), height: " + newHeight + ",  interpolatedTime: " + interpolatedTime + ", transformation: " + transformation);
      layoutParams.height = newHeight;
      contentView.setLayoutParams(layoutParams);
    }

    @Override
    public boolean willChangeBounds() {
      return true;
    }
  };

  @Override
  public void setOnPreferenceClickListener(OnPreferenceClickListener onPreferenceClickListener) {
    super.setOnPreferenceClickListener(onPreferenceClickListener);
    for (String key : preferences.keySet()) {
      preferences.get(key).setOnPreferenceClickListener(onPreferenceClickListener);
    }
  }

  private boolean expanded = false;

  @Override
  protected void onClick() {
    super.onClick();
    Log.i(getKey(), getKey() + " was clicked.");
    int height = contentView.getHeight();
    int measuredHeight = contentView.getMeasuredHeight();
    String className = contentView.getClass().getSimpleName();
    Log.i("", "onClick(), className: " + className + ", height: " + height + ", measuredHeight: " + measuredHeight);
    if (expanded) {
      collapse();
    } else {
      expand();
    }
  }

  @Override
  public void addItemFromInflater(Preference preference) {
    super.addItemFromInflater(preference);
    Log.i("", "addPreference(), key: " + preference.getKey());
  }

  @Override
  protected void onAttachedToActivity() {
    super.onAttachedToActivity();
    Log.i("", "onAttachedToActivity(), dependency: " + getDependency());
    if (!expanded) {
      removeAll();
    }
  }

  @Override
  protected void notifyHierarchyChanged() {
    super.notifyHierarchyChanged();
  }

  @Override
  protected boolean onPrepareAddPreference(Preference preference) {
    preferences.put(preference.getKey(), preference);
    Log.i("", "onPrepareAddPreference(), key: " + preference.getKey());
    return super.onPrepareAddPreference(preference);
  }

  @Override
  public boolean addPreference(Preference preference) {
    Log.i("", "addPreference(), key: " + preference.getKey());
    return super.addPreference(preference);
  }

  public final void expand() {
    // Re-adding goes through onPrepareAddPreference, which puts the same key again, so the map
    // keeps its order and size.
    if (preferences != null) {
      for (String key:
           preferences.keySet()) {
        addPreference(preferences.get(key));
      }
    }

    // The icon exists only once onCreateView has run, so a call made before that changes only the
    // flag, and onCreateView later picks the icon from it.
    if (expandIcon != null) {
      expandIcon.setImageResource(expandLessIconResource);
    }
    expanded = true;
  }

  public final void collapse() {
    // Removes the children from the group only; they stay in preferences for the next expand.
    removeAll();
    if (expandIcon != null) {
      expandIcon.setImageResource(expandMoreIconResource);
    }
    expanded = false;
  }

  @Override
  protected void onBindView(View view) {
    super.onBindView(view);
    int height = view.getHeight();
    int measuredHeight = view.getMeasuredHeight();
    String className = view.getClass().getSimpleName();
    Log.i("", "onBindView(), className: " + className + ", height: " + height + ", measuredHeight: " + measuredHeight);
  }

  @Override
  protected View onCreateView(ViewGroup parent) {
    contentView = super.onCreateView(parent);
    expandIcon = (ImageView) contentView.findViewById(R.id.imageview_icon_expand);
    // Chooses the arrow from the current state because the view can be created again after the
    // state has changed.
    if (expanded) {
      expandIcon.setImageResource(expandLessIconResource);
    } else {
      expandIcon.setImageResource(expandMoreIconResource);
    }
    return contentView;
  }

}
