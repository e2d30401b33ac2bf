package com.minotro.messenger2.events;

/**
 * Immutable event carrying a new integer radius, which getRadius returns unchanged.
 */
public class GeofireRadiusChangedEvent {

    private final int radius;

    public GeofireRadiusChangedEvent(int newRadius) {
        this.radius = newRadius;
    }

    public int getRadius() {
        return radius;
    }
}
