package com.dordadex.rsap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.dordadex.plugins.RSAPRequestStub;
import com.dordadex.plugins.RSAPResponseStub;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginStubTest {
	private final List<RsapMessage> frames = new ArrayList<>();
	private final RsapManager manager = new RsapManager(frames::add);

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

	/** Job 8: the response stub's transactions 1..12 reach ControlCallbacks, which answers the car kit. */
	@Test
	public void responseTransactionsReachTheCarKit() throws Exception {
		InstallerRegistry.getState().setAvailable(true);
		RSAPResponseStub stub = new ControlCallbacks(manager);
		String d = stub.getInterfaceDescriptor();
		Object[][] calls = {
				{ 1, (byte) 0 }, { 2 }, { 3, (byte) 0 }, { 4, (byte) 0, new byte[] { (byte) 0x90, 0 } }, { 5, (byte) 0, new byte[] { 0x3B } },
				{ 6, (byte) 0 }, { 7, (byte) 0 }, { 8, (byte) 0 }, { 9, (byte) 0, (byte) 0xD0 }, { 10, (byte) 1 }, { 11 }, { 12, (byte) 0 } };
		int[] responses = { 0x01, 0x03, 0x04, 0x06, 0x08, 0x0A, 0x0C, 0x0E, 0x10, 0x11, 0x12, 0x14 };
		for (int i = 0; i < calls.length; i++) {
			Object[] args = new Object[calls[i].length - 1];
			System.arraycopy(calls[i], 1, args, 0, args.length);
			assertTrue(stub.transact((Integer) calls[i][0], call(d, args), Parcel.obtain(), 0));
			assertEquals(responses[i], frames.get(i).getType());
		}
		assertEquals((byte) 0xD0, CarKit.value(frames.get(8), 0x07));
	}

	/** The request stub's transactions 1..9 reach IRSAPRequest's methods. */
	@Test
	public void requestTransactionsReachTheirMethods() throws Exception {
		List<String> called = new ArrayList<>();
		RSAPRequestStub stub = new RSAPRequestStub() {
			public void connect() { called.add("connect"); }
			public void reset() { called.add("reset"); }
			public void sendData(byte[] data) { called.add("sendData" + data.length); }
			public void queryCard() { called.add("queryCard"); }
			public void powerOff() { called.add("powerOff"); }
			public void powerOn() { called.add("powerOn"); }
			public void setProtocol() { called.add("setProtocol"); }
			public void queryStatus() { called.add("queryStatus"); }
			public void sendByte(byte value) { called.add("sendByte" + value); }
		};
		String d = stub.getInterfaceDescriptor();
		for (int code = 1; code <= 9; code++) {
			Parcel data = code == 3 ? call(d, (Object) new byte[] { 1, 2 }) : code == 9 ? call(d, (byte) 7) : call(d);
			assertTrue(stub.transact(code, data, Parcel.obtain(), 0));
		}
		assertEquals(List.of("connect", "reset", "sendData2", "queryCard", "powerOff", "powerOn", "setProtocol", "queryStatus", "sendByte7"), called);
	}
}
