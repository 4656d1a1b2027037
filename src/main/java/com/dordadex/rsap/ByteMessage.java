/*
 * A Packet subtype that only passes its type, flag and payload up to Packet.
 */
package com.dordadex.rsap;

public class ByteMessage extends Packet {
    protected ByteMessage(int type, byte flag, byte[] payload) {
        super(type, flag, payload);
    }
}
