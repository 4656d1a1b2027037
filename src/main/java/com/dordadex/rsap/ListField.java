/*
 * Encodes and decodes a single-byte parameter value; on the wire the byte is followed by three
 * padding bytes.
 */
package com.dordadex.rsap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A parameter holding a one-byte value.
 */
public class ListField extends Element {
	private byte value;

	public ListField(byte type) {
		super(type);
	}

	public byte getValue() {
		return value;
	}

	public void setValue(byte value) {
		this.value = value;
	}

	@Override
	protected boolean readFrom(InputStream is) throws IOException {
		byte[] data = readBytes(is, readLength(is));
		// Any other length makes the read fail, but the value and padding are still consumed, so
		// later parameters stay aligned.
		if (data.length != 1)
			return false;
		value = data[0];
		return true;
	}

	@Override
	public void writeTo(OutputStream os) throws IOException {
		writeValue(os, new byte[] { value });
	}

	@Override
	public String toString() {
		return getType() + " " + value;
	}
}
