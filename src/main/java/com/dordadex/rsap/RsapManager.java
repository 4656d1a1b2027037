/*
 * Bridges protocol frames and a plugin. Requests from the remote side go to the plugin's request
 * interface, and plugin notifications return through ControlCallbacks to private send methods.
 * Those methods build RsapMessage objects and pass them to the FrameListener given at
 * construction. Static relay methods let other classes in the package reach these private methods.
 * initialize wires up the plugin host, the telephony manager, the state listener and the client
 * session, and it must run before any forwarding or session use; shutdown undoes the host,
 * callback and listener wiring. Some responses read the shared installer state and replace their
 * result byte while it is not ready.
 */
package com.dordadex.rsap;

import android.content.Context;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dordadex.plugins.RSAPRequestStub;
import com.dordadex.plugins.RSAPResponseStub;
import com.dordadex.plugins.RSAPSession;

import java.beans.PropertyChangeListener;

public class RsapManager implements FrameListener
{

	/**
	 * Creates the manager that sends its outbound messages to the given
	 * frame listener.
	 * 
	 * @param frameListener
	 */
	public RsapManager(FrameListener frameListener)
	{
		// Every send method hands its finished message to this listener through sendPacket.
		sender = frameListener;

	}

	/**
	 * send the connect response; status 1 is sent while not ready
	 * 
	 * @param mask
	 */
	private void sendConnectResponse(byte mask)
	{
		RsapMessage outbound = new RsapMessage();
		// Type 1 message with one ListField, id 0x01, holding the status byte.
		outbound.setType((byte) 1);
		ListField list = new ListField((byte) 0x01);
		// For example, a mask of 0 sent while the state is not ready goes out as 1.
		if ( !isReady() )
			mask = 0x01;
		list.setValue(mask);
		outbound.addItem(list);
		sendPacket(outbound);

	}

	/**
	 * send the card reader status response: the result, plus the status when the result is 0
	 * 
	 * @param status
	 * @param mask
	 */
	private void sendCardReaderStatusResponse(byte status, byte mask)
	{
		RsapMessage outbound = new RsapMessage();
		outbound.setType((byte) 16);
		ListField list = new ListField((byte) 0x02);
		list.setValue(status);
		outbound.addItem(list);
		// The option ListField, id 0x07, is added only for status 0, so a nonzero status yields a
		// message with one item.
		if ( status == 0 )
		{
			ListField optionList = new ListField((byte) 0x07);
			optionList.setValue(mask);
			outbound.addItem(optionList);
		}
		sendPacket(outbound);

	}

	/**
	 * send the APDU response: the result, plus the response APDU when the result is 0
	 * 
	 * @param status
	 * @param data
	 */

	private void sendApduResponse(byte status, byte[] data)
	{
		// Overriding first matters: a status of 0 while not ready becomes 1, so the check below
		// also leaves out the data element and no APDU bytes are sent.
		if ( !isReady() )
			status = 0x01;
		RsapMessage outbound = new RsapMessage();
		outbound.setType((byte) 6);
		ListField list = new ListField((byte) 0x02);
		list.setValue(status);
		outbound.addItem(list);
		if ( status == 0 )
		{

			DataElement dataElement = new DataElement((byte) 5);
			dataElement.setData(data);
			outbound.addItem(dataElement);
		}
		sendPacket(outbound);

	}

	/**
	 * The static relays give ControlCallbacks and other package classes access to the private
	 * forwarders and senders; each one calls a single instance method.
	 */
	static void relayDisconnectRequest(RsapManager manager)
	{
		manager.forwardDisconnectRequest();
	}

	static void relayTransportProtocolRequest(RsapManager manager, byte status)
	{
		manager.answerTransportProtocolRequest(status);
	}

	static void relayCardReaderStatusResponse(RsapManager manager, byte status, byte mask)
	{
		manager.sendCardReaderStatusResponse(status, mask);
	}

	static void relayAtrResponse(RsapManager manager, byte status, byte[] data)
	{
		manager.sendAtrResponse(status, data);
	}

	static void relayConnectRequest(RsapManager manager, short value)
	{
		manager.handleConnectRequest(value);
	}

	static void relayPayload(RsapManager manager, byte[] data)
	{
		manager.forwardPayload(data);
	}

	/**
	 * Connects when no call is in progress, otherwise reports status 4.
	 * 
	 * @param value
	 */
	private void handleConnectRequest(short value)
	{
		// Copied into a local so the null check and getCallState use the same reference.
		TelephonyManager telephonyManager = this.telephonyManager;
		// Call state 0 is TelephonyManager.CALL_STATE_IDLE. Without a TelephonyManager, the
		// request is treated as if no call is in progress.
		if ( telephonyManager == null || telephonyManager.getCallState() == 0 )
		{
			try
			{
				// A successful call sends nothing here. The connect response comes later, when the
				// plugin's notifyStatus reaches relayConnectResponse.
				pluginHost.getRequest().connect();
				return;
			}
			catch (RemoteException e)
			{
				Log.e(tag, strings[5], e);
				if ( !Packet.debug )
					return;
			}
		}
		// Reached while a call is active. Status 4 passes through sendConnectResponse, which still
		// turns it into 1 while the state is not ready.
		sendConnectResponse((byte) 4);

	}

	/**
	 * to forward received payload , the client will do nothing to the payload
	 * 
	 * @param data
	 */
	private void forwardPayload(byte[] data)
	{
		try
		{
			// Makes the same remote call as sendPayload. A failure is logged with strings[4] and
			// the payload is dropped.
			pluginHost.getRequest().sendData(data);

		}
		catch (RemoteException e)
		{
			Log.e(tag, strings[4], e);
		}
	}

	/**
	 *@return  true if the shared state reports ready, false otherwise.
	 */
	private boolean isReady()
	{
		// Read fresh on every call, so a state change applies from the next response onward.
		return InstallerRegistry.getState().isReady();
	}

	private void forwardDisconnectRequest()
	{
		try
		{
			// A disconnect request is forwarded as the plugin's reset() call.
			pluginHost.getRequest().reset();
		}
		catch (RemoteException e)
		{
			Log.e(tag, strings[2], e);
		}
	}

	/**
	 * send the ATR response: the result, plus the ATR when the result is 0
	 * 
	 * @param status
	 * @param data
	 */
	private void sendAtrResponse(byte status, byte[] data)
	{
		RsapMessage outbound = new RsapMessage();
		outbound.setType((byte) 8);
		ListField list = new ListField((byte) 0x2);
		list.setValue(status);
		outbound.addItem(list);
		// Type 8 carries the status in ListField id 0x02, plus the ATR in DataElement id 6 for
		// status 0. Unlike the APDU response, readiness never changes this status.
		if ( status == 0 )
		{
			DataElement dataElement = new DataElement((byte) 6);
			dataElement.setData(data);
			outbound.addItem(dataElement);
		}
		sendPacket(outbound);

	}

	static void relayCardReaderStatusRequest(RsapManager manager)
	{
		manager.forwardCardReaderStatusRequest();
	}

	static void relayStatusIndication(RsapManager manager, byte value)
	{
		manager.sendStatusIndication(value);
	}
	
	static void relayApduResponse(RsapManager manager, byte status, byte[] data)
	{
		manager.sendApduResponse(status, data);
	}

	static void relaySendPayload(RsapManager manager, byte[] data)
	{
		manager.sendPayload(data);
	}

	/*
	 * Passes the message to the frame listener.
	 */
	private void sendPacket(RsapMessage outbound)
	{
		// Every outbound message passes through this single call.
		sender.onFrame(outbound);
	}

	/**
	 * send payload
	 * 
	 * @param data 
	 */
	private void sendPayload(byte[] data)
	{
		try
		{
			pluginHost.getRequest().sendData(data);

		}
		catch (RemoteException e)
		{
			Log.e(tag, strings[4], e);
		}
	}

	private void sendDisconnectResponse()
	{
		RsapMessage outbound = new RsapMessage();
		// Type 3 message with no items.
		outbound.setType((byte) 3);
		sendPacket(outbound);

	}

	private void sendPowerOffResponse(byte value)
	{
		RsapMessage outbound = new RsapMessage();
		// Types 10, 12, 14 and 20 share this shape: one ListField, id 0x02, holding the value
		// unchanged.
		outbound.setType((byte) 10);
		ListField list = new ListField((byte) 0x02);
		list.setValue(value);
		outbound.addItem(list);
		sendPacket(outbound);

	}

	static void relayAtrRequest(RsapManager manager)
	{
		manager.forwardAtrRequest();
		
	}

	static void relayTransportProtocolResponse(RsapManager manager, byte value)
	{
		manager.sendTransportProtocolResponse(value);
	}
	
	
	private void forwardCardReaderStatusRequest()
	{
		try
		{
			pluginHost.getRequest().queryStatus();
		}
		catch (RemoteException e)
		{
			Log.e(tag, strings[3], e);
		}
	}

	private void sendPowerOnResponse(byte value)
	{
		RsapMessage outbound = new RsapMessage();
		outbound.setType((byte) 12);
		ListField list = new ListField((byte) 0x02);
		list.setValue(value);
		outbound.addItem(list);
		sendPacket(outbound);

	}

	static void relayPowerOnRequest(RsapManager manager)
	{
		manager.forwardPowerOnRequest();
	}

	static void relayResetSimResponse(RsapManager manager, byte value)
	{
		manager.sendResetSimResponse(value);
	}

	private void forwardAtrRequest()
	{
		try
		{
			// An ATR request is forwarded as the plugin's queryCard().
			pluginHost.getRequest().queryCard();
		}
		catch (RemoteException e)
		{
			Log.e(tag, strings[6], e);
		}
	}

	private void sendResetSimResponse(byte value)
	{
		RsapMessage outbound = new RsapMessage();
		outbound.setType((byte) 14);
		ListField list = new ListField((byte) 0x02);
		list.setValue(value);
		outbound.addItem(list);
		sendPacket(outbound);

	}

	static void relayPowerOffRequest(RsapManager manager)
	{
		manager.forwardPowerOffRequest();
	}

	static void relayPowerOnResponse(RsapManager manager, byte value)
	{
		manager.sendPowerOnResponse(value);
	}

	private void forwardPowerOnRequest()
	{
		try
		{
			pluginHost.getRequest().powerOn();
		}
		catch (RemoteException e)
		{
			Log.e(tag, strings[9], e);
		}
	}

	/**
	 * sends the value, or 0 while not ready
	 * 
	 * @param value
	 */
	private void sendStatusIndication(byte value)
	{
		RsapMessage outbound = new RsapMessage();
		outbound.setType((byte) 17);

		ListField list = new ListField((byte) 0x08);
		// For example, a value of 3 goes out as 0 while not ready. The ListField id here is 0x08.
		if ( !isReady() )
			value = 0x0;
		list.setValue(value);
		outbound.addItem(list);
		sendPacket(outbound);

	}

	static void relayResetSimRequest(RsapManager manager)
	{
		manager.forwardResetSimRequest();
	}

	static void relayPowerOffResponse(RsapManager manager, byte value)
	{
		manager.sendPowerOffResponse(value);
	}

	private void forwardPowerOffRequest()
	{
		try
		{
			pluginHost.getRequest().powerOff();
		}
		catch (RemoteException e)
		{
			Log.e(tag, strings[7], e);
		}
	}


	/**
	 * Ignores the protocol and answers with an error response.
	 * 
	 * @param protocol
	 */

	private void answerTransportProtocolRequest(byte protocol)
	{
		// Every transport protocol request produces a type 18 message with no items.
		sendErrorResponse();
	}

	static void relayErrorResponse(RsapManager manager)
	{
		manager.sendErrorResponse();
	}

	static void relayConnectResponse(RsapManager manager, byte mask)
	{
		manager.sendConnectResponse(mask);
		
	}

	private void forwardResetSimRequest()
	{
		try
		{
			// A reset-SIM request is forwarded as setProtocol(), not reset().
			pluginHost.getRequest().setProtocol();
		}
		catch (RemoteException e)
		{
			Log.e(tag, strings[8], e);
		}
	}

	private void sendTransportProtocolResponse(byte value)
	{
		RsapMessage outbound = new RsapMessage();
		outbound.setType((byte) 20);
		ListField list = new ListField((byte) 0x02);
		list.setValue(value);
		outbound.addItem(list);
		sendPacket(outbound);

	}

	static RsapClient getSession(RsapManager manager)
	{

		// Returns null until initialize has run.
		return manager.session;
	}

	private void sendErrorResponse()
	{
		RsapMessage outbound = new RsapMessage();
		outbound.setType((byte) 18);
		sendPacket(outbound);
		
	}
	

		static void relayDisconnectResponse(RsapManager manager)
		{
			manager.sendDisconnectResponse();
		}
	

	public void updateStatus(int value)
	{
		// A local copy keeps the null check and the call on the same reference. Calls made before
		// initialize do nothing.
		RsapClient session = this.session;
		if ( session != null )
			session.sendIntCommand(value);
	}

	/**
	 * Creates the client session and installs its callbacks.
	 * 
	 * @param context   The application context used to interact with the
	 *                  system
	 */
	protected void initialize(Context context)
	{
		// The request and response stubs are registered on the host before the last line gives the
		// session the host's response callback.
		pluginHost.onAttach(context);
		pluginHost.setRequest(controlStub);
		pluginHost.setResponse(controlCallbacks);
		telephonyManager = context.getSystemService(TelephonyManager.class);
		// strings[0] names the watched property on the shared state.
		InstallerRegistry.getState().addPropertyChangeListener(strings[0], stateListener);
		// The session comes from the registry's client factory. Until this line runs, session is
		// null.
		session = InstallerRegistry.getClientFactory().createClient(context);
		this.session.setResponseCallback(pluginHost.getResponse());
		
	}

	/**
	 * Queues the message on the handler.
	 * 
	 * @param message
	 */
	@Override
	public void onFrame(RsapMessage message)
	{

		// Posts message what 2 with the RsapMessage as obj, so it is handled on the handler's
		// thread rather than the caller's.
		handler.obtainMessage(2, message).sendToTarget();
	}

	/**
	 * Hands a message received from the car kit to the handler.
	 */
	public void processFrame(RsapMessage message)
	{
		// Delegates to onFrame, so an inbound frame is queued as message what 2 instead of being
		// processed on the caller's thread.
		onFrame(message);
	}

	/**
	 * Sends a type 4 message carrying the given value.
	 */
	public void sendDisconnectIndication(byte value)
	{
		RsapMessage outbound = new RsapMessage();
		outbound.setType((byte) 4);
		// ListField id 0x03 carries the value. ControlCallbacks.notifyError calls this method with
		// the plugin's error byte.
		ListField list = new ListField((byte) 0x03);
		list.setValue(value);
		outbound.addItem(list);
		sendPacket(outbound);

	}

	 /**
	 * Detaches the plugin host and clears the session callbacks.
	 * 
	 * @param context   The application context used to interact with the system
	 */
	protected void shutdown(Context context)
	{
		pluginHost.onDetach(context);
		// Requires initialize to have run, because session is dereferenced here without a null
		// check.
		session.setResponseCallback(null);
		// Uses the same strings[0] name as initialize, so the listener added there is the one
		// removed.
		InstallerRegistry.getState().removePropertyChangeListener(strings[0], stateListener);
	}

	
	/**
	 * Assigned only by initialize and read by getSession, updateStatus and shutdown.
	 */
	private RsapClient session = null;
	private final FrameListener sender;
	private TelephonyManager telephonyManager;
	/**
	 * Plugin host that holds the request and response stubs registered in initialize.
	 */
	private RSAPSession pluginHost = new RSAPSession();
	/**
	 * These helpers are built during field initialization, before the constructor body runs, and
	 * each one keeps a reference to this manager.
	 */
	private final ServiceEventHandler handler = new ServiceEventHandler(this);
	private PropertyChangeListener stateListener = new StateChangeListener(this);
	private RSAPRequestStub controlStub = new ProxyControl(this);
	private RSAPResponseStub controlCallbacks = new ControlCallbacks(this);
	/**
	 * Log tag, set from the last decoded entry in the static block.
	 */
	public static String tag;
	/**
	 * strings[0] is the watched property name; strings[2] to strings[9] are log messages for
	 * failed remote calls.
	 */
	private static final String[] strings;
	
	
	static
	{
		// the first ten entries fill strings, the last one is the log tag
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "" };
		String[] unlockStringsArr = new String[10];

		// Each character is XORed with one of five keys, chosen by its index mod 5, and the string
		// is then interned.
		for (int j = 0; j < encoded.length; ++j) {
			char[] stringsPiece = encoded[j].toCharArray();
			int iterativeLength = stringsPiece.length;
			char decodedStringsElement;
			int i = 0;
			if (iterativeLength > 0)
			do {
				decodedStringsElement = stringsPiece[i];
				switch (i % 5) {

				case 0:
					decodedStringsElement ^= 0x14;
					stringsPiece[i] = decodedStringsElement;
					break;

				case 1:
					decodedStringsElement ^= 0x6d;
					stringsPiece[i] = decodedStringsElement;
					break;

				case 2:
					decodedStringsElement ^= 0x33;
					stringsPiece[i] = decodedStringsElement;
					break;

				case 3:
					decodedStringsElement ^= 0x57;
					stringsPiece[i] = decodedStringsElement;
					break;

				default:
					decodedStringsElement ^= 0x5b;
					stringsPiece[i] = decodedStringsElement;
					break;
				}
				++i;
			} while (iterativeLength > i);

			String decodedString = new String(stringsPiece);
			String originalString = decodedString.intern();
			// There are 11 entries and room for 10, so entries 0 to 9 fill the array and entry 10
			// sets tag.
			if (j < unlockStringsArr.length)
				unlockStringsArr[j] = originalString;
			else
				tag = originalString;
		}
		strings = unlockStringsArr;

	}

}
