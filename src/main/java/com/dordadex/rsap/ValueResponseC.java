package com.dordadex.rsap;

public class ValueResponseC extends Packet
{

	protected ValueResponseC(int msgid, byte msgType, byte[] msgvalue)
	{
		super(msgid, msgType, msgvalue);

	}

	public byte getValueByte()
	{
		return getFlag();
	}

}
