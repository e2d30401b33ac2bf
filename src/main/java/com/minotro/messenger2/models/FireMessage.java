/*
 * Describes one chat message as plain public fields: text, sender name, coordinates, creation
 * time, type, team, uuid, server timestamp and the minimum API level recorded at construction. The
 * full constructor stamps minAPI with the current value of CURRENT_API. The message key is kept
 * apart and set afterwards through setMessageKey. A static helper maps team numbers to lowercase
 * names.
 */
package com.minotro.messenger2.models;

@SuppressWarnings({"FieldCanBeLocal", "unused", "WeakerAccess"})
public class FireMessage {

    public static final int MIN_API_1_0=1;
    public static final int MIN_API_1_1=2;
    public static final int MIN_API_1_3=4;
    // Not final, so minAPI receives whatever value this field holds at the moment a message is
    // constructed.
    public static int CURRENT_API=MIN_API_1_3;

    public static final int TEAM_NONE = 0;
    public static final int TEAM_VALOR = 1;
    public static final int TEAM_MYSTIC = 2;
    public static final int TEAM_INSTINCT = 3;

    // Any value other than 1, 2 or 3, including TEAM_NONE, returns "none".
    public static String getTeamName(int team){
        String name ="none";
        switch(team){
            case TEAM_VALOR : name = "valor"; break;
            case TEAM_MYSTIC: name="mystic"; break;
            case TEAM_INSTINCT: name="instinct"; break;
        }
        return name;
    }

    public static final int TYPE_TEXT = 0;
    public static final int TYPE_LOCATION = 1;
    public static final int TYPE_BOT = 3;

    public long dateInMillies;
    public String text, userName;
    public double latitude, longitude;
    public int type;
    // Neither constructor sets it, so it stays null until setMessageKey is called.
    private String messageKey;
    public int team;
    public String uuid;
    public long serverTimestamp;
    public int minAPI;

    // Leaves every field at its default value, so minAPI is 0 here rather than CURRENT_API.
    @SuppressWarnings("unused")
    FireMessage() {}

    public FireMessage(String text, String userName, double latitude, double longitude, long dateInMillies,
                       int type, int team, String uuid, long serverTimestamp) {
        this.text = text;
        this.userName = userName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.dateInMillies = dateInMillies;
        this.type = type;
        this.team = team;
        this.uuid = uuid;
        this.serverTimestamp=serverTimestamp;
        this.minAPI=CURRENT_API;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public long getMinAPI() {
        return minAPI;
    }

    public long getServerTimestamp(){
        // Values below 10000, such as an unset 0, fall back to the local dateInMillies. For
        // example, serverTimestamp 0 with dateInMillies 1500 returns 1500.
        if(serverTimestamp<10000L) return dateInMillies;
        return serverTimestamp;
    }

    public int getTeam() {
        return team;
    }

    public String getText() {
        return text;
    }

    public String getUserName() {
        return userName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }
}
