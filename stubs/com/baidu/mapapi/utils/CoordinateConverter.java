// Stand-in for the Baidu map SDK's coordinate converter
// (com.baidu.mapapi.utils.CoordinateConverter): the real one shifts GPS (WGS-84) points onto the
// map's own offset grid; the plain map of this stand-in uses GPS coordinates as they are, so
// convert() hands the point on unchanged.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
	private LatLng point;

	public enum CoordType {
		GPS
	}

	public CoordinateConverter coord(LatLng point) {
		this.point = point;
		return this;
	}

	public CoordinateConverter from(CoordType type) {
		return this;
	}

	public LatLng convert() {
		return point;
	}
}
