/*
 * A Packet subtype whose constructor only forwards to Packet; RsapClient uses it to send the link
 * packet.
 */
package com.dordadex.rsap;

public class ConfigMessage extends Packet {
    protected ConfigMessage(int type, byte flag, byte[] payload) {
        super(type, flag, payload);
    }
}
