/*
 * Packet whose flag byte is read back as a result code.
 */
package com.dordadex.rsap;

public class TypedFrame extends Packet {

	protected TypedFrame(int type, byte flag, byte[] data) {
		super(type, flag, data);
	}

	public byte getResultCode() {
		return getFlag();
	}
}
