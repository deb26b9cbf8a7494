/*
 * Records each preference added to the category in key-indexed maps, so later calls can reach the
 * children again, for instance to pass a click listener down to each of them. Children of type
 * CategoryChildPreference also get this category stored in their parent field before the platform
 * adds them.
 */
package io.melmelio.appcontext.widget.preference;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.util.Log;

import java.util.LinkedHashMap;

public class ChildTrackingCategory extends PreferenceCategory implements CategoryParent {
    /**
     * Maps key to child in first-insertion order; a second child with the same key replaces the
     * first but keeps its slot.
     */
    LinkedHashMap<String, Preference> preferences;
    /**
     * Set to true for each child as it is added.
     */
    LinkedHashMap<String, Boolean> preferenceStates;

    @Override
    public void setOnPreferenceClickListener(OnPreferenceClickListener onPreferenceClickListener) {
        super.setOnPreferenceClickListener(onPreferenceClickListener);
        // Only children already recorded by onPrepareAddPreference receive the listener; children
        // added afterwards keep their own.
        for (String key : preferences.keySet()) {
            preferences.get(key).setOnPreferenceClickListener(onPreferenceClickListener);
        }
    }

    @Override
    public void addItemFromInflater(Preference preference) {
        super.addItemFromInflater(preference);
        Log.i(preference.getKey(), "addPreference(), key: " + preference.getKey());
    }

    @Override
    protected void notifyHierarchyChanged() {
        super.notifyHierarchyChanged();
    }

    @Override
    protected boolean onPrepareAddPreference(Preference preference) {
        if (preference instanceof CategoryChildPreference) {
            CategoryChildPreference childPreference = (CategoryChildPreference) preference;
            childPreference.parent = this;
        }

        preferences.put(preference.getKey(), preference);
        preferenceStates.put(preference.getKey(), true);
        Log.i(preference.getKey(), "onPrepareAddPreference(), key: " + preference.getKey());
        return super.onPrepareAddPreference(preference);
    }

    @Override
    public boolean addPreference(Preference preference) {
        Log.i(preference.getKey(), "addPreference(), key: " + preference.getKey());
        return super.addPreference(preference);
    }

    protected ChildTrackingCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        preferences = new LinkedHashMap<>();
        preferenceStates = new LinkedHashMap<>();
    }
}
