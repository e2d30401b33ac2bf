/*
 * Wraps the Play Services fused location API as a singleton that passes location updates on to
 * registered listeners. The API client starts connecting in the constructor. Adding a listener
 * hands it the last known location at once and starts updates. Updates are deferred until
 * onConnected if the client is not yet connected, and retried every three seconds if permission is
 * missing. Removing the last listener stops updates, and a shared lock guards the listener set and
 * the listening flag across these paths.
 */
package com.minotro.messenger2.providers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.minotro.messenger2.MessengerApp;

import java.util.HashSet;

public class LocationProvider implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    private static LocationProvider instance = null;
    /**
     * Held by addListener, removeListener, startLocationUpdates and the update callback. Java
     * monitors are reentrant, so addListener can call startLocationUpdates while holding it.
     */
    private final Object lock = new Object();
    private final Context context;
    private GoogleApiClient apiClient;
    /**
     * Set when updates were requested before the client connected; onConnected starts them only in
     * that case.
     */
    private boolean waitingForConnect;
    private String tag = "LocationProvider";
    public Location lastLocation = null;
    HashSet<LocationListener> listeners = new HashSet<>();
    /**
     * True once updates are registered, so later starts do nothing until removeListener clears it.
     */
    boolean listening = false;

    private LocationProvider(final Context context) {
        this.context = context;

        apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        apiClient.connect();
    }

    public static LocationProvider getInstance() {
        if (instance == null) {
            // connect() returns before the connection is made, so a first startLocationUpdates may
            // find the client unconnected and defer.
            instance = new LocationProvider(MessengerApp.getContext());
        }

        return instance;
    }

    private void reportNoPermission() {
        Log.e(tag, "no permission");

    }

    final void startLocationUpdates() {
        synchronized (lock) {
            if (listening) {
                Log.d(tag, "Already listening");
                return;
            }

            if (!apiClient.isConnected()) {
                // updates are requested once the client has connected
                Log.d(tag, "Waiting for connect");
                waitingForConnect = true;
                return;
            }

            try {

                Log.d(tag, "initing listener");
                final LocationRequest request = LocationRequest.create()
                        .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                        .setSmallestDisplacement(1000);

                LocationServices.FusedLocationApi
                        .requestLocationUpdates(apiClient, request, this);

                listening = true;
            } catch (SecurityException se) {
                reportNoPermission();
                Handler h = new Handler(Looper.getMainLooper());
                // Without permission, the request is retried every 3 s on the main thread until it
                // succeeds or no listener is left. The retry runs after this call has released the
                // lock.
                h.postDelayed(() -> {
                    if (!listeners.isEmpty()) startLocationUpdates();
                }, 3000);
            }

            return;
        }
    }

    /**
     * The listener receives lastLocation synchronously, while the lock is held and before updates
     * are started.
     */
    public LocationProvider addListener(final LocationListener listener) {
        synchronized (lock) {
            Log.d(tag, "adding LocationListener");

            listeners.add(listener);

            if (lastLocation != null) {
                Log.d(tag, "Setting location");
                listener.onLocationChanged(lastLocation);
            }

            startLocationUpdates();

            return this;
        }
    }

    public Location getLastKnownLocation() {
        Location location = null;
        // Reads the fused provider's cached fix only when the client is connected and fine or
        // coarse permission is granted. Otherwise, or when there is no fix, it returns null and
        // leaves lastLocation unchanged.
        if ((apiClient != null) && apiClient.isConnected() && ((ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                || (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))) {

            location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        }

        if (location != null)
            synchronized (lock) {
                lastLocation = location;
                return location;
            }

        Log.w(tag, "Error getting current location");
        return null;
    }


    public LocationListener removeListener(final LocationListener listener) {
        synchronized (lock) {
            listeners.remove(listener);
            // When the last listener leaves, both flags are reset, so a later addListener requests
            // updates afresh.
            if (listeners.size() == 0) {

                Log.d(tag, "removing Location Listener (no more interested listeners)");
                waitingForConnect = false;
                listening = false;

                if (apiClient != null && apiClient.isConnected()) {
                    LocationServices.FusedLocationApi
                            .removeLocationUpdates(apiClient, this);
                }
            }

            return this;
        }
    }


    @Override
    public void onConnected(Bundle bundle) {
        // Only a start that was deferred while waiting for the connection resumes here.
        if (waitingForConnect) {
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(tag, "Something has gone wrong connecting to play services: " + connectionResult);
        // This only logs; no retry is scheduled from this path.
        reportNoPermission();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.w(tag, "Play Services Connection suspended. Whatever that means.");
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            Log.wtf(tag, "Got null location from Google Play Services (?) - ignoring.");
            return;
        }

        Log.d(tag, "location changed lat: " + location.getLatitude() + " long: " + location.getLongitude());

        if (lastLocation != null) {
            float distanceInMeters = lastLocation.distanceTo(location);

            Log.d(tag, "Location changed by " + distanceInMeters + " meters. Notifying app :)");

            // A move under 500 m is only logged; the code still goes on to store the fix and
            // notify listeners.
            if (distanceInMeters < 500) {
                Log.w(tag, "Ignored location change with only " + distanceInMeters
                        + " meters instead of at least " + 500);
            }
        }

        synchronized (lock) {
            lastLocation = location;
            // A copy is walked, so a listener may remove itself from its own callback.
            for (LocationListener listener : new HashSet<>(listeners)) {
                listener.onLocationChanged(location);
            }
        }
    }
}
