package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

/**
 * Part of the Firebase Realtime Database stand-in (see FirebaseDatabase): written as a value, the
 * server stores its own time instead.
 */
public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
