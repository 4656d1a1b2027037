package com.dordadex.rsap;

public class PingPacket extends DebugConfig {
	protected PingPacket(int a, byte b, byte[] c) {
		super(a, b, c);
	}
}
