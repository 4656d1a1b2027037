/*
 * A Packet subtype adding no state; its protected constructor passes type, flag and payload
 * unchanged to Packet.
 */
package com.dordadex.rsap;

public class NotifyPacket extends Packet {
    protected NotifyPacket(int type, byte flag, byte[] payload) {
        super(type, flag, payload);
    }
}
