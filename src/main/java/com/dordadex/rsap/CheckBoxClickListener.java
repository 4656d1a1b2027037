/*
 * Turns clicks on a checkbox preference into starting or stopping the service, based on the box's
 * checked state after the click.
 */
package com.dordadex.rsap;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

class CheckBoxClickListener implements Preference.OnPreferenceClickListener
{
	CheckBoxClickListener(RSAPPreferenceActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		// Assumes the clicked preference is a CheckBoxPreference; any other type throws
		// ClassCastException here.
		CheckBoxPreference pref = (CheckBoxPreference) preference;
		boolean active = pref.isChecked();
		if ( active )
		{
			RSAPPreferenceActivity.enableService(activity);
			if ( !Packet.debug )
				return true;
		}
		// An unchecked box ends up here; disabling goes through the shared service control rather
		// than the activity.
		RSAPPreferenceActivity.getServiceControl().disableService();
		return true;
	}

	final RSAPPreferenceActivity activity;
}
