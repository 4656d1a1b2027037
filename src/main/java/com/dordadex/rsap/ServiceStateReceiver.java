/*
 * Forwards Bluetooth adapter state broadcasts to the server service, which reacts in
 * onAdapterStateChanged.
 */
package com.dordadex.rsap;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ServiceStateReceiver extends BroadcastReceiver {
	private static final String EXTRA_NAME = decode("");

	final BluetoothServerService service;

	ServiceStateReceiver(BluetoothServerService service) {
		this.service = service;
	}

	// strings are kept masked in the class file and unmasked on class load
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 55;
				break;
			case 1:
				key = 17;
				break;
			case 2:
				key = 20;
				break;
			case 3:
				key = 63;
				break;
			default:
				key = 37;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast without the extra counts as BluetoothAdapter.STATE_OFF, so the service still
		// gets a call and treats the adapter as off.
		int state = intent.getIntExtra(EXTRA_NAME, BluetoothAdapter.STATE_OFF);
		service.onAdapterStateChanged(state);
	}
}
