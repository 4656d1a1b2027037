package com.dordadex.rsap;

import static com.dordadex.rsap.CarKit.data;
import static com.dordadex.rsap.CarKit.listField;
import static com.dordadex.rsap.CarKit.message;
import static com.dordadex.rsap.CarKit.value;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.dordadex.BluetoothRSAP.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import sim.SimSide;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CarKit.RfcommShadow.class)
public class RsapServerTest {
	private SimSide sim;
	private BluetoothRSAPService service;

	@Before
	public void startSimSide() throws Exception {
		sim = new SimSide(RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.sim_port));
		new Thread(sim).start();
		service = CarKit.startAllowedService();
	}

	@After
	public void stopSimSide() throws Exception {
		sim.close();
	}

	/** Job 7: a car kit connects, and its requests reach the SIM side and come back. */
	@Test
	public void carKitReachesTheSimSideAndBack() throws Exception {
		CarKit kit = new CarKit();
		IntField maxMsgSize = new IntField((byte) 0x00);
		maxMsgSize.setValue((short) 300);

		RsapMessage connectResp = kit.request(message(0x00, maxMsgSize));
		assertEquals(0x01, connectResp.getType());
		assertEquals(0, value(connectResp, 0x01));

		RsapMessage apduResp = kit.request(message(0x05, data(0x04, 0xA0, 0xB0, 0x00, 0x02, 0x03)));
		assertEquals(0x06, apduResp.getType());
		assertEquals(0, value(apduResp, 0x02));
		assertArrayEquals(new byte[] { 2, 3, 4, (byte) 0x90, 0 }, ((DataElement) apduResp.findItem((byte) 0x05)).getData());

		assertEquals("Connected to " + CarKit.ADDRESS, shadowOf(service).getLastForegroundNotification().tickerText.toString());
	}
}
