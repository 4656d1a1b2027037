/*
 * Runs BluetoothRSAPService from end to end. Before each test a SimSide server listens on the
 * configured sim_port, and CarKit.startAllowedService starts the service with the RFCOMM socket
 * shadowed. A CarKit client then sends RSAP requests and reads the responses and indications.
 * Expected values come from SimSide's fixed card model, such as the ATR 3B 02 14 50 and card
 * reader status 0xD0 while powered, or 0x50 after power off. Further tests cover an ongoing call,
 * a state that is not ready, a graceful stop, and the wake lock and notification.
 */
package com.dordadex.rsap;

import static com.dordadex.rsap.CarKit.data;
import static com.dordadex.rsap.CarKit.intField;
import static com.dordadex.rsap.CarKit.listField;
import static com.dordadex.rsap.CarKit.message;
import static com.dordadex.rsap.CarKit.value;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.dordadex.BluetoothRSAP.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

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
	}

	@After
	public void stopSimSide() throws Exception {
		sim.close();
	}

	/** A car kit connects, and its requests reach the SIM side and come back. */
	@Test
	public void carKitReachesTheSimSideAndBack() throws Exception {
		service = CarKit.startAllowedService();
		CarKit kit = new CarKit();

		// Parameter 0x00 is the maximum message size, 300 here; the response carries its
		// connection status in parameter 0x01, and 0 means accepted.
		RsapMessage connectResp = kit.request(message(0x00, intField(0x00, 300)));
		assertEquals(0x01, connectResp.getType());
		assertEquals(0, value(connectResp, 0x01));

		// A READ BINARY (0xB0) at offset P1 P2 = 0x0002 with Le 3. SimSide.respond returns the
		// bytes offset+i, that is 2 3 4, followed by 90 00, and result 0 goes in parameter 0x02.
		RsapMessage apduResp = kit.request(message(0x05, data(0x04, 0xA0, 0xB0, 0x00, 0x02, 0x03)));
		assertEquals(0x06, apduResp.getType());
		assertEquals(0, value(apduResp, 0x02));
		assertArrayEquals(new byte[] { 2, 3, 4, (byte) 0x90, 0 }, ((DataElement) apduResp.findItem((byte) 0x05)).getData());

		// Once the car kit is connected, the foreground notification names its address.
		assertEquals("Connected to " + CarKit.ADDRESS, shadowOf(service).getLastForegroundNotification().tickerText.toString());
	}

	/** A CONNECT during a call is answered CONNECT_RESP "OK, ongoing call" (4). */
	@Test
	public void connectDuringACallReportsOngoingCall() throws Exception {
		service = CarKit.startAllowedService();
		// The call state is set to off-hook on the shadow TelephonyManager before the car kit
		// connects, so it is already in place when CONNECT is answered.
		shadowOf(service.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		CarKit kit = new CarKit();
		RsapMessage connectResp = kit.request(message(0x00, intField(0x00, 300)));
		assertEquals(0x01, connectResp.getType());
		assertEquals(4, value(connectResp, 0x01));
	}

	/** Each other request of the table reaches its relay and the SIM side's answer comes back as its response. */
	@Test
	public void eachRequestGetsItsResponse() throws Exception {
		service = CarKit.startAllowedService();
		CarKit kit = new CarKit();
		// The order matters because SimSide keeps the power state. The ATR arrives while powered
		// and power off succeeds. Status then reads 0x50 instead of 0xD0, and a second power off
		// gives result 3. Power on succeeds from off, reset succeeds while powered, and disconnect
		// is answered with 0x03.
		RsapMessage atr = kit.request(message(0x07));
		assertEquals(0x08, atr.getType());
		assertArrayEquals(new byte[] { 0x3B, 0x02, 0x14, 0x50 }, ((DataElement) atr.findItem((byte) 0x06)).getData());
		assertEquals(0x0A, kit.request(message(0x09)).getType());
		RsapMessage status = kit.request(message(0x0F));
		assertEquals(0x10, status.getType());
		assertEquals(0x50, value(status, 0x07));
		RsapMessage offAgain = kit.request(message(0x09));
		assertEquals(3, value(offAgain, 0x02));
		RsapMessage on = kit.request(message(0x0B));
		assertEquals(0x0C, on.getType());
		assertEquals(0, value(on, 0x02));
		RsapMessage reset = kit.request(message(0x0D));
		assertEquals(0x0E, reset.getType());
		assertEquals(0, value(reset, 0x02));
		assertEquals(0x03, kit.request(message(0x02)).getType());
	}

	/** Requests the server does not take are answered with ERROR_RESP. */
	@Test
	public void unknownAndUnsupportedRequestsGetErrorResponse() throws Exception {
		service = CarKit.startAllowedService();
		CarKit kit = new CarKit();
		// Type 0x13 with parameter 0x09 set to 1, the unknown type 0x30, and an APDU request 0x05
		// without its APDU parameter must all get ERROR_RESP 0x12.
		assertEquals(0x12, kit.request(message(0x13, listField(0x09, 1))).getType());
		assertEquals(0x12, kit.request(message(0x30)).getType());
		assertEquals(0x12, kit.request(message(0x05)).getType());
	}

	/** While the state is not ready the car kit is told of an error and gets no data. */
	@Test
	public void requestsWhileNotReadyAreRefused() throws Exception {
		service = CarKit.startAllowedService();
		CarKit kit = new CarKit();
		// Making the state unavailable pushes an unrequested frame 0x11, with 0 in parameter 0x08,
		// to the connected car kit; it is read here before any request.
		InstallerRegistry.getState().setAvailable(false);
		RsapMessage statusInd = kit.receive();
		assertEquals(0x11, statusInd.getType());
		assertEquals(0, value(statusInd, 0x08));

		// After that, CONNECT gets status 1, and an APDU sent in parameter 0x10 gets result 1 and
		// no response APDU parameter 0x05.
		assertEquals(1, value(kit.request(message(0x00, intField(0x00, 300))), 0x01));
		RsapMessage apduResp = kit.request(message(0x05, data(0x10, 0xA0, 0xA4, 0, 0, 2, 0x3F, 0)));
		assertEquals(1, value(apduResp, 0x02));
		assertNull(apduResp.findItem((byte) 0x05));
	}

	/** Stopping while connected indicates a graceful disconnect first; ReconnectTask stops later. */
	@Test
	public void stopWhileConnectedIsGraceful() throws Exception {
		service = CarKit.startAllowedService();
		CarKit kit = new CarKit();
		// Turning the service off while a car kit is connected first sends frame 0x04 with 0 in
		// parameter 0x03 and keeps serving; the server stops only after the main looper is
		// advanced by AppState.SCHEDULE_DELAY.
		PreferenceManager.getDefaultSharedPreferences(service).edit().putBoolean("enabled", false).commit();
		service.setEnabled(false);
		RsapMessage ind = kit.receive();
		assertEquals(0x04, ind.getType());
		assertEquals(0, value(ind, 0x03));
		assertTrue(service.isServing());

		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(AppState.SCHEDULE_DELAY));
		assertFalse(service.isServing());
	}

	/** The wake lock is held while a car kit is connected and the notification tells when it left. */
	@Test
	public void wakeLockAndNotificationFollowTheConnection() throws Exception {
		// Both preferences are written before the service starts, and the wake lock checked below
		// must be held while the car kit is connected.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("wakelock", true).putBoolean("foreground", true).commit();
		service = CarKit.startAllowedService();
		CarKit kit = new CarKit();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertNotSame(BluetoothServerService.getWakeLock(service), lock); // the service's own, not AcceptTask's
		assertTrue(lock.isHeld());

		// Closing the feeder ends the car kit socket's input stream, as a disconnect would. The
		// lock is released on another thread, so the test waits for it, and then notification id 1
		// must read Not connected.
		shadowOf(kit.socket).getInputStreamFeeder().close();
		CarKit.waitFor(() -> !lock.isHeld());
		assertEquals("Not connected", shadowOf(service.getSystemService(android.app.NotificationManager.class)).getNotification(1).tickerText.toString());
	}
}
