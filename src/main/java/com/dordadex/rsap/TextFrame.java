/*
 * Packet whose flag byte marks a set state and whose payload carries text.
 */
package com.dordadex.rsap;

public class TextFrame extends Packet {
	protected TextFrame(int type, byte flag, byte[] data) {
		super(type, flag, data);
	}

	public boolean isSet() {
		return getFlag() != 0;
	}

	public String getText() {
		// The last payload byte is left out, e.g. a 6-byte payload gives 5 characters, decoded
		// with the platform default charset.
		return new String(getPayload(), 0, getPayload().length - 1);
	}
}
