/*
 * Implements the plugin request stub by passing each request straight to the manager's client
 * session. RsapManager.initialize registers this stub as the plugin host's request handler, and
 * the manager's forward methods call into that host. Each method looks up the session on every
 * call rather than caching it.
 */
package com.dordadex.rsap;

import android.os.RemoteException;

import com.dordadex.plugins.RSAPRequestStub;

class ProxyControl extends RSAPRequestStub
{


	ProxyControl(RsapManager manager)
	{
		this.manager = manager;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dordadex.plugins.IRSAPRequest#connect()
	 */
	@Override
	public void connect() throws RemoteException
	{
		// Relies on initialize having run, because getSession returns the field as it is, null
		// before then.
		RsapManager.getSession(manager).connect();
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dordadex.plugins.IRSAPRequest#sendByte(byte)
	 */
	@Override
	public void sendByte(byte byteCommand) throws RemoteException
	{
		RsapManager.getSession(manager).sendByteCommand(byteCommand);
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dordadex.plugins.IRSAPRequest#sendData(byte[])
	 */
	@Override
	public void sendData(byte[] payload) throws RemoteException
	{
		// Both forwardPayload and sendPayload in RsapManager reach this method through sendData.
		RsapManager.getSession(manager).sendData(payload);
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dordadex.plugins.IRSAPRequest#reset()
	 */
	@Override
	public void reset() throws RemoteException
	{
		// RsapManager forwards a disconnect request as reset(), which arrives here.
		RsapManager.getSession(manager).sendReset();
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dordadex.plugins.IRSAPRequest#queryStatus()
	 */
	@Override
	public void queryStatus() throws RemoteException
	{
		// A card reader status request arrives here as queryStatus().
		RsapManager.getSession(manager).sendQueryStatus();
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dordadex.plugins.IRSAPRequest#queryCard()
	 */
	@Override
	public void queryCard() throws RemoteException
	{
		// An ATR request arrives here as queryCard().
		RsapManager.getSession(manager).sendQueryCard();
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dordadex.plugins.IRSAPRequest#powerOn()
	 */
	@Override
	public void powerOn() throws RemoteException
	{
		RsapManager.getSession(manager).sendPowerOn();
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dordadex.plugins.IRSAPRequest#powerOff()
	 */
	@Override
	public void powerOff() throws RemoteException
	{
		RsapManager.getSession(manager).sendPowerOff();
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dordadex.plugins.IRSAPRequest#setProtocol()
	 */
	@Override
	public void setProtocol() throws RemoteException
	{
		// RsapManager's reset-SIM forwarding calls setProtocol(), not reset(), so that request
		// ends up here.
		RsapManager.getSession(manager).sendSetProtocol();
	}


	final RsapManager manager;
}
