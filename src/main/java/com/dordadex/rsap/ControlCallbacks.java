/*
 * Receives plugin notifications through the response stub and turns each into an outbound message
 * by calling one of the manager's static relay methods, which keeps the manager's send methods
 * private. Each notification is wired to a fixed response that its name does not indicate, so read
 * the relay called in each method to see which message type it produces.
 */
package com.dordadex.rsap;

import android.os.RemoteException;

import com.dordadex.plugins.RSAPResponseStub;

class ControlCallbacks extends RSAPResponseStub
{
	ControlCallbacks(RsapManager manager)
	{
		this.manager = manager;

	}

	@Override
	public void notifyBattery(byte level) throws RemoteException
	{
		// The level byte becomes the result byte of the reset-SIM response, type 14.
		RsapManager.relayResetSimResponse(manager, level);
	}

	@Override
	public void notifyConnected() throws RemoteException
	{
		RsapManager.relayDisconnectResponse(manager);
	}

	@Override
	public void notifyData(byte mask, byte[] data) throws RemoteException
	{
		RsapManager.relayApduResponse(manager, mask, data);
	}

	@Override
	public void notifyDataChunk(byte mask, byte[] value) throws RemoteException
	{
		RsapManager.relayAtrResponse(manager, mask, value);
	}

	@Override
	public void notifyDisconnected() throws RemoteException
	{
		RsapManager.relayErrorResponse(manager);
	}

	@Override
	public void notifyError(byte error) throws RemoteException
	{
		// This is the one callback that calls a public manager method directly; it emits a type 4
		// message carrying the error byte.
		manager.sendDisconnectIndication(error);
	}

	@Override
	public void notifyMode(byte mode) throws RemoteException
	{
		RsapManager.relayStatusIndication(manager, mode);
	}

	@Override
	public void notifyPresence(byte mask) throws RemoteException
	{
		RsapManager.relayPowerOffResponse(manager, mask);
	}

	@Override
	public void notifyState(byte state) throws RemoteException
	{
		RsapManager.relayTransportProtocolResponse(manager, state);
	}

	@Override
	public void notifyStatus(byte mask) throws RemoteException
	{
		RsapManager.relayConnectResponse(manager, mask);
	}

	@Override
	public void notifyStatusPair(byte status, byte option) throws RemoteException
	{
		RsapManager.relayCardReaderStatusResponse(manager, status, option);
	}

	@Override
	public void notifyVolume(byte level) throws RemoteException
	{
		RsapManager.relayPowerOnResponse(manager, level);
	}

	/**
	 * Manager that receives every relayed notification; it is set once by the constructor.
	 */
	final RsapManager manager;
}
