package com.dordadex.rsap;

import android.bluetooth.BluetoothSocket;

final class ConnectionState {
    public Status status;
    public int port;
    public BluetoothSocket socket;

    public ConnectionState(Status status, BluetoothSocket socket) {
        this(status, 0, socket);
    }

    public ConnectionState(Status status, int port) {
        this(status, port, null);
    }

    public ConnectionState(Status status) {
        this(status, 0, null);
    }

    private ConnectionState(Status status, int port, BluetoothSocket socket) {
        this.status = status;
        this.port = port;
        this.socket = socket;
    }
}
