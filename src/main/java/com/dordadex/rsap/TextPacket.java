/*
 * A Packet subtype adding nothing to Packet; its constructor hands all three arguments unchanged
 * to the superclass.
 */
package com.dordadex.rsap;

public class TextPacket extends Packet {
    protected TextPacket(int type, byte flag, byte[] payload) {
        super(type, flag, payload);
    }
}
