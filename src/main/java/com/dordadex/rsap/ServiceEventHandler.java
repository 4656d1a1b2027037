/*
 * Decodes each queued request by its message type, looks up the needed parameter by id, and calls
 * the matching RsapManager relay. Every path that does not return ends in the error response.
 */
package com.dordadex.rsap;

import android.os.Handler;
import android.os.Message;

/**
 * Dispatches the car kit's requests, queued by RsapManager as message 2, to
 * the manager's relays.
 */
class ServiceEventHandler extends Handler
{
	ServiceEventHandler(RsapManager manager)
	{
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg)
	{
		// Other message codes are ignored without sending any response.
		if ( msg.what != 2 )
			return;
		RsapMessage request = (RsapMessage) msg.obj;
		switch (request.getType())
		{
			case 0x00:
				// A connect needs its MaxMsgSize parameter, id 0x00; without it the request falls
				// through to the error response.
				IntField maxMsgSize = (IntField) request.findItem((byte) 0x00);
				if ( maxMsgSize == null )
					break;
				RsapManager.relayConnectRequest(manager, maxMsgSize.getValue());
				return;
			case 0x02:
				RsapManager.relayDisconnectRequest(manager);
				return;
			case 0x05:
				// Data requests are tried with parameter 0x04 first and then with 0x10, and each
				// goes to its own relay. The error is sent only when both are absent.
				DataElement apdu = (DataElement) request.findItem((byte) 0x04);
				if ( apdu != null )
				{
					RsapManager.relayPayload(manager, apdu.getData());
					return;
				}
				apdu = (DataElement) request.findItem((byte) 0x10);
				if ( apdu == null )
					break;
				RsapManager.relaySendPayload(manager, apdu.getData());
				return;
			case 0x07:
				RsapManager.relayAtrRequest(manager);
				return;
			case 0x09:
				RsapManager.relayPowerOffRequest(manager);
				return;
			case 0x0B:
				RsapManager.relayPowerOnRequest(manager);
				return;
			case 0x0D:
				RsapManager.relayResetSimRequest(manager);
				return;
			case 0x0F:
				RsapManager.relayCardReaderStatusRequest(manager);
				return;
			case 0x13:
				ListField protocol = (ListField) request.findItem((byte) 0x09);
				// A missing protocol parameter is relayed as 0 rather than answered with an error.
				RsapManager.relayTransportProtocolRequest(manager, protocol == null ? 0 : protocol.getValue());
				return;
			default:
				break;
		}
		// an unknown request or one without its parameter
		RsapManager.relayErrorResponse(manager);
	}

	final RsapManager manager;
}
