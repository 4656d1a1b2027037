/*
 * Packet subclass whose value accessor returns the packet's flag byte unchanged.
 */
package com.dordadex.rsap;

public class ValueResponseC extends Packet
{

	protected ValueResponseC(int type, byte flag, byte[] payload)
	{
		super(type, flag, payload);

	}

	public byte getValueByte()
	{
		return getFlag();
	}

}
