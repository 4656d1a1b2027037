/*
 * Holds the two strings the licence check sends; both are set once in the constructor and read by
 * KeyDeriver.
 */
package com.dordadex.rsap;

/**
 * What the licence check is asked for: this device and this package.
 */
public class RsapConfig {
	final String deviceId;
	final String packageName;

	RsapConfig(String deviceId, String packageName) {
		this.deviceId = deviceId;
		this.packageName = packageName;
	}
}
