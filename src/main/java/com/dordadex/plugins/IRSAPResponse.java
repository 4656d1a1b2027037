/*
 * Declares the callback half of a binder pair: twelve notifications, each taking nothing, one
 * byte, two bytes, or a byte plus a byte array. RSAPResponseStub turns incoming transaction codes
 * 1 to 12 into calls on these methods.
 */
package com.dordadex.plugins;

public interface IRSAPResponse extends android.os.IInterface {
    public void notifyStatus(byte status) throws android.os.RemoteException;

    public void notifyConnected() throws android.os.RemoteException;

    public void notifyError(byte error) throws android.os.RemoteException;

    /**
     * notifyData and notifyDataChunk have the same shape; the stub reads the status byte from the
     * parcel before the array, so a sender must write them in that order.
     */
    public void notifyData(byte status, byte[] data) throws android.os.RemoteException;

    public void notifyDataChunk(byte status, byte[] data) throws android.os.RemoteException;

    public void notifyPresence(byte level) throws android.os.RemoteException;

    public void notifyVolume(byte level) throws android.os.RemoteException;

    public void notifyBattery(byte level) throws android.os.RemoteException;

    public void notifyStatusPair(byte status, byte event) throws android.os.RemoteException;

    public void notifyMode(byte mode) throws android.os.RemoteException;

    public void notifyDisconnected() throws android.os.RemoteException;

    public void notifyState(byte state) throws android.os.RemoteException;
}
