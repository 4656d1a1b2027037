/*
 * disableService is a default method that calls setEnabled(false), so implementers supply only the
 * two abstract methods.
 */
package com.dordadex.rsap;

/**
 * What starts and stops the server.
 */
public interface ServiceController {
	public boolean isEnabled();

	public void setEnabled(boolean enabled);

	public default void disableService() {
		setEnabled(false);
	}
}
