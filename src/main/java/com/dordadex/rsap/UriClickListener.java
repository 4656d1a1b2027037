/*
 * Builds a market URI from the activity's own package name and starts it as a view intent once the
 * dialog has been dismissed.
 */
package com.dordadex.rsap;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * OK of the trial dialog: opens the app's page in the store.
 */
class UriClickListener implements DialogInterface.OnClickListener
{
	UriClickListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
	}

	final MainActivity activity;
}
