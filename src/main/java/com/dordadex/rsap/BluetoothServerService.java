package com.dordadex.rsap;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import java.io.IOException;

/**
 * Generic bluetooth service.
 */
public abstract class BluetoothServerService extends Service {

    private final static String[] strings;
    
    /**
     * Store the startId of the last onStartCommand() operation. 
     * 
     * Use it to stop the service.
     */
    private int startId;
    
    static BluetoothAdapter getBluetoothAdapter(BluetoothServerService s) {
    	return s.bluetoothAdapter;
    }
	    
    static PowerManager.WakeLock setWakeLock(BluetoothServerService s, PowerManager.WakeLock value) {
    	return s.wakeLock = value;
    }

    static AcceptTask setServerTask(BluetoothServerService s, AcceptTask value) {
    	return s.serverTask = value;
    }

    /**
     * Start an intent that should have been handled to configure and start this service.
     * 
     * Just fire and forget.
     * 
     * @param context Calling activity of this helper.
     * @param c Service class to start.
     */
    protected static void launch(Context context, final Class<?> c) {
		context.startService(new Intent(context, c)
			.putExtra(strings[4], strings[3])
			.putExtra(strings[5], true));
    }
    
    /**
     * Process a start intent: stops a running server when requested and
     * starts one when the adapter is on and no server is running yet.
     * 
     * @param intent Whatever intent we got here
     */
	private void handleIntent(Intent intent) { 
		// Switch startup according to the requested action
		String extra = intent.getStringExtra(strings[4]);
		boolean defaultValue = intent.getBooleanExtra(strings[5], false);
		
		if ((extra != null) && extra.equals(strings[3])) {
			if (!defaultValue) {
				if (!isServing()) {
					return;
				}
				stopServer();
				if (!Packet.debug) {
					return;
				}
			} 

			if (isAdapterOn() && !isServing()) {
				startServer();
			}
		}
	}

    
    /* 
     *
     * Service state management methods
     * 
     */
    
    BroadcastReceiver receiver  = new ServiceStateReceiver(this);
    
    private boolean autoRestart = true;     
    
    private PowerManager.WakeLock wakeLock = null;

    static boolean isAutoRestart(BluetoothServerService s) { return s.autoRestart; }
    
    static PowerManager.WakeLock getWakeLock(BluetoothServerService s) { return s.wakeLock; }

	static AcceptTask getServerTask(BluetoothServerService s) {
		return s.serverTask;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
    /**
     * Start the server if the adapter is on and register the receiver.
     */
    @Override
	public void onCreate() {
        super.onCreate();

		// Enable local connections
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null) {
            if (isAdapterOn())
            {
            	startServer();
            }
		}
		registerReceiver(receiver, new IntentFilter(strings[2]));
    }

    /**
     * Stop the server and unregister the receiver.
     */
    @Override
	public void onDestroy() {
        super.onDestroy();
        if (isServing()) stopServer();
		unregisterReceiver(receiver);
    }

    /**
     * Start up the service.
     */
    @Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
    	// preserve the startId to shut us down later on 
		this.startId = startId;
		
		if (bluetoothAdapter == null) {
    		Log.e(strings[1], strings[0]);
    		if (!isServing()) {
    			return START_STICKY;
    		}
    		stopServer();
    		if (!Packet.debug) {
    			return START_STICKY;
    		}
    	}
		
    	if (intent != null) {
			handleIntent(intent);
		}
    	
    	// restart if the system kills us 
    	return START_STICKY;
    }

    
	/*
	 * 
	 *   Background process handling
	 * 
	 */

	
	/**
	 * Default Bluetooth system adapter.
	 */
	private BluetoothAdapter bluetoothAdapter;


	/**
	 * Notification that the Bluetooth adapter state has changed to the given state.
	 * Stops the server when the adapter is turning off.
	 * 
	 * @param state Any of the Bluetooth state values
	 */
	protected void onAdapterStateChanged(int state) {
		switch (state) {
		case BluetoothAdapter.STATE_TURNING_OFF:
			if (isServing()) stopServer();
			break;
		default:
			break;
		}
	}

	/**
	 * Check whether the Bluetooth Adapter is on.
	 * 
	 * @return {@code true} if the adapter state is ON
	 */
	protected boolean isAdapterOn() {
        return (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON);
	}

	protected void onSessionStart() {}
	
	protected void onSessionStop() {}
	
	protected void onAccepted() {}
	
	protected void onStopped() {}
	
	protected void onReset() {}

	private AcceptTask serverTask;
	
	protected boolean isServing() {
		return serverTask != null;
	}

	/**
	 * Start up a scheduled server if we have not yet done. Will launch an AcceptTask
	 * on the thread pool executor.
	 */
	protected void startServer() {
		if (serverTask == null) {
            serverTask = new AcceptTask(this);
            serverTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	/**
	 * Close down the current server task and stop the service.
	 */
	protected void stopServer() {
		if (serverTask != null) {        	
	        serverTask.stop(); 
            serverTask = null;
		}
	    if (stopSelfResult(startId)) {}
	}

	/**
	 * Called when a connection from a client is accepted.
	 */
    protected abstract void onDeviceConnected(BluetoothSocket socket, BluetoothDevice device);

	protected boolean isRetryEnabled() {
		return true;
	}

	/**
	 * This method should be overwritten by handlers interested in the state of
	 * transfers through the raw socket.
	 * 
	 * @param status An integer status indicator. 
	 */
	protected void onStateChange(int status) {}
	
	/**
	 * This method should be overwritten by handlers interested in the socket
	 * that has been opened with the remote client to cope with streams.
	 * 
	 * @param socket Socket (stream) used for data transfers. 
	 */
	protected void onSocketConnected(BluetoothSocket socket) {
	}
	
	protected abstract BluetoothServerSocket createServerSocket(BluetoothAdapter adapter) throws IOException;


	static {
		String[] encoded = { "", "", "", "", "", "" };
		strings = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			int i = 0;
			if ((chars.length == 1) || chars.length > i) {
				do {
					chars[i] ^= (i % 5) != 0 
							? ((i % 5) != 1
									? ((i % 5) != 2
											? ((i % 5) != 3 ? 16 : 24) : 85)
									: 37)
							: 91;
					i++;
				} while (chars.length > i);
			}
			strings[n] = new String(chars).intern();
		}
	}
}
