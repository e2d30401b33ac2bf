package com.google.firebase.database;

/**
 * Part of the Firebase Realtime Database stand-in (see FirebaseDatabase).
 */
public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
