// Stand-in for the vendor SDK's device listener (com.xtremeprog.xpgconnect.XPGWifiDeviceListener):
// what a car module (XPGWifiDevice) tells the app, called on the main thread. Override what you need.
package com.xtremeprog.xpgconnect;

import java.util.concurrent.ConcurrentHashMap;

public class XPGWifiDeviceListener {

	public void didDisconnected(XPGWifiDevice device, int result) {
	}

	/** dataMap: "data" (status JSON) or "alters" (alarm JSON), both Strings; result 0. */
	public void didReceiveData(XPGWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int result) {
	}

	public void didDeviceOnline(XPGWifiDevice device, boolean isOnline) {
	}

	public void didLogin(XPGWifiDevice device, int result) {
	}
}
