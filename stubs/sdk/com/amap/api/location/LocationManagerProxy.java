/*
 * Stand-in for AMap's LocationManagerProxy (location only, no AMap service): asks Android's own
 * LocationManager for one network fix and hands it on to the listener as an AMapLocation. The
 * callers always ask for AMap's provider "lbs" (network location) with minTime -1 (one fix).
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class LocationManagerProxy {
	private final LocationManager locationManager;
	private LocationListener request;

	private LocationManagerProxy(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** 只用网络定位, 这里无需开关 */
	public void setGpsEnable(boolean enable) {
	}

	/** provider 为 "lbs", minTime 为 -1: 只定位一次 */
	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		request = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}
		};
		locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, request, Looper.getMainLooper());
	}

	public void removeUpdates(AMapLocationListener listener) {
		locationManager.removeUpdates(request);
	}

	/** 调用方先 removeUpdates, 这里无事可做 */
	public void destroy() {
	}
}
