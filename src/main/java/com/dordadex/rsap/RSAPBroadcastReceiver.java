package com.dordadex.rsap;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Default intent receiver. Starts the RSAP service for the received broadcasts.
 */
public class RSAPBroadcastReceiver extends BroadcastReceiver {
	
	private final static String[] strings;
	
	/**
	 * Start the service on a matching adapter state transition, or for any
	 * other broadcast.
	 * 
	 * @param	context Application context for the receiver
	 * @param	intent Broadcast intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(strings[0])) {
			int state = intent.getIntExtra(strings[4], BluetoothAdapter.STATE_OFF);
			if ((intent.getIntExtra(strings[3], BluetoothAdapter.STATE_OFF) == BluetoothAdapter.STATE_ON) && (state == BluetoothAdapter.STATE_TURNING_ON)) {
				BluetoothRSAPService.start(context);
			}
			
			if (!Packet.debug) {
				return;
			}
		}
		Log.i(strings[2], strings[1]);
		BluetoothRSAPService.start(context);
	}
	


	static {
		String[] encoded = { "", "", "", "", "" };
		strings = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			int i = 0;
			if ((chars.length == 1) || chars.length > i) {
				do {
					chars[i] ^= (i % 5) != 0 
						? ((i % 5) != 1
							? ((i % 5) != 2
								? ((i % 5) != 3 ? 43 : 85) : 64)
							: 15)
						: 110;
					i++;
				} while (chars.length > i);
			}
			strings[n] = new String(chars).intern();
		}
	}
}
