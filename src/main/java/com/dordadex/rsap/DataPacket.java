package com.dordadex.rsap;

public class DataPacket extends Packet {
    protected DataPacket(int type, byte flag, byte[] payload) {
        super(type, flag, payload);
    }

    public byte getFlag2() {
        return getFlag();
    }

    public byte[] getPayload2() {
        return getPayload();
    }
}
