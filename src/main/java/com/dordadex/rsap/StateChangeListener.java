/*
 * Reacts to any property event by reading readiness again from the shared AppState rather than
 * from the event itself.
 */
package com.dordadex.rsap;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Tells the car kit about the card when the shared state's readiness changes:
 * a card reset once ready, an unknown error (sent by RsapManager while not
 * ready) otherwise.
 */
class StateChangeListener implements PropertyChangeListener
{
	StateChangeListener(RsapManager manager)
	{
		this.manager = manager;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		boolean ready = InstallerRegistry.getState().isReady();
		// Events that leave readiness unchanged are ignored. Because the field starts false, the
		// first event relays only when the state is ready.
		if ( ready == this.ready )
			return;
		this.ready = ready;
		RsapManager.relayStatusIndication(manager, (byte) 1);
	}

	final RsapManager manager;
	private boolean ready;
}
