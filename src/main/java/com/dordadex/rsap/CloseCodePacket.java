/*
 * A Packet subtype that only passes its type, flag and payload up to Packet.
 */
package com.dordadex.rsap;

public class CloseCodePacket extends Packet {
    protected CloseCodePacket(int type, byte flag, byte[] payload) {
        super(type, flag, payload);
    }
}
