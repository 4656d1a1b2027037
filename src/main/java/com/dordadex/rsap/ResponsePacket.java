/*
 * A Packet subtype whose protected constructor forwards type, flag and payload straight to Packet,
 * adding no behaviour.
 */
package com.dordadex.rsap;

public class ResponsePacket extends Packet {
    protected ResponsePacket(int type, byte flag, byte[] payload) {
        super(type, flag, payload);
    }
}
