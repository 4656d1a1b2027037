/*
 * Restarts the service controller by disabling and re-enabling it, but only if it is already
 * enabled.
 */
package com.dordadex.rsap;

import android.preference.Preference;

class RestartClickListener implements Preference.OnPreferenceClickListener {
	final RSAPPreferenceActivity activity;

	RestartClickListener(RSAPPreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		BluetoothRSAPService.getInstance();
		ServiceController controller = InstallerRegistry.get();
		if (controller.isEnabled()) {
			controller.setEnabled(false);
			controller.setEnabled(true);
		}
		// false leaves the click unhandled, so the default preference handling still runs.
		return false;
	}
}
