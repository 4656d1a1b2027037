/*
 * Holds one raw byte-array element of a frame. It writes a four-byte header (type, a reserved zero
 * and a two-byte length, high byte first) followed by the bytes. It reads its payload back through
 * Element's length and byte helpers, and formats the payload as hex for logging.
 */
package com.dordadex.rsap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataElement extends Element {
	private static final String[] STRINGS = {
		decode(""),
		decode("")
	};

	private byte[] data;

	public DataElement(byte type) {
		super(type);
	}

	// strings are kept masked in the class file and unmasked on class load
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 8;
				break;
			case 1:
				key = 57;
				break;
			case 2:
				key = 120;
				break;
			case 3:
				key = 21;
				break;
			default:
				key = 10;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private static String toHex(byte b) {
		// Pads with a zero and keeps the last two hex digits, which also cuts off sign extension:
		// 0x0A gives "00a" then "0A", and -128 gives "0ffffff80" then "80".
		String res = "0" + Integer.toHexString(b);
		res = res.substring(res.length() - 2);
		return res.toUpperCase();
	}

	@Override
	public void writeTo(OutputStream os) throws IOException {
		writeByte(os, type);
		writeByte(os, 0); // reserved
		if (data != null) {
			writeByte(os, data.length >> 8);
			writeByte(os, data.length);
			writeBytes(os, data);
			if (!Packet.debug)
				return;
		}
		// A null payload is written as length zero.
		writeByte(os, 0);
		writeByte(os, 0); // zero length
	}

	public void setData(byte[] data) {
		this.data = data; 
	}

	@Override
	protected boolean readFrom(InputStream is) throws IOException {
		// ElementReader has already consumed the type and flag bytes, so the stream starts at the
		// length; this always reports success.
		int length = readLength(is);
		data = readBytes(is, length);
		
		return true;
	}

	public byte[] getData() {
		return data;
	}

	@Override
	public String toString() {
		String str = new String();

		if (data != null) {
			if (data.length > 0)
				str = toHex(data[0]);
			for (int i = 1; i < data.length; i++) {
				str += " " + toHex(data[i]);
				if (Packet.debug)
					break;
			}
			if (Packet.debug)
				str = STRINGS[0];
		} else str = STRINGS[0];
		return getType() + STRINGS[1] + str + "";
	}
}
