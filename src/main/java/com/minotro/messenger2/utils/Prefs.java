package com.minotro.messenger2.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.minotro.messenger2.MessengerApp;
import com.minotro.messenger2.events.GeofireRadiusChangedEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.HashSet;
import java.util.Set;

/**
 * The user's settings, kept in the app's default SharedPreferences. The team is the position in
 * R.array.teams, as FireMessage numbers the teams.
 */
public class Prefs {

    private static final int MIN_GEOFIRE_RADIUS = 1;
    private static final int MAX_GEOFIRE_RADIUS = 50;
    private static Prefs instance;

    private Prefs() {
    }

    public static synchronized Prefs getInstance() {
        if (instance == null) {
            instance = new Prefs();
        }
        return instance;
    }

    public static int getMinGeofireRadius() {
        return MIN_GEOFIRE_RADIUS;
    }

    public static int getMaxGeofireRadius() {
        return MAX_GEOFIRE_RADIUS;
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(MessengerApp.getContext());
    }

    public String getUsername() {
        return preferences().getString("username", "");
    }

    public void setUsername(String username) {
        preferences().edit().putString("username", username).apply();
    }

    public int getTeam() {
        return preferences().getInt("team", 0);
    }

    public void setTeam(int team) {
        preferences().edit().putInt("team", team).apply();
    }

    /**
     * The chat radius in km; 5 until the user picks another.
     */
    public int getGeofireRadius() {
        return preferences().getInt("geofire_radius", 5);
    }

    /**
     * Saves the radius and tells the chat providers, which run their query again with it.
     */
    public void setGeofireRadius(int radius) {
        preferences().edit().putInt("geofire_radius", radius).apply();
        EventBus.getDefault().post(new GeofireRadiusChangedEvent(radius));
    }

    public boolean isChatHeadEnabled() {
        return preferences().getBoolean("chat_head_enabled", false);
    }

    public void setChatHeadEnabled(boolean enabled) {
        preferences().edit().putBoolean("chat_head_enabled", enabled).apply();
    }

    /**
     * The uuids of the senders the user ignores.
     */
    public Set<String> getBlacklist() {
        return preferences().getStringSet("blacklist", new HashSet<String>());
    }

    public void addToBlacklist(String uuid) {
        Set<String> blacklist = new HashSet<>(getBlacklist());
        blacklist.add(uuid);
        preferences().edit().putStringSet("blacklist", blacklist).apply();
    }

    public void completeTutorial() {
        preferences().edit().putBoolean("tutorial_complete", true).apply();
    }

    public boolean isTutorialComplete() {
        return preferences().getBoolean("tutorial_complete", false);
    }

    /**
     * Switch that lets expired GeoFire entries be removed; on unless stored otherwise.
     */
    public boolean isOldMessageRemovalEnabled() {
        return preferences().getBoolean("hello_world", true);
    }
}
