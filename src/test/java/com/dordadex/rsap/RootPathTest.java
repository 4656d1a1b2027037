/*
 * Checks the root path that finds and keeps the RFCOMM channel. Session looks the channel up
 * through shell commands and caches it in the default shared preferences, ServerChannel listens on
 * it, and CarKit.RfcommShadow records the channel and the server socket that listening asked for.
 * A last test runs one shell command through SyncResultHandler and checks its exit code and
 * output.
 */
package com.dordadex.rsap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CarKit.RfcommShadow.class)
public class RootPathTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The server socket: ServerChannel listens on the channel that Session found through the shell. */
	@Test
	public void serverListensOnTheChannelSessionFound() throws Exception {
		CarKit.startAllowedService();
		// The service finds the channel and listens on another thread, so the test waits for the
		// shadow's server socket to appear.
		CarKit.waitFor(() -> CarKit.RfcommShadow.serverSocket != null);
		int found = new Session(app).loadCachedValue();
		assertTrue(found > 0);
		assertEquals(found, CarKit.RfcommShadow.channel);
	}

	/** A cached channel is used as it is; released, it is found again. */
	@Test
	public void cachedChannelIsUsedUntilReleased() throws Exception {
		// commit() writes synchronously, so the Session built next reads 29 at once.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(Session.KEY_CHANNEL, 29).commit();
		Session session = new Session(app);
		new ServerChannel(session).listen(android.bluetooth.BluetoothAdapter.getDefaultAdapter());
		assertEquals(29, CarKit.RfcommShadow.channel);

		session.release();
		// After release the cache reads -1, and applyState must look the channel up again and
		// store a positive one.
		assertEquals(-1, session.loadCachedValue());
		session.applyState();
		assertTrue(session.loadCachedValue() > 0);
	}

	/** A command's exit code and output come back to the waiting handler. */
	@Test
	public void failingCommandReportsItsExitCode() throws Exception {
		SyncResultHandler failing = new SyncResultHandler(9, "echo no such record; exit 3");
		failing.execute();
		// awaitExitCode blocks until the shell reports; the handler's text is the output collected
		// line by line, each line ending in a newline.
		assertEquals(3, failing.awaitExitCode());
		assertEquals("no such record\n", failing.toString());
	}
}
