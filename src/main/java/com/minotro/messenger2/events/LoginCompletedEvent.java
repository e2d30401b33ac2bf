package com.minotro.messenger2.events;

import com.google.firebase.auth.FirebaseUser;

/**
 * Immutable event that holds the FirebaseUser passed to its constructor.
 */
public class LoginCompletedEvent {

    private final FirebaseUser user;

    public LoginCompletedEvent(FirebaseUser user) {

        this.user = user;

    }

}
