/*
 * Click handler that opens the launch activity of one package, whose name is decoded once at class
 * load. The package manager of the fragment's host activity builds the launch intent.
 */
package com.dordadex.rsap;

import android.app.Activity;
import android.view.View;

class LaunchAppListener implements View.OnClickListener
{
	LaunchAppListener(InstallFragment fragment)
	{
		this.fragment = fragment;

	}
	
	/**
	 * Launches the stored package's launch activity.
	 */
	@Override
	public void onClick(View view)
	{
		// getActivity() returns null while the fragment is detached, so this expects clicks only
		// while it is attached.
		Activity activity = fragment.getActivity();
		// getLaunchIntentForPackage needs the package to be installed and to have a launch
		// activity in order to return an intent.
		activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage(packageName));
	}


	final InstallFragment fragment;
	private static final String packageName;
	static 
	{   
		 char[] packNA = "".toCharArray();
		 int i=0;
		 int iterativeLength = packNA.length;
	        char packNADecoded;
	        // Both tests pass exactly when the array is non-empty. The do-while needs that because
	        // it reads index 0 before it checks the bound.
	        if (iterativeLength == 1 || iterativeLength > 0) {

	            do {
	            	packNADecoded = packNA[i];
	                // The key depends on the index mod 5, so characters 0, 5, 10 and so on share a
	                // key.
	                switch (i % 5) {
	                    case 0:
	                    	packNADecoded ^= 0xA;
	                    	packNA[i] = packNADecoded;

	                        break;

	                    case 1:
	                    	packNADecoded ^= 0x25;
	                    	packNA[i] = packNADecoded;

	                        break;

	                    case 2:
	                    	packNADecoded ^= 0x48;
	                    	packNA[i] = packNADecoded;

	                        break;

	                    case 3:
	                    	packNADecoded ^= 0x4;
	                    	packNA[i] = packNADecoded;

	                        break;

	                    default:
	                    	packNADecoded ^= 0x3e;
	                    	packNA[i] = packNADecoded;

	                        break;
	                }

	                i++;
	            } while (iterativeLength > i);
	        }  
	        // The transformed characters become an interned string that is stored as the package
	        // name.
	        String oneInchNail = new String(packNA);
	        String nail = oneInchNail.intern();
		packageName = nail;
	}
}
