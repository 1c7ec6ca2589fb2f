/*
 * Answers connectivity questions through ConnectivityManager: whether any network is active,
 * whether Wi-Fi is connected, and whether mobile data is in use without Wi-Fi.
 */
package com.velrotro.pke.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatusUtil {

	public static boolean isConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as connected; with no active network ni is
		// null and the result is false.
		return ni != null && ni.isConnectedOrConnecting();
	}

	public static boolean isConnectedByWifi(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return ni.isConnected();
	}

	public static boolean isConnectedByMobileData(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = cm
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// True only when Wi-Fi is down and mobile is connected, so a phone on both reports false.
		return !wifi.isConnected() && mobile != null && mobile.isConnected();
	}
}
