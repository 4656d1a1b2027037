/*
 * Checks that Binder calls on the two plugin interfaces become RSAP frames. The call helper packs
 * each transaction into a Parcel holding the interface token and the arguments, which is then
 * passed to transact. The RsapManager under test hands every frame it emits to frames::add, so the
 * list holds them in the order they were emitted. ControlCallbacks answers the car kit directly
 * for response calls, while ProxyControl's request calls travel through RsapClient to a SimSide
 * server, and their answers arrive later.
 */
package com.dordadex.rsap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.dordadex.BluetoothRSAP.R;
import com.dordadex.plugins.RSAPRequestStub;
import com.dordadex.plugins.RSAPResponseStub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sim.SimSide;

@RunWith(RobolectricTestRunner.class)
public class PluginStubTest {
	/**
	 * Synchronized because, in the request test, answers from the SIM side may be added while the
	 * test thread reads the list.
	 */
	private final List<RsapMessage> frames = Collections.synchronizedList(new ArrayList<RsapMessage>());
	private final RsapManager manager = new RsapManager(frames::add);

	/**
	 * Writes the token first so the receiving stub finds its descriptor, then each argument: a
	 * byte[] through writeByteArray, anything else cast to Byte, so any other type throws
	 * ClassCastException. Rewinding to position 0 lets the stub read from the start.
	 */
	private static Parcel call(String descriptor, Object... args) {
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken(descriptor);
		for (Object arg : args) {
			if (arg instanceof byte[])
				data.writeByteArray((byte[]) arg);
			else
				data.writeByte((Byte) arg);
		}
		data.setDataPosition(0);
		return data;
	}

	/** The response stub's transactions 1..12 reach ControlCallbacks, which answers the car kit. */
	@Test
	public void responseTransactionsReachTheCarKit() throws Exception {
		InstallerRegistry.getState().setAvailable(true);
		RSAPResponseStub stub = new ControlCallbacks(manager);
		String d = stub.getInterfaceDescriptor();
		// Each row is a transaction code followed by its arguments; row 4, for example, sends byte
		// 0 and the response APDU 90 00.
		Object[][] calls = {
				{ 1, (byte) 0 }, { 2 }, { 3, (byte) 0 }, { 4, (byte) 0, new byte[] { (byte) 0x90, 0 } }, { 5, (byte) 0, new byte[] { 0x3B } },
				{ 6, (byte) 0 }, { 7, (byte) 0 }, { 8, (byte) 0 }, { 9, (byte) 0, (byte) 0xD0 }, { 10, (byte) 1 }, { 11 }, { 12, (byte) 0 } };
		int[] responses = { 0x01, 0x03, 0x04, 0x06, 0x08, 0x0A, 0x0C, 0x0E, 0x10, 0x11, 0x12, 0x14 };
		for (int i = 0; i < calls.length; i++) {
			Object[] args = new Object[calls[i].length - 1];
			System.arraycopy(calls[i], 1, args, 0, args.length);
			assertTrue(stub.transact((Integer) calls[i][0], call(d, args), Parcel.obtain(), 0));
			// Frames are matched to calls by index, so each call must add exactly one frame, and
			// frame i is the answer to call i.
			assertEquals(responses[i], frames.get(i).getType());
		}
		// The ninth call, code 9, passed 0xD0, which must come back in parameter 0x07 of its
		// frame.
		assertEquals((byte) 0xD0, CarKit.value(frames.get(8), 0x07));
	}

	/** The request stub's transactions 1..9 go through ProxyControl and RsapClient to the SIM side, whose answers reach the car kit. */
	@Test
	public void requestTransactionsReachTheSimSideAndBack() throws Exception {
		SimSide sim = new SimSide(RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.sim_port));
		new Thread(sim).start();
		InstallerRegistry.getState().setAvailable(true);
		manager.initialize(RuntimeEnvironment.getApplication());
		RSAPRequestStub stub = new ProxyControl(manager);
		String d = stub.getInterfaceDescriptor();
		int[] responses = { 0x01, 0x03, 0x06, 0x08, 0x0A, 0x0C, 0x0E, 0x10, 0x14 };
		for (int code = 1; code <= 9; code++) {
			// Code 3 carries a SELECT command (instruction 0xA4), code 9 carries one zero byte,
			// and the other codes carry no arguments.
			Parcel data = code == 3 ? call(d, (Object) new byte[] { 0, (byte) 0xA4, 0, 0 }) : code == 9 ? call(d, (byte) 0) : call(d);
			assertTrue(stub.transact(code, data, Parcel.obtain(), 0));
			int answers = code;
			// Answers come back from the link asynchronously, so the loop waits until the code-th
			// frame is there; answers copies the loop counter because the lambda needs an
			// effectively final value.
			CarKit.waitFor(() -> frames.size() == answers);
			assertEquals(responses[code - 1], frames.get(code - 1).getType());
		}
		// The third frame answers the SELECT, and SimSide.respond gives 90 00 for it.
		assertArrayEquals(new byte[] { (byte) 0x90, 0 }, ((DataElement) frames.get(2).findItem((byte) 0x05)).getData());
		sim.close();
	}
}
