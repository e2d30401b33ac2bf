package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth, a sign-in service: one anonymous user, signed in from the start.
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;
    private final FirebaseUser currentUser = new FirebaseUser();

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
