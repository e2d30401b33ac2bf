package com.minotro.messenger2.models;

/**
 * Mutable holder pairing a geofire id string with a long timestamp, both public fields.
 */
public class GeofireTimestamps {

    public String geofireId;
    public long timestamp;

    public GeofireTimestamps(String geofireId, long timestamp) {

        this.geofireId = geofireId;
        this.timestamp = timestamp;

    }
}
