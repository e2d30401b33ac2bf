package com.minotro.messenger2.events;

/**
 * Event holding a team number, fixed at construction and read through getTeam.
 */
public class TeamChangedEvent {
    final int team;

    public TeamChangedEvent(int team) {
        this.team=team;
    }

    public int getTeam() {
        return team;
    }
}
