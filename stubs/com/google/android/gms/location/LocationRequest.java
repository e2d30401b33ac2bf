package com.google.android.gms.location;

/**
 * Stand-in for Play services' location request (see GoogleApiClient). Balanced power accuracy is
 * the platform's network provider.
 */
public class LocationRequest {

    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private float smallestDisplacement;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
        return this;
    }

    float getSmallestDisplacement() {
        return smallestDisplacement;
    }
}
