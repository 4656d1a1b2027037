/*
 * Runs a Bluetooth server loop on a background thread. It opens a server socket through the
 * service, retrying on failure, then accepts one client at a time, hands each socket to the
 * service and closes it once the service returns. Each phase is posted as a ConnectionState, and
 * onProgressUpdate turns it into a service callback on the main thread. stop() may be called from
 * another thread: it clears running and closes both sockets, which makes a blocked accept() throw
 * and ends the loop.
 */
package com.dordadex.rsap;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import java.io.IOException;

class AcceptTask extends AsyncTask<Void, ConnectionState , Void> {
	private static final String[] STRINGS = {
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode("")
	};

	final BluetoothServerService service;
	private BluetoothServerSocket serverSocket;
	private BluetoothSocket socket;
	boolean running = true;

	AcceptTask(BluetoothServerService service) {
		this.service = service;
	}

	// strings are kept masked in the class file and unmasked on class load
	private static String decode(String s) {
		// Each char is XORed with one of five keys chosen by its index mod 5, so running the
		// routine twice gives back the input.
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 111;
				break;
			case 1:
				key = 31;
				break;
			case 2:
				key = 92;
				break;
			case 3:
				key = 69;
				break;
			default:
				key = 67;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private BluetoothServerSocket createServerSocket() {
		serverSocket = null;
		// Up to five tries with a 3 s pause after each failure. The attempt index i (0 to 4)
		// travels with ERROR_CREATE_SOCKET and reaches service.onStateChange through the port
		// field. Returns null if every try fails, the task is stopped, or the pause is
		// interrupted.
		for (int i = 0; i < 5; i++) { // up to 5 attempts
			if (!running)
				break;
			try {
				serverSocket = service.createServerSocket(BluetoothServerService.getBluetoothAdapter(service));
				break;
			} catch (final IOException e) {
				Log.e(STRINGS[4], STRINGS[7], e);
				publishProgress(new ConnectionState(com.dordadex.rsap.Status.ERROR_CREATE_SOCKET, i));
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e1) {
					Log.e(STRINGS[4], STRINGS[8], e1);
					break;
				}
				if (Packet.debug) {
					break;
				}
			}
		}
		return serverSocket;
	}

	private void acquireWakeLock() {
		if (BluetoothServerService.isAutoRestart(service) && BluetoothServerService.getWakeLock(service) == null) {
			PowerManager pm = service.getSystemService(PowerManager.class);
			BluetoothServerService.setWakeLock(service, pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, STRINGS[0]));
			// Not reference counted, so the single release() in releaseWakeLock frees it however
			// often it was acquired.
			BluetoothServerService.getWakeLock(service).setReferenceCounted(false);
			BluetoothServerService.getWakeLock(service).acquire();
		}
	}

	private void releaseWakeLock() {
		if (BluetoothServerService.getWakeLock(service) != null) {
			BluetoothServerService.getWakeLock(service).release();
			BluetoothServerService.setWakeLock(service, null);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		publishProgress(new ConnectionState(com.dordadex.rsap.Status.INIT));

		service.isRetryEnabled();
		serverSocket = createServerSocket();
		// Without a socket the task ends without posting OFF; onPostExecute still runs and stops
		// the server.
		if (serverSocket == null) {
			return null;
		}

		while (running && BluetoothServerService.getBluetoothAdapter(service).isEnabled()) {
			try {
				publishProgress(new ConnectionState(com.dordadex.rsap.Status.ACCEPTING));

				// Blocks until a client connects; stop() closing serverSocket makes this throw
				// IOException.
				socket = serverSocket.accept();
			} catch (final IOException e) {
				// When running is false, the exception came from stop(), so it is reported as OFF
				// rather than ERROR_ACCEPT.
				if (running) {
					Log.e(STRINGS[4], STRINGS[3], e);
					publishProgress(new ConnectionState(com.dordadex.rsap.Status.ERROR_ACCEPT));
					if (!Packet.debug)
						return null;
				}
				publishProgress(new ConnectionState(com.dordadex.rsap.Status.OFF));
				return null;
			}

			acquireWakeLock();

			BluetoothDevice device = socket.getRemoteDevice();

			publishProgress(new ConnectionState(com.dordadex.rsap.Status.CONNECTED, socket));

			// The session runs inside this call; the loop reaches DISCONNECTED and the next
			// accept() only after it returns.
			service.onDeviceConnected(socket, device);

			publishProgress(new ConnectionState(com.dordadex.rsap.Status.DISCONNECTED));

			releaseWakeLock();

			try {
				if (socket != null)
					socket.close();
			} catch (IOException e) {
				Log.e(STRINGS[4], STRINGS[2], e);
			}
			socket = null;
			if (Packet.debug)
				break;
		}

		publishProgress(new ConnectionState(com.dordadex.rsap.Status.OFF));

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Keeps an older task that finishes after a newer one was registered from stopping the
		// newer server.
		if (BluetoothServerService.getServerTask(service) == this) {
			BluetoothServerService.setServerTask(service, null);
			service.stopServer();
		}
	}

	@Override
	protected void onProgressUpdate(ConnectionState... progress) {
		switch (progress[0].status) {
		// INIT falls through into OFF, so a start calls onSessionStop right after onSessionStart.
		case INIT:
			service.onSessionStart();
			// falls through
		case OFF:
			service.onSessionStop();
			if (!Packet.debug)
				break;
		case ERROR_CREATE_SOCKET:
			service.onStateChange(progress[0].port);
			if (!Packet.debug)
				break;
		case DISCONNECTED:
			service.onStopped();
			if (!Packet.debug)
				break;
		case ERROR_ACCEPT:
			service.onAccepted();
			if (!Packet.debug)
				break;
		case CONNECTED:
			service.onSocketConnected(progress[0].socket);
			if (!Packet.debug)
				break;
		case ACCEPTING:
			service.onReset();
			break;
		}
	}

	public void stop() {
		running = false; 

		// Closing serverSocket is what unblocks a pending accept(); running alone is only checked
		// between loop iterations.
		if (socket != null) {
			try {
				socket.close(); 
			} catch (IOException e) {
				Log.e(STRINGS[4], STRINGS[5], e);
			}
			socket = null;
		}
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				Log.e(STRINGS[4], STRINGS[6], e);
			}
			serverSocket = null;
		}
	}
}
