package com.dordadex.rsap;

public class ConnectRequest extends Packet {
    protected ConnectRequest() {
        super(0, (byte) 0, null);
    }
}
