/*
 * A Packet subtype whose constructor only forwards to Packet; RsapClient.sendIntCommand builds it
 * with type -14.
 */
package com.dordadex.rsap;

public class IndexMessage extends Packet {
    protected IndexMessage(int type, byte flag, byte[] payload) {
        super(type, flag, payload);
    }
}
