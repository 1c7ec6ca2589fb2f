// Stand-in for the Baidu map SDK's map controller (com.baidu.mapapi.map.BaiduMap): keeps the
// overlays and the status of its MapView and redraws the view when they change.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final MapView mapView;
	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	private MapStatus mapStatus;

	BaiduMap(MapView mapView, MapStatus mapStatus) {
		this.mapView = mapView;
		this.mapStatus = mapStatus;
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
		mapView.invalidate();
	}

	public void clear() {
		overlays.clear();
		mapView.invalidate();
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.applyTo(mapStatus);
		mapView.invalidate();
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	/** The overlays added since the last clear(), oldest first (the stand-in's hook for tests). */
	public List<OverlayOptions> getOverlays() {
		return new ArrayList<OverlayOptions>(overlays);
	}
}
