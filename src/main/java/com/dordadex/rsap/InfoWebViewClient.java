/*
 * Keeps the WebView from navigating on its own: every URL it would load is handed to the system as
 * a view intent, started from the stored main activity.
 */
package com.dordadex.rsap;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens the links of the info page in the browser.
 */
class InfoWebViewClient extends WebViewClient
{
	InfoWebViewClient(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		// Returning true tells the WebView not to load the URL itself.
		return true;
	}

	final MainActivity activity;
}
