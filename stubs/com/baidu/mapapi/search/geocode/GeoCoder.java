// Stand-in for the Baidu map SDK's geocoder (com.baidu.mapapi.search.geocode.GeoCoder), the client
// of the geocoding server. No network: a reverse geocode answers with the point asked about and an
// address text made from its coordinates, on the main thread after the call returns.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class GeoCoder {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** Returns false (and answers nothing) when the option holds no point. */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (option == null || option.location == null) {
			return false;
		}
		final LatLng p = option.location;
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(p, String.format(Locale.US,
				"%.6f°%s, %.6f°%s", Math.abs(p.latitude), p.latitude < 0 ? "S" : "N",
				Math.abs(p.longitude), p.longitude < 0 ? "W" : "E"));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	/** Drops the listener and any answer not yet delivered. */
	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		listener = null;
	}
}
