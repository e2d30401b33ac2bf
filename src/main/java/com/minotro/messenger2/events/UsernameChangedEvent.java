package com.minotro.messenger2.events;

/**
 * Immutable event holding the username passed to its constructor.
 */
public class UsernameChangedEvent {

    private final String username;

    public UsernameChangedEvent(String username) {

        this.username = username;

    }

}
