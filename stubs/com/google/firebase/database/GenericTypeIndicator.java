package com.google.firebase.database;

/**
 * Part of the Firebase Realtime Database stand-in (see FirebaseDatabase): names the generic type
 * that DataSnapshot.getValue returns.
 */
public abstract class GenericTypeIndicator<T> {
}
