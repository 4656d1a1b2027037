package com.dordadex.rsap;

public class TypedPacket extends Packet {
    protected TypedPacket(int type, byte flag, byte[] payload) {
        super(type, flag, payload);
    }

    byte getStatus() {
        return getFlag();
    }
}
