/*
 * Finds running services by class name through ActivityManager and stops a given one with an
 * explicit component intent.
 */
package com.dordadex.rsap;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

class ServiceUtil {
	/**
	 * The running service whose class is one of the given names, or null.
	 */
	static ComponentName findRunningService(Context context, String[] names) {
		ActivityManager manager = context.getSystemService(ActivityManager.class);
		// Integer.MAX_VALUE asks for every running service. The first whose class name appears in
		// names is returned, so an empty array always gives null.
		for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (Arrays.asList(names).contains(info.service.getClassName())) {
				return info.service;
			}
		}
		return null;
	}

	static void stopServiceByName(Context context, ComponentName service) {
		context.stopService(new Intent().setComponent(service));
	}
}
