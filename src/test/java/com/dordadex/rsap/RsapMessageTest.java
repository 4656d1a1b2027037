/*
 * Checks RsapMessage's binary form in both directions. A message built with CarKit's helpers is
 * written, compared byte for byte with the SIM Access Profile layout, and read back into typed
 * parameters. Truncated or malformed input must end in IOException.
 */
package com.dordadex.rsap;

import static com.dordadex.rsap.CarKit.data;
import static com.dordadex.rsap.CarKit.listField;
import static com.dordadex.rsap.CarKit.message;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RsapMessageTest {

	/** The specification's layout: header, then each parameter with a 16-bit length and padding to four bytes. */
	@Test
	public void writesTheSpecificationLayoutAndReadsItBack() throws IOException {
		// An IntField holds a 16-bit value, written big-endian as 12 34.
		IntField size = new IntField((byte) 0x00);
		size.setValue((short) 0x1234);
		RsapMessage message = message(0x05, size, data(0x04, 1, 2, 3, 4, 5), listField(0x02, 7), data(0x06));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		message.writeTo(out);
		// Header: type 0x05, parameter count 4, then two zero bytes. Each parameter is an id, a
		// zero byte, a 16-bit length and the value, then zeros up to a multiple of four. The five
		// data bytes take 3 padding bytes, the one-byte list value takes 3, and the empty data
		// element takes none.
		byte[] expected = {
				0x05, 4, 0, 0,
				0x00, 0, 0, 2, 0x12, 0x34, 0, 0,
				0x04, 0, 0, 5, 1, 2, 3, 4, 5, 0, 0, 0,
				0x02, 0, 0, 1, 7, 0, 0, 0,
				0x06, 0, 0, 0 };
		assertArrayEquals(expected, out.toByteArray());

		RsapMessage read = new RsapMessage();
		read.readFrom(new ByteArrayInputStream(expected));
		assertEquals(0x05, read.getType());
		assertEquals(0x1234, ((IntField) read.findItem((byte) 0x00)).getValue());
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, ((DataElement) read.findItem((byte) 0x04)).getData());
		assertEquals(7, ((ListField) read.findItem((byte) 0x02)).getValue());
		assertEquals(0, ((DataElement) read.findItem((byte) 0x06)).getData().length);
		// toString shows data bytes as space-separated two-digit hex.
		assertTrue(read.toString().contains("01 02 03 04 05"));
	}

	/** A stream that ends inside a message, and a parameter of the wrong size, fail to read. */
	@Test
	public void shortStreamsAndBadParametersFail() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		message(0x06, listField(0x02, 0), data(0x05, 0x90, 0)).writeTo(out);
		byte[] whole = out.toByteArray();
		// The whole message is 20 bytes: 4 for the header, 8 for the list parameter and 8 for the
		// two-byte data. Cutting it at 0, inside the header, inside the first parameter or just
		// before the last padding byte must always throw, so even missing padding fails.
		for (int length : new int[] { 0, 3, 10, whole.length - 1 }) {
			byte[] part = Arrays.copyOf(whole, length);
			assertThrows(IOException.class, () -> new RsapMessage().readFrom(new ByteArrayInputStream(part)));
		}
		// A list parameter 0x02 that declares two value bytes instead of one must be rejected even
		// though the stream is complete.
		byte[] twoByteResult = { 0x06, 1, 0, 0, 0x02, 0, 0, 2, 0, 0, 0, 0 };
		assertThrows(IOException.class, () -> new RsapMessage().readFrom(new ByteArrayInputStream(twoByteResult)));
	}
}
