/*
 * A single instance is created when the class loads, and every static getter reaches it. The
 * differently named getters for the AppState and for the InstallHelper return the same two
 * objects. The main activity slot is written by setMainActivity and read by showDialog from any
 * thread. The service is not stored here but fetched from BluetoothRSAPService.
 */
package com.dordadex.rsap;

import android.app.Activity;
import android.preference.PreferenceManager;

/**
 * Holds the app's shared objects: the one AppState, the InstallHelper that makes
 * the SIM side's client, the activities on screen and the running service.
 */
public class InstallerRegistry {
	private static final InstallerRegistry instance = new InstallerRegistry();

	private final AppState appState = new AppState();
	private final InstallHelper helper = new InstallHelper();
	private MainActivity mainActivity;
	private Activity activity;

	public static InstallerRegistry getInstance() {
		return instance;
	}

	/**
	 * Registers the main activity (null when it goes) and shows it the splash
	 * dialog until its OK was pressed for this version.
	 */
	public static void setMainActivity(MainActivity activity) {
		instance.mainActivity = activity;
		// A missing preference yields null, and no version string equals null, so a first start
		// always shows dialog 4.
		if (activity != null && !MainActivity.getActivityVersion(activity).equals(PreferenceManager
				.getDefaultSharedPreferences(activity).getString(SplashDialogOkListener.KEY_SPLASH_VERSION, null))) {
			activity.showDialog(4);
		}
	}

	/**
	 * Shows the given dialog on the main activity, if it is there.
	 */
	static void showDialog(final int id) {
		// The field is copied once, so a concurrent setMainActivity(null) cannot clear it between
		// the check and the posted call.
		final MainActivity activity = instance.mainActivity;
		if (activity != null) {
			// Dialogs have to be shown on the UI thread, so callers on background threads can
			// still use this method.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.showDialog(id);
				}
			});
		}
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	Activity getActivity() {
		return activity;
	}

	public static InstallHelper getHelper() {
		return instance.helper;
	}

	public static InstallHelper getClientFactory() {
		return instance.helper;
	}

	public static AppState getToggler() {
		return instance.appState;
	}

	public static AppState getAppState() {
		return instance.appState;
	}

	public static AppState getState() {
		return instance.appState;
	}

	public static ServiceController get() {
		return BluetoothRSAPService.getInstance();
	}
}
