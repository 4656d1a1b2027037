/*
 * Subclasses decode their value in readFrom through readLength and readBytes, and encode it in
 * writeTo through writeValue. This way both directions share one length field and one four-byte
 * padding rule. Every read throws EOFException rather than returning partial data when the stream
 * ends.
 */
package com.dordadex.rsap;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A message parameter: its id, a reserved byte, a 16-bit big-endian length,
 * the value and padding to four bytes.
 */
public abstract class Element {
	protected byte type;

	protected Element(byte type) {
		this.type = type;
	}

	public byte getType() {
		return type;
	}

	/**
	 * Reads the length and the value; the id and the reserved byte are read already.
	 */
	protected abstract boolean readFrom(InputStream is) throws IOException;

	public abstract void writeTo(OutputStream os) throws IOException;

	protected static void writeByte(OutputStream os, int value) throws IOException {
		// Only the low eight bits of value reach the stream, which is why writeValue can pass a
		// shifted length without masking it.
		os.write(value);
	}

	/**
	 * Writes the value and pads it to four bytes.
	 */
	protected static void writeBytes(OutputStream os, byte[] data) throws IOException {
		os.write(data);
		// Counts on from the value length to the next multiple of four. A 5-byte value gets 3 zero
		// bytes, while an 8-byte or empty value gets none.
		for (int i = data.length; i % 4 != 0; i++)
			os.write(0);
	}

	/**
	 * Writes the whole parameter with the given value.
	 */
	protected void writeValue(OutputStream os, byte[] value) throws IOException {
		writeByte(os, type);
		writeByte(os, 0);
		// The length goes out high byte first, so a 2-byte value writes 0x00 and then 0x02; only
		// the low 16 bits of the length are kept.
		writeByte(os, value.length >> 8);
		writeByte(os, value.length);
		writeBytes(os, value);
	}

	private static int readByte(InputStream is) throws IOException {
		int b = is.read();
		// A negative read means end of stream; throwing keeps the -1 from being taken as the byte
		// 0xFF.
		if (b < 0)
			throw new EOFException();
		return b;
	}

	protected static int readLength(InputStream is) throws IOException {
		// Java evaluates the left operand first, so the first byte read is the high byte: 0x01
		// followed by 0x04 gives 260.
		return (readByte(is) << 8) | readByte(is);
	}

	/**
	 * Reads the value and skips its padding.
	 */
	protected static byte[] readBytes(InputStream is, int length) throws IOException {
		byte[] data = new byte[length];
		for (int i = 0; i < length; i++)
			data[i] = (byte) readByte(is);
		// The padding is read and discarded so that the stream stands at the next parameter's id.
		for (int i = length; i % 4 != 0; i++)
			readByte(is);
		return data;
	}
}
