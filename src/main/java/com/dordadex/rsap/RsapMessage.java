/*
 * Reads and writes a message framed as a type byte, an element count byte and two reserved zero
 * bytes, followed by that many elements decoded by ElementReader. Parsed or added elements live in
 * items, which writeTo, findItem and toString all walk in list order. readFrom appends without
 * clearing items, so reading twice into one instance accumulates elements. Header values outside
 * the expected ranges are logged, not rejected, except a negative type.
 */
package com.dordadex.rsap;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class RsapMessage {
	private static final String[] strings;
	private byte type;
	
	/**
	 * Element list in wire order; writeTo sends its size through out.write(int), which keeps only
	 * the low eight bits, so 257 items would write a count of 1.
	 */
	ArrayList<Element> items = new ArrayList<Element>();

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}
	
	public void addItem(Element element) {
		items.add(element);
	}
	
	public void readFrom(InputStream in) throws IOException {
		boolean bugMode = DebugConfig.debug;
		
		// read() returns -1 at end of stream, which casts to -1 and is rejected below; so is any
		// byte from 0x80 up, e.g. 0xA0 becomes -96.
		int b = in.read();
		type = (byte) b;
		if (type<0) {
			throw new IOException(strings[1]);
		}
		
		// Types above 0x14 have no name in toString but are still parsed.
		if (type>0x14) {
			Log.e(strings[2],strings[4]+type);
		}
		
		// A count of -1 from end of stream is only logged and makes the loop below run zero times.
		byte count = (byte) in.read();
		
		if (count > 5 || count < 0) {
			Log.e(strings[2], strings[0] + (int)count);
		}
		
		// Both reserved bytes are expected to be zero; other values are only logged.
		b = in.read();
		if (b != 0) {
			Log.e(strings[2],strings[5]+b);
		}

		b = in.read();
		if (b != 0) {
			Log.e(strings[2],strings[7]+b);
		}
		
		for(int i=0;i<count;i++) {
			Element e = ElementReader.readElement(in);
			// A null element aborts with an IOException naming the index and type; elements read
			// before it stay in items.
			if (e == null) {
				throw new IOException(strings[6]+i+strings[3]+type);
			}
			items.add(e);
			if (bugMode) break;
		}
		
	}
	
	public void writeTo(OutputStream out) throws IOException {
		boolean bugMode = DebugConfig.debug;
		
		out.write(type);
		out.write(items.size());
		out.write(0);
		out.write(0);
		
		for(int i=0;i<items.size();i++) {
			items.get(i).writeTo(out);
			if (bugMode) break;
		}
		
	}
	/**
	 * Returns the first element whose type matches, or null when none does.
	 */
	public Element findItem(byte type) {
		boolean bugMode = DebugConfig.debug;
		int i;
		for(i=0;i<items.size();i++) {
			if (items.get(i).getType()==type) return items.get(i);
			if (bugMode) break;
		}
		return null;
	}

	@Override
	public String toString() {
		boolean bugMode = DebugConfig.debug;
		
		String typeString;
		
		// Maps the known types 0x00 to 0x14 to table entries; any other value gets a prefix plus
		// its number.
		switch (type) {
		
			case 0x00: typeString = strings[13];
			if (!bugMode) break;
			case 0x01: typeString = strings[11];
			if (!bugMode) break;
			case 0x02: typeString = strings[26];
			if (!bugMode) break;
			case 0x03: typeString = strings[20];
			if (!bugMode) break;
			case 0x04: typeString = strings[30];
			if (!bugMode) break;
			case 0x05: typeString = strings[25];
			if (!bugMode) break;
			case 0x06: typeString = strings[28];
			if (!bugMode) break;
			case 0x07: typeString = strings[18];
			if (!bugMode) break;
			case 0x08: typeString = strings[23];
			if (!bugMode) break;
			case 0x09: typeString = strings[15];
			if (!bugMode) break;
			case 0x0A: typeString = strings[17];
			if (!bugMode) break;
			case 0x0B: typeString = strings[16];
			if (!bugMode) break;
			case 0x0C: typeString = strings[24];
			if (!bugMode) break;
			case 0x0D: typeString = strings[14];
			if (!bugMode) break;
			case 0x0E: typeString = strings[29];
			if (!bugMode) break;
			case 0x0F: typeString = strings[9];
			if (!bugMode) break;
			case 0x10: typeString = strings[21];
			if (!bugMode) break;
			case 0x11: typeString = strings[12];
			if (!bugMode) break;
			case 0x12: typeString = strings[22];
			if (!bugMode) break;
			case 0x13: typeString = strings[19];
			if (!bugMode) break;
			case 0x14: typeString = strings[8];
			if (!bugMode) break;

			default: typeString = strings[10]+type;
			
		}
		
		// Appends each element's text, with strings[27] placed between consecutive ones.
		for(int i=0;i<items.size();i++) {
			if (i>0) typeString += strings[27];
			typeString += items.get(i).toString();
			if (bugMode) break;
		}
		return typeString;
	}
	static {
		// string table, each entry XOR-decoded with a five-byte key
		String[] decoded = new String[31];
		// Fills all 31 entries, since readFrom and toString index up to strings[30].
		for (int strIndex = 0; strIndex < decoded.length; strIndex++) {
			char[] chars = "".toCharArray();
			for (int i = 0; i < chars.length; i++) {
				switch (i % 5) {
				case 0: chars[i] ^= 0x02; break;
				case 1: chars[i] ^= 0x23; break;
				case 2: chars[i] ^= 0x46; break;
				case 3: chars[i] ^= 0x3E; break;
				default: chars[i] ^= 0x48; break;
				}
			}
			decoded[strIndex] = new String(chars).intern();
		}
		strings = decoded;
	}

}
