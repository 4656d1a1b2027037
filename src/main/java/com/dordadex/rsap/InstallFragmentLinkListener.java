/*
 * Click handler that starts an activity for an intent built from two decoded strings: an action
 * and a data URI.
 */
package com.dordadex.rsap;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class InstallFragmentLinkListener implements View.OnClickListener
{
	InstallFragmentLinkListener(InstallFragment fragment)
	{
		this.fragment = fragment;
	}

	/**
	 * Starts an activity for the stored action and URI.
	 */
	@Override
	public void onClick(View view)
	{
		// strings[1] is used as the intent action and strings[0] is parsed as the data URI.
		Intent intent = new Intent(strings[1]).setData(Uri.parse(strings[0]));
		fragment.startActivity(intent);
	}

	final InstallFragment fragment;
	private static final String strings[];
	static
	{
		String[] encoded = { "", "" };
		String[] decoded = new String[2];

		// Each character is XORed with one of five keys, chosen by its index mod 5, and each
		// result is interned.
		for (int m = 0; m < encoded.length; ++m)
		{
			char[] depArr = encoded[m].toCharArray();
			int charLen = depArr.length;
			int i = 0;
			if (charLen > 0)
			do
			{
				char depChar = depArr[i];
				switch (i % 5)
				{
					case 0:
						depChar ^= 0x52;
						break;
					case 1:
						depChar ^= 0x6;
						break;
					case 2:
						depChar ^= 0x19;
						break;
					case 3:
						depChar ^= 0x10;
						break;
					default:
						depChar ^= 0x13;
						break;
				}

				depArr[i] = depChar;
				++i;
			}
			while (i < charLen);
			decoded[m] = new String(depArr).intern();
		}
		strings = decoded;
	}
}
