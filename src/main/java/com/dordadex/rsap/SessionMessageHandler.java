package com.dordadex.rsap;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/*
 * Passes each message's first argument to the client factory.
 */
class SessionMessageHandler extends Handler
{

	/**
	 * Binds the handler to the specified session and looper.
	 * 
	 * @param session   The session that owns the handler.
	 * @param looper    The looper on which the handler will run.
	 */
	SessionMessageHandler(RsapClient session, Looper looper)
	{
		super(looper);
		this.session = session;
	}

	/**
	 * Hands the message's first argument to the client factory.
	 * 
	 * @param message    The message to handle
	 */
	@Override
	public void handleMessage(Message message)
	{
		InstallerRegistry.getClientFactory().dispatch(message.arg1);

	}

	final RsapClient session;
}
