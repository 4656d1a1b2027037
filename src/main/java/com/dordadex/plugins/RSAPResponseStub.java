/*
 * Receives binder transactions for the response interface and maps codes 1 to 12, in declaration
 * order, onto the IRSAPResponse notifications, which subclasses implement. Each case first checks
 * the interface token, then reads its arguments from the parcel in a fixed order and makes the
 * call without writing a reply. The public static callCount is the one piece of state shared with
 * RSAPRequestStub and RSAPSession: the request stub writes it and the session reads it.
 */
package com.dordadex.plugins;

public abstract class RSAPResponseStub extends android.os.Binder implements IRSAPResponse {
    /**
     * Static and unsynchronised, so every stub instance in the process sees and changes one value;
     * RSAPRequestStub increments it only for unmatched codes while Counter.value is non-zero.
     */
    public static int callCount;
    /**
     * Uses a different key set from RSAPRequestStub, so the two stubs hold separate descriptors
     * and a parcel built for one fails enforceInterface on the other.
     */
    private static final String DESCRIPTOR = decode("");

    // The descriptor is stored XOR-encoded with a five-value rolling key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        if (chars.length > 0)
        do {
            int key;
            // Same position-based scheme as the request stub but with its own five keys; position
            // 4 gives 4 % 5 = 4 and falls to the default key 20.
            switch (i % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public RSAPResponseStub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
        // INTERFACE_TRANSACTION lets a client ask which interface this binder serves; the answer
        // is the decoded descriptor.
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case 1:
                // Every case repeats this check before reading anything, because the token sits at
                // the front of the parcel and must be consumed before the arguments.
                data.enforceInterface(DESCRIPTOR);
                byte _arg0;
                _arg0 = data.readByte();
                this.notifyStatus(_arg0);
                return true;
            case 2:
                data.enforceInterface(DESCRIPTOR);
                this.notifyConnected();
                return true;
            case 3:
                data.enforceInterface(DESCRIPTOR);
                byte _arg01;
                _arg01 = data.readByte();
                this.notifyError(_arg01);
                return true;
            case 4:
                data.enforceInterface(DESCRIPTOR);
                byte _arg02;
                _arg02 = data.readByte();
                byte[] _arg1;
                // createByteArray reads a length and then that many bytes, so the status byte has
                // to be read first to keep the parcel position aligned with how the sender wrote
                // it.
                _arg1 = data.createByteArray();
                this.notifyData(_arg02, _arg1);
                return true;
            case 5:
                data.enforceInterface(DESCRIPTOR);
                byte _arg03;
                _arg03 = data.readByte();
                byte[] _arg12;
                _arg12 = data.createByteArray();
                this.notifyDataChunk(_arg03, _arg12);
                return true;
            case 6:
                data.enforceInterface(DESCRIPTOR);
                byte _arg04;
                _arg04 = data.readByte();
                this.notifyPresence(_arg04);
                return true;
            case 7:
                data.enforceInterface(DESCRIPTOR);
                byte _arg05;
                _arg05 = data.readByte();
                this.notifyVolume(_arg05);
                return true;
            case 8:
                data.enforceInterface(DESCRIPTOR);
                byte _arg06;
                _arg06 = data.readByte();
                this.notifyBattery(_arg06);
                return true;
            case 9:
                data.enforceInterface(DESCRIPTOR);
                byte _arg07;
                _arg07 = data.readByte();
                byte _arg13;
                // Two single bytes in a row: the first becomes status and the second event,
                // matching the order of notifyStatusPair's parameters.
                _arg13 = data.readByte();
                this.notifyStatusPair(_arg07, _arg13);
                return true;
            case 10:
                data.enforceInterface(DESCRIPTOR);
                byte _arg08;
                _arg08 = data.readByte();
                this.notifyMode(_arg08);
                return true;
            case 11:
                data.enforceInterface(DESCRIPTOR);
                this.notifyDisconnected();
                return true;
            case 12:
                data.enforceInterface(DESCRIPTOR);
                byte _arg09;
                _arg09 = data.readByte();
                this.notifyState(_arg09);
                return true;
        }
        // Codes above 12 or below 1, other than INTERFACE_TRANSACTION, are left to Binder's
        // default handling, whose boolean result is returned to the caller.
        return super.onTransact(code, data, reply, flags);
    }
}
