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
		RsapManager.relayOption14(manager, level);
	}

	@Override
	public void notifyConnected() throws RemoteException
	{
		RsapManager.relayReset(manager);
	}

	@Override
	public void notifyData(byte mask, byte[] data) throws RemoteException
	{
		RsapManager.relayDataRequest(manager, mask, data);
	}

	@Override
	public void notifyDataChunk(byte mask, byte[] value) throws RemoteException
	{
		RsapManager.relayRequestWithData(manager, mask, value);
	}

	@Override
	public void notifyDisconnected() throws RemoteException
	{
		RsapManager.relayDisconnect(manager);
	}

	@Override
	public void notifyError(byte error) throws RemoteException
	{
		manager.sendOption4(error);
	}

	@Override
	public void notifyMode(byte mode) throws RemoteException
	{
		RsapManager.relayOption17(manager, mode);
	}

	@Override
	public void notifyPresence(byte mask) throws RemoteException
	{
		RsapManager.relayOption10(manager, mask);
	}

	@Override
	public void notifyState(byte state) throws RemoteException
	{
		RsapManager.relayOption20(manager, state);
	}

	@Override
	public void notifyStatus(byte mask) throws RemoteException
	{
		RsapManager.relayStatusFlag(manager, mask);
	}

	@Override
	public void notifyStatusPair(byte status, byte option) throws RemoteException
	{
		RsapManager.relaySetting(manager, status, option);
	}

	@Override
	public void notifyVolume(byte level) throws RemoteException
	{
		RsapManager.relayOption12(manager, level);
	}

	final RsapManager manager;
}
