/*
 * Encodes and decodes a two-byte parameter value, high byte first, within Element's padded layout;
 * on the wire it is followed by two padding bytes.
 */
package com.dordadex.rsap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A parameter holding a 16-bit value (MaxMsgSize).
 */
public class IntField extends Element {
	private short value;

	public IntField(byte type) {
		super(type);
	}

	public short getValue() {
		return value;
	}

	public void setValue(short value) {
		this.value = value;
	}

	@Override
	protected boolean readFrom(InputStream is) throws IOException {
		byte[] data = readBytes(is, readLength(is));
		// Any length other than 2 rejects the parameter, but its bytes and padding have already
		// been consumed, so the stream stays aligned.
		if (data.length != 2)
			return false;
		// Masking each byte avoids sign extension: 0x01 0xF4 gives 500, and 0xFF 0xFF gives -1 as
		// a short.
		value = (short) (((data[0] & 0xFF) << 8) | (data[1] & 0xFF));
		return true;
	}

	@Override
	public void writeTo(OutputStream os) throws IOException {
		writeValue(os, new byte[] { (byte) (value >> 8), (byte) value });
	}

	@Override
	public String toString() {
		return getType() + " " + value;
	}
}
