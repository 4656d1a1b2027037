package com.dordadex.rsap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;

import com.dordadex.BluetoothRSAP.R;

public class MainActivity extends Activity {

	private final static String[] strings;

	/**
	 * Bluetooth system adapter.
	 */
	private BluetoothAdapter bluetoothAdapter = null;

	private static MainActivity instance = null;
	
	private String readVersionName() {
		String result = "";
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			result = info.versionName;
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		return result;
	}
		
	static String getActivityVersion(MainActivity activity) {
		return activity.readVersionName(); 
	}

	private void ensureServiceRunning() {
		if (BluetoothRSAPService.getInstance() == null) {
			BluetoothRSAPService.start(this);
		}
	}
	
	static void ensureServiceStarted(MainActivity activity) {
		activity.ensureServiceRunning();
	}
	
	/**
	 * Called when the activity is first created. This is where you should do all
	 * of your normal static set up: create views, bind data to lists, and so on.
	 * This method is passed a Bundle object containing the activity's previous
	 * state, if that state was captured. Always followed by onStart().
	 * 
	 * @param savedInstanceState Bundle object that contains the activity's
	 *            previous state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InstallerRegistry.setMainActivity(this);
		setContentView(R.layout.main);

		setTitle(getText(R.string.app_name_trial) +  strings[0] + readVersionName());

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null) {
			Toast.makeText(this, strings[1], Toast.LENGTH_LONG).show();
			finish();
		}
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = null;
		switch (id) {
		case 4:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dlg_splash_title)
				.setMessage(R.string.dlg_splash_text)
				.setPositiveButton(R.string.alert_dialog_ok, new SplashDialogOkListener(this));
			dialog = builder.create();
			break;
			
		case 3:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dlg_trial_title)
				.setMessage(R.string.dlg_trial_text)
				.setPositiveButton(R.string.alert_dialog_ok, new UriClickListener(this));
			dialog = builder.create();
			break;
			
		default:
		}		

		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_menu, menu);
		return true;
	}
	
	
	/**
	 * Only called just before the activity is destroyed. 
	 * 
	 * Clears the activity registered in onCreate().
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		InstallerRegistry.setMainActivity(null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.preferences:
			Intent intent = new Intent(getBaseContext(), RSAPPreferenceActivity.class);
			startActivity(intent);
			handled =  true;
			break;
			
		case R.id.info:
			LayoutInflater inflater = LayoutInflater.from(this);
			WebView view = (WebView) inflater.inflate(R.layout.info,null);
			view.getSettings().setJavaScriptEnabled(true);
			view.setWebViewClient(new InfoWebViewClient(this));
			view.loadUrl(strings[2]);
			new AlertDialog.Builder(this).setView(view).setPositiveButton(android.R.string.ok, null).show();
			handled =  true;
			break;
			
		default:
		}		
		return handled;
	}
	
	/**
	 * Called when the activity will start interacting with the user. At this
	 * point your activity is at the top of the activity stack, with user input
	 * going to it. Always followed by onPause().
	 * 
	 * Will make sure that the service is continuously running when the main
	 * activity is running.
	 */
	@Override
	public synchronized void onResume() {
		super.onResume();
		ensureServiceRunning();
	}

	
	static {
		String[] encoded = { "", "", "" };
		strings = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			int i = 0;
			if ((chars.length == 1) || chars.length > i) {
				do {
					chars[i] ^= (i % 5) != 0 
							? ((i % 5) != 1
									? ((i % 5) != 2
											? ((i % 5) != 3 ? 59 : 48) : 51)
									: 3)
							: 77;
					i++;
				} while (chars.length > i);
			}
			strings[n] = new String(chars).intern();
		}
	}

}
