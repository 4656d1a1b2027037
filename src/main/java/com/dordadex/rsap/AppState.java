/*
 * Holds the app's observable state. Setters store a new value and fire a property change only when
 * it differs, so listeners see only real changes. It also reads a few settings from the default
 * shared preferences, lazily creates one RsapClient, and runs delayed tasks on the main looper
 * through schedule().
 */
package com.dordadex.rsap;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppState extends ObservableModel {
	private static final String[] STRINGS = {
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode("")
	};

	/**
	 * -1 until a state is set; describeState turns it into text.
	 */
	private int state = -1;
	private String name = new String();
	private RsapClient helper;
	private int mode = -1;
	private int level = 1;
	private List<String> items = new ArrayList<String>();
	private boolean available;
	private String serverName;
	private Date connectedSince;
	private final Handler scheduler = new Handler(Looper.getMainLooper());

	/** How long a scheduled task waits, in milliseconds. */
	static final long SCHEDULE_DELAY = 5000;

	public AppState() {
	}

	// strings are kept masked in the class file and unmasked on class load
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 71;
				break;
			case 1:
				key = 19;
				break;
			case 2:
				key = 55;
				break;
			case 3:
				key = 28;
				break;
			default:
				key = 75;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public int getState() {
		return state;
	}

	/**
	 * Created on the first call with the context given then; later calls return the same client
	 * and ignore ctx.
	 */
	public RsapClient getHelper(Context ctx) {
		if (helper == null)
			helper = new RsapClient(ctx);
		return helper;
	}

	public void setName(String name) {
		if (!TextUtils.equals(this.name, name)) {
			String oldName = this.name;
			this.name = name;
			support.firePropertyChange(STRINGS[0], oldName, name);
		}
	}
	
	public int getMode() {
		return mode;
	}

	public void addItem(String text) {
		items.add(text);

		// The same list instance is changed in place, so null stands in for the old value and the
		// list itself is passed as the new one.
		support.firePropertyChange(STRINGS[11], null, items);		
	}
	
	public void setState(int state) {
		if (this.state != state) {
			int oldState = this.state;
			this.state = state;
			support.firePropertyChange(STRINGS[1], oldState, state);
		}
	}

	public String getName() {
		return name;
	}

	public void setMode(int mode) {
		if (this.mode != mode) {
			int oldMode = this.mode;
			this.mode = mode;
			support.firePropertyChange(STRINGS[3], oldMode, mode);
		}
	}
	
	public int getLevel() {
		return level;
	}
	
	public void setLevel(int level) {
		if (this.level != level) {
			int oldLevel = this.level;
			this.level = level;
			support.firePropertyChange(STRINGS[2], oldLevel, level);
		}
	}

	public int readPreference() {
		Context ctx = RsapApplication.getContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		String value = prefs.getString(STRINGS[4], "0");

		// The setting is stored as a string and defaults to "0"; non-numeric text makes parseInt
		// throw NumberFormatException.
		return Integer.parseInt(value);
	}

	/**
	 * Returns the live list, so callers see later adds and clears.
	 */
	public List<String> getItems() {
		return items;
	}

	/**
	 * Maps the known states -1, 0, 1, 3, 4 and 5 to text; any other value, such as 2, comes back
	 * in decimal form as "2".
	 */
	public static String describeState(int state) {
		String res = null;
		switch (state) { 
		case -1:
			res = STRINGS[5];
			break;
		case 0:
			res = STRINGS[8];
			break;
		case 1:
			res = STRINGS[6];
			break;
		case 3:
			res = STRINGS[7];
			break;
		case 4:
			res = STRINGS[9];
			break;
		case 5:
			res = STRINGS[10];
			break;
		default: res = ""+state;
		}

		return res;
	}

	public void clearItems() {
		int n = items.size();
		items.clear();
		
		// Listeners are told only if something was actually removed.
		if (n >0)
			support.firePropertyChange(STRINGS[11], null, items);		
	}

	private static boolean readFlag(String key, boolean defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(RsapApplication.getContext()).getBoolean(key, defaultValue);
	}

	public boolean isEnabled() {
		// Defaults to true when the preference has never been written; the two flags below default
		// to false.
		return readFlag("enabled", true);
	}

	public boolean isWakeLockEnabled() {
		return readFlag("wakelock", false);
	}

	public boolean isForegroundEnabled() {
		return readFlag("foreground", false);
	}

	/**
	 * True while the licence answer allows the service.
	 */
	public boolean isReady() {
		return available;
	}

	public void setAvailable(boolean available) {
		if (this.available != available) {
			this.available = available;
			support.firePropertyChange(STRINGS[1], !available, available);
		}
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setConnectedSince(Date connectedSince) {
		this.connectedSince = connectedSince;
	}

	/**
	 * Runs the task on the main thread after SCHEDULE_DELAY, in place of one
	 * scheduled under the same name.
	 */
	public void schedule(String name, Runnable task) {
		// Handler matches tokens by reference, so only a task posted with the very same String
		// instance is cancelled. uptimeMillis does not count deep sleep, so the delay can stretch
		// while the device sleeps.
		scheduler.removeCallbacksAndMessages(name);
		scheduler.postAtTime(task, name, SystemClock.uptimeMillis() + SCHEDULE_DELAY);
	}
}
