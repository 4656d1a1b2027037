package com.dordadex.rsap;

import android.content.Context;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dordadex.plugins.IRSAPResponse;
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
		sender = frameListener;

	}

	/**
	 * send card status indicator; status 1 is sent while not ready
	 * 
	 * @param mask
	 */
	private void sendStatusFlag(byte mask)
	{
		RsapMessage outbound = new RsapMessage();
		outbound.setType((byte) 1);
		ListField list = new ListField((byte) 0x01);
		if ( !isReady() )
			mask = 0x01;
		list.setValue(mask);
		outbound.addItem(list);
		sendPacket(outbound);

	}

	/**
	 * send status, plus the option value when status is 0
	 * 
	 * @param status
	 * @param mask
	 */
	private void sendSetting(byte status, byte mask)
	{
		RsapMessage outbound = new RsapMessage();
		outbound.setType((byte) 16);
		ListField list = new ListField((byte) 0x02);
		list.setValue(status);
		outbound.addItem(list);
		if ( status == 0 )
		{
			ListField optionList = new ListField((byte) 0x07);
			optionList.setValue(mask);
			outbound.addItem(optionList);
		}
		sendPacket(outbound);

	}

	/**
	 * send data, including data request status and related data
	 * 
	 * @param status
	 * @param data
	 */

	private void sendDataRequest(byte status, byte[] data)
	{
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

	static void relayOpen(RsapManager manager)
	{
		manager.notifyOpen();
	}

	static void relayRequestDisconnect(RsapManager manager, byte status)
	{
		manager.requestDisconnect(status);
	}

	static void relaySetting(RsapManager manager, byte status, byte mask)
	{
		manager.sendSetting(status, mask);
	}

	static void relayRequestWithData(RsapManager manager, byte status, byte[] data)
	{
		manager.sendRequestWithData(status, data);
	}

	static void relayShortCommand(RsapManager manager, short value)
	{
		manager.handleShortCommand(value);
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
	private void handleShortCommand(short value)
	{
		TelephonyManager telephonyManager = this.telephonyManager;
		if ( telephonyManager == null || telephonyManager.getCallState() == 0 )
		{
			try
			{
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
		sendStatusFlag((byte) 4);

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
		return InstallerRegistry.getState().isReady();
	}

	private void notifyOpen()
	{
		try
		{
			pluginHost.getRequest().reset();
		}
		catch (RemoteException e)
		{
			Log.e(tag, strings[2], e);
		}
	}

	/**
	 * set data request status,and with data
	 * 
	 * @param status
	 * @param data
	 */
	private void sendRequestWithData(byte status, byte[] data)
	{
		RsapMessage outbound = new RsapMessage();
		outbound.setType((byte) 8);
		ListField list = new ListField((byte) 0x2);
		list.setValue(status);
		outbound.addItem(list);
		if ( status == 0 )
		{
			DataElement dataElement = new DataElement((byte) 6);
			dataElement.setData(data);
			outbound.addItem(dataElement);
		}
		sendPacket(outbound);

	}

	static void relayReady(RsapManager manager)
	{
		manager.notifyReady();
	}

	static void relayOption17(RsapManager manager, byte value)
	{
		manager.sendOption17(value);
	}
	
	static void relayDataRequest(RsapManager manager, byte status, byte[] data)
	{
		manager.sendDataRequest(status, data);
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

	private void sendReset()
	{
		RsapMessage outbound = new RsapMessage();
		outbound.setType((byte) 3);
		sendPacket(outbound);

	}

	private void sendOption10(byte value)
	{
		RsapMessage outbound = new RsapMessage();
		outbound.setType((byte) 10);
		ListField list = new ListField((byte) 0x02);
		list.setValue(value);
		outbound.addItem(list);
		sendPacket(outbound);

	}

	static void relayClose(RsapManager manager)
	{
		manager.notifyClose();
		
	}

	static void relayOption20(RsapManager manager, byte value)
	{
		manager.sendOption20(value);
	}
	
	
	private void notifyReady()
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

	private void sendOption12(byte value)
	{
		RsapMessage outbound = new RsapMessage();
		outbound.setType((byte) 12);
		ListField list = new ListField((byte) 0x02);
		list.setValue(value);
		outbound.addItem(list);
		sendPacket(outbound);

	}

	static void relayCancel(RsapManager manager)
	{
		manager.notifyCancel();
	}

	static void relayOption14(RsapManager manager, byte value)
	{
		manager.sendOption14(value);
	}

	private void notifyClose()
	{
		try
		{
			pluginHost.getRequest().queryCard();
		}
		catch (RemoteException e)
		{
			Log.e(tag, strings[6], e);
		}
	}

	private void sendOption14(byte value)
	{
		RsapMessage outbound = new RsapMessage();
		outbound.setType((byte) 14);
		ListField list = new ListField((byte) 0x02);
		list.setValue(value);
		outbound.addItem(list);
		sendPacket(outbound);

	}

	static void relayPause(RsapManager manager)
	{
		manager.notifyPause();
	}

	static void relayOption12(RsapManager manager, byte value)
	{
		manager.sendOption12(value);
	}

	private void notifyCancel()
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
	private void sendOption17(byte value)
	{
		RsapMessage outbound = new RsapMessage();
		outbound.setType((byte) 17);

		ListField list = new ListField((byte) 0x08);
		if ( !isReady() )
			value = 0x0;
		list.setValue(value);
		outbound.addItem(list);
		sendPacket(outbound);

	}

	static void relayStop(RsapManager manager)
	{
		manager.notifyStop();
	}

	static void relayOption10(RsapManager manager, byte value)
	{
		manager.sendOption10(value);
	}

	private void notifyPause()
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
	 * Ignores the status and sends a disconnect message.
	 * 
	 * @param status
	 */

	private void requestDisconnect(byte status)
	{
		sendDisconnect();
	}

	static void relayDisconnect(RsapManager manager)
	{
		manager.sendDisconnect();
	}

	static void relayStatusFlag(RsapManager manager, byte mask)
	{
		manager.sendStatusFlag(mask);
		
	}

	private void notifyStop()
	{
		try
		{
			pluginHost.getRequest().setProtocol();
		}
		catch (RemoteException e)
		{
			Log.e(tag, strings[8], e);
		}
	}

	private void sendOption20(byte value)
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

		return manager.session;
	}

	private void sendDisconnect()
	{
		RsapMessage outbound = new RsapMessage();
		outbound.setType((byte) 18);
		sendPacket(outbound);
		
	}
	

		static void relayReset(RsapManager manager)
		{
			manager.sendReset();
		}
	

	public void updateStatus(int value)
	{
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
		pluginHost.onAttach(context);
		pluginHost.setRequest(controlStub);
		pluginHost.setResponse(controlCallbacks);
		telephonyManager = context.getSystemService(TelephonyManager.class);
		InstallerRegistry.getState().addPropertyChangeListener(strings[0], stateListener);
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

		handler.obtainMessage(2, message).sendToTarget();
	}

	/**
	 * Hands a message received from the car kit to the handler.
	 */
	public void processFrame(RsapMessage message)
	{
		onFrame(message);
	}

	/**
	 * Sends a type 4 message carrying the given value.
	 */
	public void sendOption4(byte value)
	{
		RsapMessage outbound = new RsapMessage();
		outbound.setType((byte) 4);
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
		session.setResponseCallback((IRSAPResponse) null);
		InstallerRegistry.getState().removePropertyChangeListener(strings[0], stateListener);
	}

	
	private RsapClient session = null;
	private final FrameListener sender;
	private TelephonyManager telephonyManager;
	private RSAPSession pluginHost = new RSAPSession();
	private final ServiceEventHandler handler = new ServiceEventHandler(this);
	private PropertyChangeListener stateListener = new StateChangeListener(this);
	private RSAPRequestStub controlStub = new ProxyControl(this);
	private RSAPResponseStub controlCallbacks = new ControlCallbacks(this);
	public static String tag;
	private static final String[] strings;
	
	
	static
	{
		// the first ten entries fill strings, the last one is the log tag
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "" };
		String[] unlockStringsArr = new String[10];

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
			if (j < unlockStringsArr.length)
				unlockStringsArr[j] = originalString;
			else
				tag = originalString;
		}
		strings = unlockStringsArr;

	}

}
