/*
 * Stores the current version under KEY_SPLASH_VERSION, the key InstallerRegistry.setMainActivity
 * compares against, then closes the dialog and starts the service.
 */
package com.dordadex.rsap;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

/**
 * OK of the splash dialog: it is not shown again for this version, and the
 * service runs.
 */
class SplashDialogOkListener implements DialogInterface.OnClickListener
{
	static final String KEY_SPLASH_VERSION = "splash_version";

	SplashDialogOkListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString(KEY_SPLASH_VERSION, MainActivity.getActivityVersion(activity)).apply();
		dialog.dismiss();
		MainActivity.ensureServiceStarted(activity);
	}

	final MainActivity activity;
}
