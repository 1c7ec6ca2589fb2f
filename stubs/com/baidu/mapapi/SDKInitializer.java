// Stand-in for the Baidu map SDK's initializer (com.baidu.mapapi.SDKInitializer): the real one
// loads the native map engine and checks the app key; the plain map of this stand-in needs neither.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	/** Nothing to load: MapView and GeoCoder of this stand-in work without an engine. */
	public static void initialize(Context context) {
	}
}
