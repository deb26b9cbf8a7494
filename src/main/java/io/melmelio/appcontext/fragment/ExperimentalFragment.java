/*
 * Shows a preference screen for experimental features, backed by a shared-preferences file named
 * EXPERIMENTAL_FEATURES that uses XposedUtils' mode. `onCreate` binds that file, loads the XML,
 * applies defaults, adds click and change listeners to two keys, and adds a reboot hint to the
 * services-event title when the stored value differs from `XposedUtils.servicesHooked()`.
 * `onPreferenceChange` keeps that hint current as the checkbox toggles. The shared-preferences
 * listener is active only between `onResume` and `onPause`.
 */
package io.melmelio.appcontext.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import io.melmelio.appcontext.R;
import io.melmelio.appcontext.util.XposedUtils;

public final class ExperimentalFragment extends PreferenceFragment
	implements
		SharedPreferences.OnSharedPreferenceChangeListener,
		Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener
{

	@Override
	@SuppressWarnings("deprecation")
	public final void onCreate ( final Bundle savedInstanceState )
	{
		super.onCreate ( savedInstanceState ) ;

		// Mode and name are set before the XML is added, so the loaded preferences read and write
		// this file rather than the default one.
		this.getPreferenceManager ()
				.setSharedPreferencesMode ( XposedUtils.sharedPreferencesMode );

		this.getPreferenceManager ()
				.setSharedPreferencesName ( "EXPERIMENTAL_FEATURES" );

		this.addPreferencesFromResource
		(
				R.xml.preferences_experimental
		);

		final Activity activity = this.getActivity();

        PreferenceManager.setDefaultValues
				(
						activity,
						R.xml.preferences_experimental,
						false
				);

		// Listeners on specific preferences

		final String[] preferencesWithListener =
		{
				"pref_key_exp_services_event",
				"pref_key_exp_apps_recents_ignore"
		};

		// `findPreference` returns null for an unknown key, so both keys must exist in
		// preferences_experimental or this throws NullPointerException.
		for ( final String key : preferencesWithListener )
		{
			this.findPreference ( key )
					.setOnPreferenceClickListener ( this );

			this.findPreference ( key )
					.setOnPreferenceChangeListener ( this );
		}

		// If the stored value is true while services are not hooked, the title gets the
		// reboot-required suffix. Matching values leave the title unchanged.
		this.updateRebootHint
		(
				"pref_key_exp_services_event",
				(this.getPreferenceManager ().getSharedPreferences
						 ().getBoolean("pref_key_exp_services_event", false ) !=
						XposedUtils.servicesHooked())
		);
	}
	@Override
	public final void onStart ()
	{
		super.onStart ();
	}

	@Override
	public final void onResume ()
	{
		super.onResume ();

		// This registration is paired with the unregistration in `onPause`, so the listener is
		// only active while the screen is resumed.
		this.getPreferenceScreen ()
				.getSharedPreferences ()
				.registerOnSharedPreferenceChangeListener ( this );
	}

	@Override
	public final void onPause ()
	{
		super.onPause ();

		this.getPreferenceScreen ()
				.getSharedPreferences ()
				.unregisterOnSharedPreferenceChangeListener ( this );
	}

	@Override
	public final boolean onPreferenceClick ( final Preference preference )
	{
		new StringBuilder ( "onPreferenceClick(), key: " ).append ( preference.getKey() );

		// Returning false leaves the click unhandled here, so the preference's default handling
		// still runs.
		return false;
	}

    @Override
    public final boolean onPreferenceChange ( final Preference preference, final Object newValue )
    {
        // This listener runs before the new value is stored, so `isChecked()` still reports the
        // old state. Only a real toggle passes the inequality test.
        if (    ( preference instanceof CheckBoxPreference ) &&
                ( newValue instanceof Boolean ) )
        {
            if ( ( ( CheckBoxPreference )preference ).isChecked() !=
                 ( ( Boolean )newValue ).booleanValue() )
            {
                new StringBuilder ( "onPreferenceChange(), key: " ).append ( preference.getKey() )
                        .append ( ", new value: " ).append ( newValue );

                if ( preference.getKey().equals ( "pref_key_exp_services_event" ))
                {
                    this.updateRebootHint
                            (
                                    "pref_key_exp_services_event",
                                    (( ( Boolean )newValue ).booleanValue() != XposedUtils.servicesHooked())
                            );
                }
            }
        }

        else
        {
            new StringBuilder ( "onPreferenceChange(), key: " ).append ( preference.getKey() )
                    .append ( ", new value: " ).append ( newValue );
        }

		// Return true to update UI with the user selected value
		return true;
	}

	@Override
	public final void onSharedPreferenceChanged ( final SharedPreferences sharedPreferences, final String key )
	{
		// SharedPreferences.getBoolean throws ClassCastException if `key` holds a non-boolean
		// value.
		new StringBuilder ( "onSharedPreferenceChanged(), key: " ).append ( key )
                .append ( ", value: " ).append ( sharedPreferences.getBoolean ( key, false ) );
	}

	/**
	 * Adds or removes " (reboot required text)" at most once by checking whether the title already
	 * contains it. With `displayHint` true, a title "X" becomes "X (text)", and a second call
	 * leaves it as is. With `displayHint` false, the suffix is removed.
	 */
	private void updateRebootHint ( final String key, final boolean displayHint )
	{
		final Preference pref = this.findPreference ( key );

		// String.valueOf turns a null title into the text "null" instead of throwing.
		final String title = String.valueOf ( pref.getTitle () );
		final String hint = String.format ( " (%s)", this.getString(R.string.preference_text_reboot_required ));

		final boolean hintDisplayed = title.contains ( hint );

		if ( displayHint && ! hintDisplayed )
		{
			pref.setTitle ( title + hint );
		}

		else if ( ! displayHint && hintDisplayed )
		{
			pref.setTitle ( title.replace ( hint, "" ));
		}
	}
}
