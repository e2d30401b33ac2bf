package com.minotro.messenger2.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.location.Location;
import android.text.format.DateUtils;

import com.minotro.messenger2.R;

/**
 * Small helpers for the chat rows and the chat head.
 */
public class Utils {

    private static final String STATIC_MAP_URL = "https://maps.googleapis.com/maps/api/staticmap?zoom=15&size=600x300&center=";

    /**
     * A static map image centred on the point.
     */
    public static String getMapUrl(double latitude, double longitude) {
        return STATIC_MAP_URL + latitude + "," + longitude;
    }

    /**
     * A static map image centred on the point, with a marker on it.
     */
    public static String getMarkerMapUrl(double latitude, double longitude) {
        return getMapUrl(latitude, longitude) + "&markers=" + latitude + "," + longitude;
    }

    /**
     * How long ago the time was, such as "5 minutes ago".
     */
    public static String getTimeAgo(Context context, long millis) {
        return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * The distance between the two points in km, with one decimal.
     */
    public static String getDistanceText(Context context, double latitude1, double longitude1, double latitude2, double longitude2) {
        float[] results = new float[1];
        Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, results);
        return context.getString(R.string.distance_km, results[0] / 1000f);
    }

    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
