/*
 * Shows the install status reported by a shared helper from InstallerRegistry, and shows or hides
 * two buttons that get or run an installer. onActivityCreated fetches the helper, registers a
 * property listener on it, wires both button clicks and renders the status. The listener classes
 * call back through the static refreshState and refreshButtons. Status text and button visibility
 * come from the helper's state and installer status, and onDestroyView removes the listener.
 */
package com.dordadex.rsap;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dordadex.BluetoothRSAP.R;

import java.beans.PropertyChangeListener;

public class InstallFragment extends Fragment {

	private final static String strings;
	
	private InstallHelper installHelper;

	private PropertyChangeListener stateListener = new InstallFragmentPropertyListener(this);

	private View.OnClickListener installerClickListener = new InstallFragmentLinkListener(this);

	private View.OnClickListener runClickListener = new LaunchAppListener(this);

	/**
	 * Both buttons need state -1 and a nonzero installer status, and isInstallerReady then picks
	 * exactly one of them. For example, state -1, status 2 and not ready shows only the get
	 * button.
	 */
	private void updateButtons() {
		boolean isCheckError = installHelper.getState() == -1;
		boolean hasInstallerIssue = installHelper.getInstallerStatus() != 0;
		
		Button buttonget = (Button) getView().findViewById(R.id.buttonGetInstaller);
		buttonget.setVisibility((isCheckError && hasInstallerIssue && !installHelper.isInstallerReady())?View.VISIBLE:View.GONE);
		Button buttonrun = (Button) getView().findViewById(R.id.buttonRunInstaller);
		buttonrun.setVisibility((isCheckError && hasInstallerIssue && installHelper.isInstallerReady())?View.VISIBLE:View.GONE);
	}


	/**
	 * Static hook that lets the listener classes redraw this fragment's status. refreshButtons
	 * does the same for button visibility.
	 */
	static void refreshState(InstallFragment context) {
		context.updateStatus();		
	}

	private void updateStatus() {
		int state = installHelper.getState();
		
		View view = getView();
		// State 1 hides the whole fragment view, and every other state shows it.
		view.setVisibility(state == 1?View.GONE:View.VISIBLE);
		TextView stateView = (TextView) view.findViewById(R.id.textSocketState);
		stateView.setText(buildStatusText());
	}

	static void refreshButtons(InstallFragment context) {
		context.updateButtons();
	}
	
	/**
	 * Any state other than -1 gives empty text. For -1 the text starts with the helper's message,
	 * and installer status 2 or 1 appends the separator and a localized note.
	 */
	private String buildStatusText() {
		String result = null;
		if (installHelper.getState() != -1) {
			result = new String();
		} else {
			result = installHelper.getStatusMessage();
			switch (installHelper.getInstallerStatus()) {
 			case 2:
				result = result + strings + getActivity().getString(R.string.text_not_installed);
				break;
			case 1:
				result = result + strings + getActivity().getString(R.string.text_not_compatible);
				break;
			default:
			}
		}		
		return result;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		InstallerRegistry.getInstance().setActivity(getActivity());		
		installHelper = InstallerRegistry.getHelper();
		installHelper.addListener(stateListener );
		View view = getView();
		view.findViewById(R.id.buttonGetInstaller).setOnClickListener(installerClickListener);
		view.findViewById(R.id.buttonRunInstaller).setOnClickListener(runClickListener);
		updateStatus();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.install, container, false);
	}

	@Override
    public void onDestroyView() {
        super.onDestroyView();
		// Detaches the listener added in onActivityCreated, so later helper changes no longer
		// reach this fragment.
		installHelper.removeListener(stateListener);
		getView().findViewById(R.id.buttonGetInstaller).setOnClickListener(installerClickListener);
		getView().findViewById(R.id.buttonRunInstaller).setOnClickListener(runClickListener);
	}
	

	static {
		// Builds the separator used by buildStatusText by XORing each character with a key that
		// repeats every five positions.
		String encoded = "";
		char[] chars = encoded.toCharArray();
		int i = 0;
		if ((chars.length == 1) || chars.length > i) {
			do {
				chars[i] ^= (i % 5) != 0 
						? ((i % 5) != 1
								? ((i % 5) != 2
										? ((i % 5) != 3 ? 83 : 119) : 124)
								: 27)
						: 106;
				i++;
			} while (chars.length > i);
		}
		strings = new String(chars).intern();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Button visibility is recomputed on every resume, while the status text is refreshed in
		// onActivityCreated and through refreshState.
		updateButtons();
	}

}
