/*
 * Declares the requests a caller can make through Android's binder interface type: connecting,
 * resetting, sending data or a single byte, querying the card and status, powering off or on, and
 * setting the protocol. Each call may throw RemoteException.
 */
package com.dordadex.plugins;

public interface IRSAPRequest extends android.os.IInterface {
    public void connect() throws android.os.RemoteException;

    public void reset() throws android.os.RemoteException;

    public void sendData(byte[] data) throws android.os.RemoteException;

    public void queryCard() throws android.os.RemoteException;

    public void powerOff() throws android.os.RemoteException;

    public void powerOn() throws android.os.RemoteException;

    public void setProtocol() throws android.os.RemoteException;

    public void queryStatus() throws android.os.RemoteException;

    public void sendByte(byte value) throws android.os.RemoteException;
}
