/*
 * Reads the device location from the network provider when the agent config enables it. init
 * registers a listener with empty callbacks, so the registration's only effect is requesting
 * updates at the configured time and distance intervals. The getters then read the provider's last
 * known fix. Both return null until init has run with location enabled, and on any failure.
 */
package com.netease.mam.agent.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.netease.mam.agent.AgentConfig;

import java.util.List;

public class LocationUtils {

    private static LocationManager locationManager;
    private static LocationListener locationListener;
    /**
     * Gates both getters. If getSystemService itself failed, locationManager stays null and the
     * getters' catch blocks turn that into null.
     */
    private static boolean locationEnable;

    public static void init(Context context, AgentConfig config) {
        if (!config.isLocationEnable()) {
            return;
        }
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            addLocationListener(config.getLocationMinTime(), config.getLocationMinDistance());
        } catch (Exception e) {
            // 即使注册监听失败，也标记为已启用
        }
        locationEnable = true;
    }

    /**
     * Registers only when the network provider is enabled and reports whether it did; init ignores
     * the result. SuppressLint only silences the lint check, so a missing permission surfaces as
     * an exception that init catches.
     */
    @SuppressLint("MissingPermission")
    private static boolean addLocationListener(long minTime, float minDistance) {
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

            String bestProvider = LocationManager.NETWORK_PROVIDER;
            // 按配置的最小时间间隔和最小距离监听位置变化
            locationListener = new LocationListener() {

                // 位置发生改变后调用
                @Override
                public void onLocationChanged(Location location) {
                }

                // provider 被用户关闭后调用
                @Override
                public void onProviderDisabled(String provider) {
                }

                // provider 被用户开启后调用
                @Override
                public void onProviderEnabled(String provider) {
                }

                // provider 状态变化时调用
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

            };

            locationManager.requestLocationUpdates(bestProvider, minTime, minDistance, locationListener);
            return true;
        }
        return false;
    }

    /**
     * Does nothing when no listener is registered; clearing the field makes a repeated call a
     * no-op.
     */
    public static void removeLocationListener() {
        try {
            if (locationListener != null) {
                locationManager.removeUpdates(locationListener);
                locationListener = null;
            }
        } catch (Exception e) {
        }
    }

    public static String getLastKnownLocation() {
        if(!locationEnable) {
            return null;
        }
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null) {
                return null;
            }
            // Example: latitude 30.25 and longitude 120.16 give "30.25,120.16".
            return location.getLatitude() + "," + location.getLongitude();
        }catch (Exception e) {
            return null;
        }
    }

    /**
     * Reverse-geocodes the last known fix, asking for one address, and joins its country, admin
     * area and locality with '|'. A missing part appears as "null". No fix, no address or a
     * geocoder failure all return null.
     */
    public static String getLocation(Context context) {
        if(!locationEnable) {
            return null;
        }
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Geocoder gc = new Geocoder(context);
            // 根据经纬度获取地理位置信息
            List<Address> addresses = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.size() <= 0) {
                return null;
            }
            String location_highlight = addresses.get(0).getCountryName() + "|" + addresses.get(0).getAdminArea() + "|"
                    + addresses.get(0).getLocality();
            return location_highlight;
        }catch (Exception e) {
            return null;
        }
    }
}
