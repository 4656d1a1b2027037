/*
 * Runs the server end to end under Robolectric. startAllowedService builds the service and gives
 * it the licence-allowed message, and the constructor waits until the server listens, then
 * connects a simulated car kit. send and receive move serialized RsapMessages through the shadow
 * socket's streams. waitFor idles the main looper while polling, so handler messages get
 * processed. The static builders create the parameters for test messages.
 */
package com.dordadex.rsap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothServerSocket;

/** A car kit played through Robolectric's Bluetooth shadows, and the service it talks to. */
class CarKit {
	/** The device's listenUsingRfcommOn, which Robolectric does not serve. */
	@Implements(BluetoothAdapter.class)
	public static class RfcommShadow extends ShadowBluetoothAdapter {
		/**
		 * Volatile because the server thread sets these fields while the test thread polls them.
		 */
		static volatile BluetoothServerSocket serverSocket;
		static volatile int channel;
		@RealObject BluetoothAdapter adapter;

		@Implementation
		protected BluetoothServerSocket listenUsingRfcommOn(int ch) {
			channel = ch;
			// Records the returned shadow server socket, which is what tells a test that the
			// server is listening.
			return serverSocket = ShadowBluetoothServerSocket.newInstance(adapter, 1, true, true, ch);
		}
	}

	/**
	 * The address used to create the remote device the kit connects as.
	 */
	static final String ADDRESS = "00:11:22:33:44:55";

	/** Creates the service with the adapter on, and lets it in as an allowing licence answer would. */
	static BluetoothRSAPService startAllowedService() {
		// Cleared first so that the constructor waits for this test's server, not for a socket
		// left over from an earlier test.
		RfcommShadow.serverSocket = null;
		InstallerRegistry.getAppState().setState(0); // the shared state outlives each test's service
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		BluetoothRSAPService service = Robolectric.buildService(BluetoothRSAPService.class).create().get();
		// Message 2 is what KeyDeriver sends when the licence allows the service, so the real
		// check is skipped.
		new RsapServiceHandler(service).handleMessage(Message.obtain(null, 2));
		return service;
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after 15 seconds with an assertion failure.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Idling runs the tasks queued on the main looper; the short sleep gives background
			// threads time to progress.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	final BluetoothSocket socket;

	/** Waits for the server to listen, then connects to it. */
	CarKit() throws Exception {
		waitFor(() -> RfcommShadow.serverSocket != null);
		// deviceConnected makes the pending accept return a socket to the remote device at
		// ADDRESS.
		socket = shadowOf(RfcommShadow.serverSocket).deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS));
		// Tests use the kit only after the shared AppState has reached 4.
		waitFor(() -> InstallerRegistry.getAppState().getState() == 4);
	}

	void send(RsapMessage message) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		message.writeTo(bytes);
		// Bytes written to the input feeder are what the service reads from its socket.
		shadowOf(socket).getInputStreamFeeder().write(bytes.toByteArray());
		shadowOf(socket).getInputStreamFeeder().flush();
	}

	RsapMessage receive() throws Exception {
		InputStream in = shadowOf(socket).getOutputStreamSink();
		// Parsing starts once four bytes are available; readFrom then reads the rest from the
		// sink.
		waitFor(() -> in.available() >= 4);
		RsapMessage message = new RsapMessage();
		message.readFrom(in);
		return message;
	}

	RsapMessage request(RsapMessage message) throws Exception {
		send(message);
		// Takes the next message the service sends as the answer to this one.
		return receive();
	}

	/**
	 * Parameters are added in argument order.
	 */
	static RsapMessage message(int type, Element... items) {
		RsapMessage message = new RsapMessage();
		message.setType((byte) type);
		for (Element item : items)
			message.addItem(item);
		return message;
	}

	static ListField listField(int type, int value) {
		ListField field = new ListField((byte) type);
		field.setValue((byte) value);
		return field;
	}

	static IntField intField(int type, int value) {
		IntField field = new IntField((byte) type);
		// Values outside the short range are cut to 16 bits, so 0x10000 becomes 0.
		field.setValue((short) value);
		return field;
	}

	static DataElement data(int type, int... bytes) {
		DataElement element = new DataElement((byte) type);
		byte[] data = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			data[i] = (byte) bytes[i];
		element.setData(data);
		return element;
	}

	static byte value(RsapMessage message, int type) {
		// Throws if the parameter is missing or is not a ListField.
		return ((ListField) message.findItem((byte) type)).getValue();
	}
}
