/*
 * Callback interface through which an RsapMessage frame is passed to its receiver.
 */
package com.dordadex.rsap;

public interface FrameListener {
	public void onFrame(RsapMessage frame);
}
