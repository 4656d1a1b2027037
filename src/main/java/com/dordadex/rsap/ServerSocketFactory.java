package com.dordadex.rsap;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;

import java.io.IOException;

/**
 * Creates the server socket that connections are accepted on
 */
public interface ServerSocketFactory {
	public BluetoothServerSocket listen(BluetoothAdapter adapter) throws IOException;
}
