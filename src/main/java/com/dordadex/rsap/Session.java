/*
 * Caches the channel in default shared preferences under KEY_CHANNEL. applyState writes it,
 * loadCachedValue reads it (-1 when none is stored), and release removes it. Root checks and
 * commands run through the shell result handlers.
 */
package com.dordadex.rsap;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the RFCOMM channel of the SIM Access service record through root shell
 * commands and caches it.
 */
public class Session {
	static final String KEY_CHANNEL = "rfcomm_channel";
	/**
	 * Matches lazily from the SIM Access record's name to its first Channel line that follows,
	 * across line breaks; a record listing Channel: 8 gives group 1 = 8.
	 */
	private static final Pattern CHANNEL = Pattern.compile("Service Name: SIM Access[\\s\\S]*?Channel: (\\d+)");

	private final SharedPreferences preferences;

	Session(Context context) {
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * True when the root shell runs a command.
	 */
	boolean isRootAvailable() {
		try {
			SyncResultHandler id = new SyncResultHandler(0, "id");
			id.execute();
			// Any exception while running or waiting counts as no root.
			return id.awaitExitCode() == 0;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The cached channel, or -1.
	 */
	int loadCachedValue() {
		return preferences.getInt(KEY_CHANNEL, -1);
	}

	/**
	 * Adds the SIM Access service record, then caches the channel that the
	 * local records give it.
	 */
	void applyState() {
		new NoOpResultHandler(this, 1, "sdptool add SAP").execute();
		SyncResultHandler browse = new SyncResultHandler(2, "sdptool browse local");
		browse.execute();
		try {
			// A failed browse leaves any earlier cached channel in place.
			if (browse.awaitExitCode() != 0) {
				return;
			}
		} catch (Exception e) {
			return;
		}
		// The browse output is taken from the handler's toString.
		Matcher m = CHANNEL.matcher(browse.toString());
		// When nothing matches, the old cached value stays; apply writes the preference in the
		// background.
		if (m.find()) {
			preferences.edit().putInt(KEY_CHANNEL, Integer.parseInt(m.group(1))).apply();
		}
	}

	void release() {
		preferences.edit().remove(KEY_CHANNEL).apply();
	}
}
