/*
 * Empty packet of type 9 with a zero flag byte and no payload.
 */
package com.dordadex.rsap;

public class StatusFrame extends Packet {

	public StatusFrame() {
		super(9, (byte)0x00, null);
	}
}
