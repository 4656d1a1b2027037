package com.dordadex.rsap;

public class TextFrame extends Packet {
	protected TextFrame(int type, byte type2, byte[] data) {
		super(type, type2, data);
	}

	public boolean isSet() {
		return getFlag() != 0;
	}

	public String getText() {
		return new String(getPayload(), 0, getPayload().length - 1);
	}
}
