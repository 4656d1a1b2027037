package com.dordadex.rsap;

public class EmptyPacket extends Packet {
    public EmptyPacket() {
        super(15, (byte) 0, null);
    }
}
