/*
 * Subclasses the platform PreferenceFragment without adding any behaviour.
 */
package io.melmelio.appcontext.fragment;

import android.preference.PreferenceFragment;

public class BasePreferenceFragment extends PreferenceFragment
{
}
