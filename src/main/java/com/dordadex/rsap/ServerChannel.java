/*
 * Opens an RFCOMM server socket on a channel number cached by the Session, looking it up at
 * construction and again before every listen so later changes are picked up.
 */
package com.dordadex.rsap;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;

import java.io.IOException;

public class ServerChannel extends RfcommServerSocketOpener {
	private static final String name;
	Session connection;
	public ServerChannel(Session connection) {
		super();
		this.connection = connection;
		initChannel();
	}
	/**
	 * A cached value of -1 triggers applyState and a second read; that second result goes to
	 * setChannel even if it is still -1.
	 */
	private void initChannel() {
		int chan = this.connection.loadCachedValue();
		if (chan == -1) {
			this.connection.applyState();
			chan = this.connection.loadCachedValue();
		}
		setChannel(chan);
	}

	@Override
	public BluetoothServerSocket listen(BluetoothAdapter a) throws IOException {
		initChannel();
		return super.listen(a);
	}
	@Override
	public String toString() {
		
		return name;
	}
	static {
		// XOR-decoded with a five-byte key
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			switch (i % 5) {
			case 0: chars[i] ^= 0x2A; break;
			case 1: chars[i] ^= 0x2C; break;
			case 2: chars[i] ^= 0x3C; break;
			case 3: chars[i] ^= 0x5F; break;
			default: chars[i] ^= 0x50; break;
			}
		}
		name = new String(chars).intern();
	}
}
