/*
 * Builds the settings screen from R.xml.preferences and attaches listeners to its enabled, mode
 * and restart entries. enableService starts the service and then switches its server on through
 * the ServiceController that InstallerRegistry returns.
 */
package com.dordadex.rsap;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.dordadex.BluetoothRSAP.R;

public class RSAPPreferenceActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		findPreference("enabled").setOnPreferenceClickListener(new CheckBoxClickListener(this));
		ListPreference mode = (ListPreference) findPreference("mode");
		// The summary is set from the chosen entry only at creation; later changes go to
		// ListPreferenceListener.
		mode.setSummary(mode.getEntry());
		mode.setOnPreferenceChangeListener(new ListPreferenceListener(this));
		findPreference("restart").setOnPreferenceClickListener(new RestartClickListener(this));
	}

	/**
	 * Makes sure the service runs and starts its server.
	 */
	static void enableService(RSAPPreferenceActivity activity) {
		BluetoothRSAPService.start(activity);
		// The controller is the instance returned by BluetoothRSAPService.getInstance, fetched
		// after the start request.
		getServiceControl().setEnabled(true);
	}

	static ServiceController getServiceControl() {
		return InstallerRegistry.get();
	}
}
