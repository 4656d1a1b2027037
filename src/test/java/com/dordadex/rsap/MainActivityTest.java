/*
 * Drives MainActivity under Robolectric and checks what the user sees. Launched through the
 * launcher intent, it shows its title, the status text, the install panel's two buttons and a
 * two-item options menu, and it starts BluetoothRSAPService. The panel tests feed it installer
 * status in two ways: a SimSide server on the configured sim_port answers the helper's status
 * query, or a status code is dispatched straight into InstallerRegistry's client factory. The text
 * and the button visibility follow each code. The last tests click the menu items and check what
 * they open, and check that the activity finishes when Bluetooth is unsupported.
 */
package com.dordadex.rsap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;



import com.dordadex.BluetoothRSAP.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import sim.SimSide;

/**
 * Native graphics mode lets root.draw render real pixels into the bitmap written as
 * main-screen.png; in the legacy mode the drawing would be empty.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	/** The launcher starts as Android would; prints its screen and writes target/main-screen.png. */
	@Test
	public void launcherStartsWithTitlePanelAndMenu() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The launch intent comes from the manifest, so checking its component proves MainActivity
		// is the declared launcher entry.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		// setup() runs the full start-up sequence (create, start, post-create, resume, visible)
		// with this intent.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		MainActivity activity = controller.get();

		assertEquals("SIM Access Trial1.0", activity.getTitle().toString());
		assertNotNull(activity.findViewById(R.id.textSocketState));
		// Robolectric only records the started service, so it is built and started by hand with
		// flags 0 and start id 1; otherwise none of the service's code would run.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(BluetoothRSAPService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(BluetoothRSAPService.class, service).create().startCommand(0, 1);
		// Blocks until the helper's state has moved off 0, so the status text printed below is
		// read after that change and not at the starting value.
		CarKit.waitFor(() -> InstallerRegistry.getHelper().getState() != 0);

		// A RoboMenu is filled the way the framework would fill the options menu; the activity
		// must return true and add exactly two items, the preferences and info entries that
		// menuOpensPreferencesAndInfo clicks.
		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals(2, menu.size());

		System.out.println("title: " + activity.getTitle());
		System.out.println("text: " + ((TextView) activity.findViewById(R.id.textSocketState)).getText());
		// Any visibility other than VISIBLE, whether INVISIBLE or GONE, is printed as hidden.
		for (int id : new int[] { R.id.buttonGetInstaller, R.id.buttonRunInstaller }) {
			Button b = activity.findViewById(id);
			System.out.println("button: " + b.getText() + (b.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		}
		for (int i = 0; i < menu.size(); i++)
			System.out.println("menu: " + menu.getItem(i).getTitle());

		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// Measure and layout at exactly 480 by 800 must come before draw; without them the decor
		// view keeps zero size and draws nothing.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new Canvas(bitmap));
		// The target folder must already exist, as it does after a Maven build; otherwise
		// FileOutputStream throws and the test fails after all its checks have passed.
		try (FileOutputStream out = new FileOutputStream(new File("target", "main-screen.png"))) {
			// PNG is lossless, so the quality value 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Finds the install panel as the root view of the fragment with id installFragment; a missing
	 * fragment gives a NullPointerException rather than a failed assertion.
	 */
	private static View panel(MainActivity activity) {
		return activity.getFragmentManager().findFragmentById(R.id.installFragment).getView();
	}

	/**
	 * True only for VISIBLE, so INVISIBLE and GONE both count as not shown.
	 */
	private static boolean shown(MainActivity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The panel tells that the SIM side is not there, and hides once its link answers fine. */
	@Test
	public void panelFollowsTheLinkToTheSimSide() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The service is only created, not started, and with no SimSide listening yet the helper
		// settles at state -1, which the text below must show as not installed.
		Robolectric.buildService(BluetoothRSAPService.class).create();
		CarKit.waitFor(() -> InstallerRegistry.getHelper().getState() == -1);
		String text = ((TextView) activity.findViewById(R.id.textSocketState)).getText().toString();
		assertTrue(text, text.endsWith(activity.getString(R.string.text_not_installed)));
		assertTrue(shown(activity, R.id.buttonGetInstaller));
		assertFalse(shown(activity, R.id.buttonRunInstaller));

		// The SIM side listens on the same resource port the app reads, so the helper's link
		// reaches it. SimSide answers a link frame of type -15 with 0, fine, when the request's
		// flag is 1, and with 1, not compatible, otherwise.
		SimSide sim = new SimSide(activity.getResources().getInteger(R.integer.sim_port));
		new Thread(sim).start();
		try {
			InstallerRegistry.getAppState().getHelper(activity).sendQueryStatus();
			CarKit.waitFor(() -> panel(activity).getVisibility() == View.GONE);
		} finally {
			// Closing in finally frees the fixed port and ends the link even when the wait fails,
			// so later tests can bind the port again.
			sim.close();
		}
	}

	/** The panel offers the installer's run button for a backend that is not compatible, and hides both once fine. */
	@Test
	public void panelButtonsFollowTheInstallerStatus() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Dispatching a status code needs no link. Code 1 must give the not-compatible text with
		// only the run button shown, and code 0 must hide the whole panel and the run button with
		// it.
		InstallerRegistry.getClientFactory().dispatch(1);
		assertTrue(((TextView) activity.findViewById(R.id.textSocketState)).getText().toString().endsWith(activity.getString(R.string.text_not_compatible)));
		assertFalse(shown(activity, R.id.buttonGetInstaller));
		assertTrue(shown(activity, R.id.buttonRunInstaller));

		InstallerRegistry.getClientFactory().dispatch(0);
		assertEquals(View.GONE, panel(activity).getVisibility());
		assertFalse(shown(activity, R.id.buttonRunInstaller));
	}

	/** The get-installer button fires its intent. */
	@Test
	public void getInstallerButtonFiresItsIntent() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Code 2 is dispatched before the click. performClick calls the listener whatever the
		// button's visibility, and the check only asks that some activity was started, not which
		// one.
		InstallerRegistry.getClientFactory().dispatch(2);
		activity.findViewById(R.id.buttonGetInstaller).performClick();
		assertNotNull(shadowOf(activity).getNextStartedActivity());
	}

	/** The menu opens the preferences, and the info dialog with its WebView. */
	@Test
	public void menuOpensPreferencesAndInfo() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// clickMenuItem reports whether the activity handled the item; the intent it started must
		// target the preferences activity.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.preferences));
		assertEquals(RSAPPreferenceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		assertTrue(shadowOf(activity).clickMenuItem(R.id.info));
		// Runs pending main-looper work before the latest dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog's custom view must be a WebView, or this cast throws ClassCastException.
		WebView info = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertTrue(info.getSettings().getJavaScriptEnabled());
		assertTrue(shadowOf(info).getWebViewClient() instanceof InfoWebViewClient);
	}

	/** Without a Bluetooth adapter the activity tells so and closes. */
	@Test
	public void withoutAdapterItToastsAndCloses() {
		// With Bluetooth unsupported, BluetoothAdapter.getDefaultAdapter returns null under
		// Robolectric.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		// Only create() runs, since the activity must show its toast and finish during onCreate;
		// ShadowToast keeps the latest toast for the check.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		assertNotNull(ShadowToast.getLatestToast());
		assertTrue(activity.isFinishing());
	}
}
