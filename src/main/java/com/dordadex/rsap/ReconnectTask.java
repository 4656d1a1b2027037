/*
 * Holds the service it is posted for and uses the service's AppState both to reset the state and
 * to decide whether to restart.
 */
package com.dordadex.rsap;

/**
 * Runs after the graceful disconnect indication of stopServer: the car kit had
 * its time to leave, so the server stops now, and starts again while it is
 * enabled and allowed.
 */
class ReconnectTask implements Runnable {
	final BluetoothRSAPService service;

	ReconnectTask(BluetoothRSAPService service) {
		this.service = service;
	}

	@Override
	public void run() {
		AppState state = BluetoothRSAPService.getStateTracker(service);
		// Resets the shared state to 0 before the server stops, so any restart begins from that
		// state.
		state.setState(0);
		service.stopServer();
		if (state.isEnabled() && state.isReady()) {
			service.startServer();
		}
	}
}
