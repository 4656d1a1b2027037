/*
 * Builds the RsapClient through the shared AppState and takes the link state that the client
 * reports via dispatch. It then notifies PropertyChangeListeners under
 * InstallFragmentPropertyListener's property name, so the listeners can read getState and
 * getInstallerStatus.
 */
package com.dordadex.rsap;

import android.content.Context;

import com.dordadex.BluetoothRSAP.R;

import java.beans.PropertyChangeListener;

/**
 * Makes the link to the SIM side (the backend the installer provides) and keeps
 * what its answer says: the state (0 not checked yet, 1 fine, -1 a problem) and
 * the installer status (0 fine, 1 not compatible, 2 not installed).
 */
public class InstallHelper extends ObservableModel {
	private int state = 0;
	private int installerStatus = 0;

	public RsapClient createClient(Context context) {
		// Delegates to the AppState that InstallerRegistry holds; this helper keeps no client of
		// its own.
		return InstallerRegistry.getAppState().getHelper(context);
	}

	/**
	 * Takes the SIM side's answer to the link.
	 */
	public void dispatch(int code) {
		installerStatus = code;
		// Any nonzero code counts as a problem. dispatch(2) stores installer status 2 and state
		// -1, while dispatch(0) stores status 0 and state 1.
		state = code == 0 ? 1 : -1;
		// The old value is passed as null, so PropertyChangeSupport fires the event every time,
		// even when the state has not changed.
		support.firePropertyChange(InstallFragmentPropertyListener.propertyName, null, state);
	}

	public int getState() {
		return state;
	}

	public int getInstallerStatus() {
		return installerStatus;
	}

	/**
	 * An installed but not compatible backend is updated by running the installer;
	 * a missing one needs the installer first.
	 */
	public boolean isInstallerReady() {
		return installerStatus == 1;
	}

	public String getStatusMessage() {
		// Requires InstallerRegistry to hold an activity, because the string is looked up through
		// that activity's resources.
		return InstallerRegistry.getInstance().getActivity().getString(R.string.text_status);
	}

	public void addListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	public void removeListener(PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}
}
