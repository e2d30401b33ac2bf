package com.google.android.gms.common.api;

/**
 * Stand-in for Play services, a device service (see GoogleApiClient): an API a client asks for.
 */
public final class Api {
}
