/*
 * Stand-in for AMap's LocationManagerProxy (location only, no AMap service): requests fixes from
 * Android's own LocationManager and hands each on to the listener as an AMapLocation. AMap's
 * provider "lbs" (network location) maps to Android's network provider.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
	private final LocationManager locationManager;
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** 只在请求 "gps" 时才用 GPS, 这里无需开关 */
	public void setGpsEnable(boolean enable) {
	}

	/** minTime < 0: 只定位一次 */
	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		String p = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		LocationListener l = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}
		};
		removeUpdates(listener);
		listeners.put(listener, l);
		if (minTime < 0) {
			locationManager.requestSingleUpdate(p, l, Looper.getMainLooper());
		} else {
			locationManager.requestLocationUpdates(p, minTime, minDistance, l, Looper.getMainLooper());
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener l = listeners.remove(listener);
		if (l != null) {
			locationManager.removeUpdates(l);
		}
	}

	public void destroy() {
		for (LocationListener l : listeners.values()) {
			locationManager.removeUpdates(l);
		}
		listeners.clear();
	}
}
