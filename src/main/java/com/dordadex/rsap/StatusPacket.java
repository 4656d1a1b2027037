package com.dordadex.rsap;

public class StatusPacket extends Packet {
    public byte getFirstByte() {
        return getPayload()[0];
    }

    protected StatusPacket() {
        super(0, (byte) 0, null);
    }

    public byte getStatus() {
        return getFlag();
    }
}
