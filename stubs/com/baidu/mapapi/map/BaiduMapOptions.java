// Stand-in for the Baidu map SDK's map options (com.baidu.mapapi.map.BaiduMapOptions): the status
// a MapView built in code starts with.
package com.baidu.mapapi.map;

public class BaiduMapOptions {
	MapStatus mapStatus;

	public BaiduMapOptions mapStatus(MapStatus status) {
		this.mapStatus = status;
		return this;
	}
}
