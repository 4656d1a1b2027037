package com.dordadex.rsap;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class RsapServiceHandler extends Handler
{
	/** Creates the handler and binds it to the specified service. */
	public RsapServiceHandler(BluetoothRSAPService changeNotifier)
	{
		this.serviceRef = new WeakReference<BluetoothRSAPService>(changeNotifier);

	}

	/**
	 * Handles service messages: 0 marks the state unavailable and stops a
	 * running service, 2 marks it available and starts an enabled service,
	 * 3 updates the current session.
	 */
	@Override
	public void handleMessage(Message msg)
	{
		boolean debug = Packet.debug;
		BluetoothRSAPService changeNotifier = serviceRef.get();
		if ( changeNotifier == null )
			return;

		boolean enable;
		switch (msg.what)
		{
			case 0:
				InstallerRegistry.getState().setAvailable(false);
				if ( !changeNotifier.isServing() )
					return;
				changeNotifier.stopServer();
				if ( !debug )
					return;
				enable = true;
				break;

			case 1:
				if ( !debug )
					return;
				enable = true;
				break;

			case 2:
				enable = true;
				break;

			case 3:
				enable = false;
				break;

			default:
				return;
		}

		if ( enable )
		{
			InstallerRegistry.getState().setAvailable(true);
			if ( !changeNotifier.isEnabled() || changeNotifier.isServing() )
				return;
			changeNotifier.startServer();
			if ( !debug )
				return;
		}

		if ( BluetoothRSAPService.getSession(changeNotifier) != null )
			BluetoothRSAPService.getSession(changeNotifier).update();
	}

	WeakReference<BluetoothRSAPService> serviceRef;
}
