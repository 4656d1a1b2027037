/*
 * Keeps a list preference's summary in step with its chosen entry and sends the chosen position to
 * the running RSAP service.
 */
package com.dordadex.rsap;

import android.preference.ListPreference;
import android.preference.Preference;

import java.util.Arrays;

class ListPreferenceListener implements Preference.OnPreferenceChangeListener {
	final RSAPPreferenceActivity activity;

	ListPreferenceListener(RSAPPreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		ListPreference lp = (ListPreference)preference;
		CharSequence[] values = lp.getEntryValues();
		// Position of the new value among the entry values, e.g. 1 for the second value; it
		// selects both the summary label and the command sent.
		int n = Arrays.asList(values).indexOf(newValue);
		lp.setSummary(lp.getEntries()[n]);
		
		BluetoothRSAPService service = BluetoothRSAPService.getInstance();
		service.sendCommand(n);
		
		return true;
	}
}
