package com.google.android.gms.common;

/**
 * Stand-in for Play services, a device service (see GoogleApiClient): why a connection failed.
 */
public class ConnectionResult {
}
