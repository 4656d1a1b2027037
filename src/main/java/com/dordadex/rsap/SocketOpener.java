/*
 * Keeps the Session it created so that release can drop the channel that Session cached.
 */
package com.dordadex.rsap;

import android.content.Context;

/**
 * Chooses where the server listens: on the channel a root shell finds while
 * one answers, else on the service record of BluetoothListenerFactory.
 */
class SocketOpener {
	private Session session;

	ServerSocketFactory open(Context context) {
		Session session = new Session(context);
		this.session = session;
		// Root is checked on every call, so the choice can differ from one open to the next.
		if (session.isRootAvailable()) {
			return new ServerChannel(session);
		}
		return new BluetoothListenerFactory(context);
	}

	/**
	 * Lets go of the session; the channel it found is found again next time.
	 */
	void release() {
		if (session != null) {
			session.release();
			// Clearing the field makes a second release do nothing.
			session = null;
		}
	}
}
