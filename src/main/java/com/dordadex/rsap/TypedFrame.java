package com.dordadex.rsap;

public class TypedFrame extends Packet {

	protected TypedFrame(int type, byte type2, byte[] data) {
		super(type, type2, data);
	}

	public byte getType2() {
		return getFlag();
	}
}
