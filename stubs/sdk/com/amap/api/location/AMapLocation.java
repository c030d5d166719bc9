/*
 * Stand-in for AMap's AMapLocation: a fix from Android's own LocationManager, as the AMap type.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	public AMapLocation(Location l) {
		super(l);
	}
}
