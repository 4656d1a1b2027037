/*
 * A ServerSocketFactory whose listen opens an RFCOMM server socket on the stored channel.
 */
package com.dordadex.rsap;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;

import java.io.IOException;

/**
 * Listens on a given RFCOMM channel.
 */
public class RfcommServerSocketOpener implements ServerSocketFactory {
	/**
	 * Stays 0 until setChannel is called; listen uses whatever value the field holds at that
	 * moment.
	 */
	private int channel;

	public void setChannel(int channel) {
		this.channel = channel;
	}

	@Override
	public BluetoothServerSocket listen(BluetoothAdapter adapter) throws IOException {
		return adapter.listenUsingRfcommOn(channel);
	}
}
