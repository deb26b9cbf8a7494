/*
 * A two-state preference whose checked state, summary and enabled flag come from a Requirement
 * object rather than from user input or stored values. The constructor reads the requirement's
 * class name from XML, loads that class, builds it through its public Context constructor and
 * copies its status onto the preference. When showIcon is on, each checked change swaps the widget
 * layout between a true and a false layout, and binding the view applies it again.
 */
package io.melmelio.appcontext.widget.preference;

import android.content.Context;
import android.preference.TwoStatePreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import io.melmelio.appcontext.R;
import io.melmelio.appcontext.requirements.Requirement;

import java.lang.reflect.Constructor;
import java.util.Arrays;

public class RequirementPreference extends TwoStatePreference {

    private int trueLayoutResource;
    private int unusedLayoutResource;
    private int falseLayoutResource;
    private boolean checked = false;
    private boolean showIcon = true;

    public RequirementPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These layouts must be set before instantiateRequirement, because its call to setChecked
        // picks between them.
        trueLayoutResource = R.layout.preference_boolean_true;
        unusedLayoutResource = -1;
        falseLayoutResource = R.layout.preference_boolean_false;
        logAttributes(attrs);
        // Also read before the requirement is loaded, because setChecked swaps layouts only when
        // this is true; it defaults to true when the attribute is absent.
        showIcon = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/io.melmelio.appcontext", "showIcon", true);
        Log.i(getKey(), "showIcon: " + showIcon + ", widgetLayoutResId: " + getWidgetLayoutResource());
        String requirementName = attrs.getAttributeValue("http://schemas.android.com/apk/res/io.melmelio.appcontext", "requirement");
        instantiateRequirement(context, requirementName);
    }

    /**
     * Empty, so clicking never toggles the state.
     */
    @Override
    protected void onClick() {
    }

    /**
     * Nothing is restored from storage, which leaves the state to setChecked calls.
     */
    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
    }

    @Override
    public boolean isChecked() {
        Log.i(getKey(), "isChecked(), returning: " + checked);
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        this.checked = checked;
        if (showIcon) {
            setWidgetLayoutResource(checked ? trueLayoutResource : falseLayoutResource);
        }
        getKey();
    }

    private static void logAttributes(AttributeSet attrs) {
        int attributeCount = attrs.getAttributeCount();
        Log.i("", "Got " + attributeCount + " attributes.");

        for(int i = 0; i < attributeCount; i++) {
            // Indexes are logged from 1, and getAttributeResourceValue returns the -1 default when
            // the attribute is not a resource reference.
            Log.i("", "Attribute " + (i + 1) +
                    ", name: " + attrs.getAttributeName(i) +
                    ", value: " + attrs.getAttributeValue(i) +
                    ", as resourceId: " + attrs.getAttributeResourceValue(i, -1)
            );
        }
    }

    @Override
    protected void onBindView (View view) {
        super.onBindView(view);
        String key = getKey();
        // Applies the stored state again so the widget layout matches it each time the view is
        // bound.
        setChecked(this.checked);
    }

    private void instantiateRequirement(Context context, String requirementType) {
        try {
            Class<Requirement> requirementClass = Requirement.class;

            // An unknown class, a class that is not a Requirement, or one without a public Context
            // constructor ends in the catch below, which prints the trace and leaves the
            // preference unchecked with its XML summary.
            Class<?> loadedClass = context.getClassLoader().loadClass(requirementType);
            if (!requirementClass.isAssignableFrom(loadedClass)) {
                throw new ClassCastException("Trying to instantiate a class " + requirementType + " that is not a Requirement");
            }
            @SuppressWarnings("unchecked")
            Class<? extends Requirement> subclass = (Class<? extends Requirement>) loadedClass;

            Constructor[] constructors = subclass.getConstructors();
            int length = constructors.length;
            Log.i("", "Got " + length + " constructors.");

            for (int i = 0; i < length; i++) {
                Log.i("", "Constructor " + (i + 1) + " takes " + Arrays.toString(constructors[i].getParameterTypes()));
            }


            Constructor<? extends Requirement> requirementConstructor =
                    subclass.getConstructor(Context.class);
            Requirement instance = requirementConstructor.newInstance(context);

            Log.i(getKey(), "Setting checked to: " + instance.status.satisfied);
            setChecked(instance.status.satisfied);

            setSummary(instance.status.summary);
            setEnabled(instance.status.enabled);

            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
