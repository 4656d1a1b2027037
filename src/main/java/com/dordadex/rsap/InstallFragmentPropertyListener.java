/*
 * Listens for property changes and refreshes the install fragment's state and buttons when the
 * event names the one property decoded at class load.
 */
package com.dordadex.rsap;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class InstallFragmentPropertyListener implements PropertyChangeListener
{
	InstallFragmentPropertyListener(InstallFragment fragment)
	{
		this.fragment = fragment;

	}

	/**
	 * Refreshes the fragment when the watched property changes.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		// Events for other property names are ignored. State is refreshed before the buttons.
		if ( event.getPropertyName().equals(propertyName) )
		{
			InstallFragment.refreshState(fragment);
			InstallFragment.refreshButtons(fragment);
		}
	}

	final InstallFragment fragment;
	static final String propertyName;
	static
	{
		// The characters are XORed in place with one of five keys, chosen by index mod 5, and then
		// interned as the watched name.
		char[] PN = "".toCharArray();
		int i = 0;
		if (PN.length > 0)
		do
		{
			switch (i % 5)
			{
				case 0:
					PN[i] ^= 0x59;
					break;
				case 1:
					PN[i] ^= 0x69;
					break;
				case 2:
					PN[i] ^= 0x16;
					break;
				case 3:
					PN[i] ^= 0x50;
					break;
				default:
					PN[i] ^= 0x33;
					break;
			}
			++i;
		}
		while (i < PN.length);
		propertyName = new String(PN).intern();
	}
}
