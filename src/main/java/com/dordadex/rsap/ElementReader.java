/*
 * Parses one frame element from a stream. It reads a two-byte header, picks the Element subclass
 * from the type byte, and lets that element read the rest.
 */
package com.dordadex.rsap;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class ElementReader {
	private static final String[] STRINGS = {
		decode(""),
		decode("")
	};

	// strings are kept masked in the class file and unmasked on class load
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 53;
				break;
			case 1:
				key = 105;
				break;
			case 2:
				key = 34;
				break;
			case 3:
				key = 56;
				break;
			default:
				key = 50;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	protected static byte readType(InputStream is) throws IOException {
		// read() returns -1 at end of stream, which becomes type -1 here and is then parsed as a
		// DataElement.
		byte type = (byte)is.read();

		@SuppressWarnings("unused")
		int flag = (byte)is.read();

		return type;
	}

	public static Element readElement(InputStream is) throws IOException {
		byte type = readType(is);
		
		// Unexpected types are only logged; parsing still goes ahead.
		if (type > 0x10) {
			Log.e(STRINGS[1], STRINGS[0] + type);
		}

		Element e;
		switch (type) {
		case 0x00:
			e = new IntField(type);
			break;
		case 0x01:
		case 0x02:
		case 0x03:
		case 0x07:
		case 0x08:
		case 0x09:
			e = new ListField(type);
			break;
		default:
			e = new DataElement(type);
			break;
		}
		
		boolean ok = e.readFrom(is);
		
		// The element's own readFrom decides success; a false result yields null.
		return ok ? e : null;
	}
}
