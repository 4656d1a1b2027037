/*
 * A Packet subtype with no fields of its own, built only through Packet's constructor with the
 * same arguments.
 */
package com.dordadex.rsap;

public class RequestPacket extends Packet {
    protected RequestPacket(int type, byte flag, byte[] payload) {
        super(type, flag, payload);
    }
}
