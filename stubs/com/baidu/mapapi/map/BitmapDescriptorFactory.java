// Stand-in for the Baidu map SDK's marker picture factory
// (com.baidu.mapapi.map.BitmapDescriptorFactory).
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

	/** The resource is not loaded: the plain MapView draws markers as dots. */
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
