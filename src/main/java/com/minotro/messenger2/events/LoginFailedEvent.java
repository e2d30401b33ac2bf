package com.minotro.messenger2.events;

/**
 * Immutable event carrying an exception, which getException returns as it was given.
 */
public class LoginFailedEvent {

    private final Exception exception;

    public LoginFailedEvent(Exception e) {

        this.exception = e;

    }

    public Exception getException() {

        return exception;

    }

}
