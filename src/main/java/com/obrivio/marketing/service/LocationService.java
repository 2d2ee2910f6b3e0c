/*
 * Wraps the system LocationManager to return a cached last-known position without requesting
 * updates, so the result may be stale or missing.
 */
package com.obrivio.marketing.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * 定位服务: 取设备最近一次的位置
 */
public class LocationService {

    /**
     * Obtained once from the context given to the constructor.
     */
    private final LocationManager locationManager;

    public LocationService(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * 最近一次的位置, 先取GPS, 没有再取网络定位; 都没有(或未授予定位权限)时返回null
     */
    public Location getLastLocation() {
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                // Falls back to the network provider only when GPS has no cached fix.
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            return location;
        } catch (SecurityException e) {
            // MainActivity requests the permission but goes on when it is denied.
            return null;
        }
    }
}
