package com.dordadex.rsap;

public class ValueResponseA extends Packet
{

	protected ValueResponseA(int msgid, byte msgType, byte[] msgvalue)
	{
		super(msgid, msgType, msgvalue);

	}

	public byte getValueByte()
	{
		return getFlag();
	}

}
