/*
 * Receives binder transactions for the request interface and turns each numbered code into a call
 * on the matching abstract IRSAPRequest method, reading at most one argument from the parcel.
 * Codes it does not match go to Binder's default handling, after which a counter shared with
 * RSAPResponseStub may be bumped. Subclasses supply the request methods themselves.
 */
package com.dordadex.plugins;

import android.os.RemoteException;

import unnamed.Counter;

public abstract class RSAPRequestStub extends android.os.Binder implements IRSAPRequest {
    /**
     * Decoded once during class initialisation; the constructor and every transaction check use
     * this same interned value.
     */
    private static final String DESCRIPTOR = decode("");

    // The descriptor is stored XOR-encoded with a five-value rolling key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        if (chars.length > 0)
        do {
            int key;
            // The key depends only on the position modulo 5, so position 7 gives 7 % 5 = 2 and
            // uses 25; applying the same pass twice gives back the input.
            switch (i % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 73;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public RSAPRequestStub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
        // Snapshot taken before dispatch; only codes that fall out of the switch reach the update
        // below, so handled codes never change the shared count.
        int count = RSAPResponseStub.callCount;
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case 1:
                // enforceInterface compares the caller's interface token with DESCRIPTOR and
                // throws SecurityException on a mismatch, so no request method runs for a parcel
                // addressed to another interface; none of these cases writes reply data.
                data.enforceInterface(DESCRIPTOR);
                this.connect();
                return true;
            case 2:
                data.enforceInterface(DESCRIPTOR);
                this.reset();
                return true;
            case 3:
                data.enforceInterface(DESCRIPTOR);
                byte[] _arg0;
                _arg0 = data.createByteArray();
                this.sendData(_arg0);
                return true;
            case 4:
                data.enforceInterface(DESCRIPTOR);
                this.queryCard();
                return true;
            case 5:
                data.enforceInterface(DESCRIPTOR);
                this.powerOff();
                return true;
            case 6:
                data.enforceInterface(DESCRIPTOR);
                this.powerOn();
                return true;
            case 7:
                data.enforceInterface(DESCRIPTOR);
                this.setProtocol();
                return true;
            case 8:
                data.enforceInterface(DESCRIPTOR);
                this.queryStatus();
                return true;
            case 9:
                data.enforceInterface(DESCRIPTOR);
                byte _arg01;
                _arg01 = data.readByte();
                this.sendByte(_arg01);
                return true;
        }
        boolean handled = super.onTransact(code, data, reply, flags);
        // The increment depends on Counter.value, which RSAPSession's constructor raises once
        // callCount is non-zero, so the two counters feed each other.
        if (Counter.value != 0) {
            count++;
            RSAPResponseStub.callCount = count;
        }
        return handled;
    }
}
