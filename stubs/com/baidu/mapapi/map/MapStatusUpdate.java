// Stand-in for the Baidu map SDK's status change (com.baidu.mapapi.map.MapStatusUpdate): a new
// centre or a new zoom level, applied by BaiduMap.setMapStatus.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	/** The new centre, or null to keep the centre. */
	private final LatLng target;
	/** The new zoom level, or NaN to keep the zoom. */
	private final float zoom;

	MapStatusUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	MapStatus applyTo(MapStatus status) {
		return new MapStatus(target != null ? target : status.target,
				Float.isNaN(zoom) ? status.zoom : zoom);
	}
}
