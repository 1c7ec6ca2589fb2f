// Stand-in for the Baidu map SDK's marker picture (com.baidu.mapapi.map.BitmapDescriptor): the
// plain MapView draws every marker as a dot, so no picture is kept.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
