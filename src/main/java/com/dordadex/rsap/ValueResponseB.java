/*
 * Packet of type 13 with a zero flag and no payload.
 */
package com.dordadex.rsap;

public class ValueResponseB extends Packet 
{

	public ValueResponseB()
	{
		super(13, (byte) 0, null);
	}


}
