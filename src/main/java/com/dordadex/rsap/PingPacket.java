/*
 * Subclass of DebugConfig whose constructor hands its type, flag and payload to it.
 */
package com.dordadex.rsap;

public class PingPacket extends DebugConfig {
	protected PingPacket(int type, byte flag, byte[] payload) {
		super(type, flag, payload);
	}
}
