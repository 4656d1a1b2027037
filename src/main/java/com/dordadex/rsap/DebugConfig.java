/*
 * A Packet subtype that only passes its type, flag and payload up to Packet.
 */
package com.dordadex.rsap;

public class DebugConfig extends Packet {
    protected DebugConfig(int type, byte flag, byte[] payload) {
        super(type, flag, payload);
    }
}
