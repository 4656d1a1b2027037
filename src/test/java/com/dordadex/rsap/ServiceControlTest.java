/*
 * Checks the controls that start and stop the server: the enable checkbox, the mode list and the
 * restart entry of RSAPPreferenceActivity, the boot and Bluetooth state broadcasts, the licence
 * check, and MainActivity's trial and splash dialogs. Services are started through
 * CarKit.startAllowedService with the RFCOMM socket shadowed. Each effect is read from isServing,
 * from the server task, and from the dialogs and activities that Robolectric records.
 */
package com.dordadex.rsap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.dordadex.BluetoothRSAP.R;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CarKit.RfcommShadow.class)
public class ServiceControlTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Builds a new, fully set-up preference activity on each call.
	 */
	private RSAPPreferenceActivity preferences() {
		return Robolectric.buildActivity(RSAPPreferenceActivity.class).setup().get();
	}

	/** The enable checkbox stops the server and starts it again. */
	@Test
	public void enableCheckboxStopsAndStartsTheServer() {
		BluetoothRSAPService service = CarKit.startAllowedService();
		assertTrue(service.isServing());
		CheckBoxPreference enabled = (CheckBoxPreference) preferences().findPreference("enabled");

		// setChecked does not fire the click listener, so the listener is called by hand after
		// each change and must act on the value just set.
		enabled.setChecked(false);
		enabled.getOnPreferenceClickListener().onPreferenceClick(enabled);
		assertFalse(service.isServing());

		enabled.setChecked(true);
		enabled.getOnPreferenceClickListener().onPreferenceClick(enabled);
		assertTrue(service.isServing());
	}

	/** An unset choice reads as the first; the list's choice shows as its summary and its index reaches the SIM side. */
	@Test
	public void listChoiceReachesTheSimSide() throws Exception {
		// A plain ServerSocket is bound on sim_port before the service starts, so the service's
		// link lands here and its raw frames can be read.
		try (ServerSocket simSide = new ServerSocket(app.getResources().getInteger(R.integer.sim_port), 1, InetAddress.getLoopbackAddress())) {
			BluetoothRSAPService service = CarKit.startAllowedService();
			// With no stored choice the mode reads as 0, the first entry.
			assertEquals(0, BluetoothRSAPService.getState(service).readPreference());
			ListPreference mode = (ListPreference) preferences().findPreference("mode");
			// The change listener is called directly with the value "2", and the summary must show
			// the matching entry, "Mode 3".
			mode.getOnPreferenceChangeListener().onPreferenceChange(mode, "2");
			assertEquals("Mode 3", mode.getSummary().toString());

			try (Socket link = simSide.accept()) {
				DataInputStream in = new DataInputStream(link.getInputStream());
				int type;
				byte flag;
				// Frames use the layout type, flag, 16-bit length, payload. Payloads are skipped
				// until a frame of type -14 arrives; readByte returns that type signed, and the
				// frame's flag must carry the index 2. If the service never sends such a frame,
				// readByte throws EOFException once the link closes, or the read blocks.
				do {
					type = in.readByte();
					flag = in.readByte();
					in.readFully(new byte[in.readUnsignedShort()]);
				} while (type != -14);
				assertEquals(2, flag);
			}
		}
	}

	/** Restart stops the server and starts a new one while enabled. */
	@Test
	public void restartStartsANewServer() {
		BluetoothRSAPService service = CarKit.startAllowedService();
		// Restart must replace the AcceptTask with a new one; even with enabled stored as false, a
		// restart still leaves the server running.
		AcceptTask before = BluetoothServerService.getServerTask(service);
		Preference restart = preferences().findPreference("restart");
		restart.getOnPreferenceClickListener().onPreferenceClick(restart);
		assertNotNull(BluetoothServerService.getServerTask(service));
		assertNotSame(before, BluetoothServerService.getServerTask(service));

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enabled", false).commit();
		restart.getOnPreferenceClickListener().onPreferenceClick(restart);
		assertTrue(service.isServing());
	}

	/** A boot broadcast starts the service; the adapter turning off stops its server. */
	@Test
	public void broadcastsStartTheServiceAndStopTheServer() {
		// Idling the main looper delivers the broadcast, and the service start it causes is
		// recorded.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BluetoothRSAPService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		BluetoothRSAPService service = CarKit.startAllowedService();
		// Once delivered, a broadcast carrying BluetoothAdapter.STATE_TURNING_OFF must stop the
		// server.
		app.sendBroadcast(new Intent("").putExtra("", BluetoothAdapter.STATE_TURNING_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(service.isServing());
	}

	/** The refusing licence leaves the server stopped and shows the trial dialog, whose OK opens the store. */
	@Test
	public void refusedLicenceStopsTheServerAndShowsTheTrialDialog() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		BluetoothRSAPService service = CarKit.startAllowedService();
		// update starts the licence check, which this test expects to be refused;
		// LicenceServer.isLicensed always returns false. Idling delivers the result, after which
		// the state is not ready, the server is stopped, the session is invalid and the trial
		// dialog is shown.
		BluetoothRSAPService.getSession(service).update();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(InstallerRegistry.getState().isReady());
		assertFalse(service.isServing());
		assertFalse(BluetoothRSAPService.getSession(service).isValid());
		AlertDialog trial = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.dlg_trial_title), shadowOf(trial).getTitle().toString());
		// The dialog's OK must open the store page for this package through a market: URI.
		trial.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
	}

	/** The splash dialog shows until its OK, which starts the service. */
	@Test
	public void splashDialogShowsUntilItsOk() {
		Robolectric.buildActivity(MainActivity.class).setup();
		AlertDialog splash = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.dlg_splash_title), shadowOf(splash).getTitle().toString());
		// setup already starts the service, so the record is cleared first; a service seen
		// afterwards must come from the OK click.
		shadowOf(app).clearStartedServices();
		splash.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(shadowOf(app).getNextStartedService());

		// ShadowAlertDialog.reset clears the latest dialog, so null after a second launch proves
		// that no splash is shown once it has been acknowledged.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}
}
