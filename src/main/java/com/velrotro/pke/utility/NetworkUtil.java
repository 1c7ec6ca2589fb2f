/*
 * Checks whether the mobile or the Wi-Fi network is connected by reading each one's NetworkInfo
 * state.
 */
package com.velrotro.pke.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	// 判断手机网络是否可用
	public static boolean mobileIsAvailable(Context con) {
		boolean netState = false;
		ConnectivityManager conMan = (ConnectivityManager) con
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// mobile 3G Data Network
		// A Wi-Fi-only device has no mobile network info.
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileInfo == null) {
			return netState;
		}
		NetworkInfo.State mobile = mobileInfo.getState();
		// State is an enum whose toString gives CONNECTED for a live link, so the case-insensitive
		// match is true only in that state; CONNECTING, DISCONNECTED and the rest give false.
		netState = mobile.toString().equalsIgnoreCase("connected");
		return netState;
	}

	// 判断WIFI网络是否可用
	public static boolean wifiIsAvailable(Context con) {
		ConnectivityManager conMan = (ConnectivityManager) con
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// wifi
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		return wifi.toString().equalsIgnoreCase("connected");
	}
}
