/*
 * Empty packet of type 11 with a zero flag byte and no payload.
 */
package com.dordadex.rsap;

public class ReadyFrame extends Packet {

	public ReadyFrame() {
		super(11, (byte)0x00, null);
	}
}
