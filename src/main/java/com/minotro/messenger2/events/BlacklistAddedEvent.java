/*
 * Immutable event holding the username passed to its constructor.
 */
package com.minotro.messenger2.events;

public class BlacklistAddedEvent {

    private final String username;

    public BlacklistAddedEvent(String username) {

        this.username = username;

    }

}
