/*
 * Asks LicenceServer using the package name and device id of its RsapConfig and keeps the result.
 * It signals the handler on every check, so initialize and update produce the same message flow.
 */
package com.dordadex.rsap;

import android.os.Handler;

import licence.LicenceServer;

/**
 * The licence check. Its answer goes to the service's handler: 2 when the
 * licence server allows the service, 0 (and the trial dialog) when it refuses.
 */
public class KeyDeriver {
	private final Handler handler;
	private final RsapConfig config;
	private boolean valid;

	public KeyDeriver(BluetoothRSAPService service, Handler handler, RsapConfig config) {
		this.handler = handler;
		this.config = config;
	}

	/**
	 * The secure setting becomes the config's device id, matching the order of RsapConfig's
	 * constructor.
	 */
	public static RsapConfig deriveConfig(String secureSetting, String packageName) {
		return new RsapConfig(secureSetting, packageName);
	}

	public void initialize() {
		check();
	}

	/**
	 * Checks again.
	 */
	public void update() {
		check();
	}

	public boolean isValid() {
		return valid;
	}

	private void check() {
		valid = LicenceServer.isLicensed(config.packageName, config.deviceId);
		// The message is sent before the dialog is requested, so the handler learns of a refusal
		// even when no main activity is there to show dialog 3.
		handler.sendEmptyMessage(valid ? 2 : 0);
		if (!valid) {
			InstallerRegistry.showDialog(3);
		}
	}
}
