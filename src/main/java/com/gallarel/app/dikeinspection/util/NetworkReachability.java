/*
 * Reads the active network from the platform's connectivity service; with no active network the
 * service gives null, which isOnline reports as false.
 */
package com.gallarel.app.dikeinspection.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkReachability {

	/**
	 * True when a network is connected or connecting.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnectedOrConnecting();
	}
}
