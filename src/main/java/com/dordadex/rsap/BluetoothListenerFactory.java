package com.dordadex.rsap;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.content.ComponentName;
import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class BluetoothListenerFactory implements ServerSocketFactory {
    private static final String[] labels;
    private static final UUID serviceUuid;
    private static final String[] serviceNames;
    private Context context;

    static {
        labels = new String[]{decode(""), decode("")};
        serviceUuid = UUID.fromString(decode(""));
        serviceNames = new String[]{decode(""), decode("")};
    }

    // Reverses the per-character XOR applied to the embedded strings.
    private static String decode(String str) {
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 118;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        return new String(chars).intern();
    }

    BluetoothListenerFactory(Context context) {
        this.context = context;
    }

    @Override
    public BluetoothServerSocket listen(BluetoothAdapter adapter) throws IOException {
        ComponentName runningService = ServiceUtil.findRunningService(this.context, serviceNames);
        if (runningService != null) {
            ServiceUtil.stopServiceByName(this.context, runningService);
        }
        return adapter.listenUsingRfcommWithServiceRecord(labels[0], serviceUuid);
    }

    @Override
    public String toString() {
        return labels[1];
    }

}
