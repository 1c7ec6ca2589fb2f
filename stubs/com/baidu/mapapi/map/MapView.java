// Stand-in for the Baidu map SDK's map view (com.baidu.mapapi.map.MapView): a plain View that
// draws a plain background and the markers of its BaiduMap as dots around the map's centre.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
	private BaiduMap map;
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		this(context, (AttributeSet) null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(new MapStatus.Builder().build());
	}

	public MapView(Context context, BaiduMapOptions options) {
		super(context);
		init(options != null && options.mapStatus != null ? options.mapStatus
				: new MapStatus.Builder().build());
	}

	private void init(MapStatus status) {
		map = new BaiduMap(this, status);
		setBackgroundColor(Color.rgb(236, 232, 222));
		dotPaint.setColor(Color.rgb(230, 50, 40));
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Empty in this stub, unlike the Baidu SDK, where onResume and onPause resume and pause the
	 * map's rendering.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	/**
	 * Only clears the overlays here, whereas the SDK's onDestroy releases the whole map.
	 */
	public void onDestroy() {
		map.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		MapStatus status = map.getMapStatus();
		// Plain equirectangular projection: 256 * 2^zoom pixels for 360 degrees.
		double pxPerDegree = 256 * Math.pow(2, status.zoom) / 360;
		float radius = 8 * getResources().getDisplayMetrics().density;
		for (OverlayOptions overlay : map.getOverlays()) {
			if (!(overlay instanceof MarkerOptions)) {
				continue;
			}
			LatLng p = ((MarkerOptions) overlay).getPosition();
			if (p == null) {
				continue;
			}
			float x = (float) (getWidth() / 2 + (p.longitude - status.target.longitude) * pxPerDegree);
			float y = (float) (getHeight() / 2 - (p.latitude - status.target.latitude) * pxPerDegree);
			canvas.drawCircle(x, y, radius, dotPaint);
		}
	}
}
