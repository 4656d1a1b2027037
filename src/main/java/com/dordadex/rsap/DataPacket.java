package com.dordadex.rsap;

public class DataPacket extends Packet {
    protected DataPacket(int type, byte flag, byte[] payload) {
        super(type, flag, payload);
    }

    public byte getResultCode() {
        return getFlag();
    }

    public byte[] getAtr() {
        return getPayload();
    }
}
