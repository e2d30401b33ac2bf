package com.minotro.messenger2.providers;

import com.minotro.messenger2.events.TeamChangedEvent;

import org.greenrobot.eventbus.Subscribe;

/**
 * The chat of the user's team, kept on that team's own GeoFire node. There is one team provider;
 * a team change moves it to the new team's node.
 */
public class TeamChatProvider extends ChatProvider {

    private static TeamChatProvider instance;

    protected TeamChatProvider() {
    }

    public static TeamChatProvider forTeam(int team) {
        if (instance == null) {
            instance = new TeamChatProvider();
            instance.initialize(team);
        }
        return instance;
    }

    /**
     * Initializing again points GeoFire at the new team's node; the last known location then comes
     * straight back and runs the query there.
     */
    @Subscribe
    public void onTeamChanged(TeamChangedEvent event) {
        initialize(event.getTeam());
    }
}
