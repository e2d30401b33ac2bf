/*
 * Keeps a time-ordered local list of chat messages located near the device and posts new ones,
 * using Firebase Realtime Database for message bodies and GeoFire for their positions. A location
 * update from LocationProvider rebuilds a GeoFire radius query. Keys found before the query is
 * ready are collected and sorted newest first; the newest forty are fetched from the messages
 * node, and older ones may be deleted once an hour old. Each fetched message is added on the UI
 * thread, and every registered listener then receives a fresh list. Sending writes the message,
 * lets the server stamp it, and then stores a GeoFire entry keyed by that stamp and the message
 * id.
 */
package com.minotro.messenger2.providers;

import android.location.Location;
import android.util.Log;

import bolts.Task;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.android.gms.location.LocationListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.minotro.messenger2.data.Levels;
import com.minotro.messenger2.events.GeofireRadiusChangedEvent;
import com.minotro.messenger2.events.LoginCompletedEvent;
import com.minotro.messenger2.listeners.FirebaseHelperListener;
import com.minotro.messenger2.models.FireMessage;
import com.minotro.messenger2.utils.Prefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Singleton reached through getInstance. It implements the Play Services location callback so that
 * LocationProvider can drive query rebuilds.
 */
public class ChatProvider implements LocationListener {

    /**
     * Number of the newest keys from an initial query that are fetched; every older key only goes
     * through the age check in deleteIfOld.
     */
    private static final int INITIAL_MESSAGES_LOAD = 40;
    private static ChatProvider instance;
    private final Set<FirebaseHelperListener> listeners = new LinkedHashSet<>();
    /**
     * Ordered by server timestamp through compareByTimestamp, so two messages with equal stamps
     * count as the same element and the later one is not added.
     */
    protected TreeSet<FireMessage> messages = new TreeSet<>((m1, m2) -> compareByTimestamp(m1, m2));
    protected GeoFire geoFire;
    protected GeoQuery geoQuery;
    protected GeoQueryEventListener geoQueryListener;
    private FirebaseAuth auth;
    private FirebaseUser user;
    private DatabaseReference databaseReference;
    private Location location;
    private double radius = 5d;
    private long serverTime = -1;
    /**
     * Memo of parsed key timestamps, filled by getTimestamp so that sorting keys does not split
     * strings again on every comparison.
     */
    private HashMap<String, Long> timestampCache = new HashMap<>();
    /**
     * GeoFire keys seen before the query was ready, ordered newest first; keys with equal
     * timestamps collapse into one entry.
     */
    private TreeSet<String> cachedMessageLocations = new TreeSet<>((m1, m2) -> compareKeysByTimestamp(m1, m2));
    /**
     * Last list handed to listeners. It starts empty and is replaced, not changed in place, by
     * notifyListeners.
     */
    private List<FireMessage> messagesArray = new ArrayList<>(0);
    /**
     * geoQueryReady sends onKeyEntered straight to a fetch, and initialLoadDone stops keys from
     * being cached again once the first ready event has run; refreshGeoQuery resets both.
     */
    private boolean geoQueryReady = false;
    private boolean initialLoadDone = false;

    protected ChatProvider() {
    }

    /**
     * Lazily creates the provider on first use and initializes it with team -1, which
     * getGeoFirePath maps to the plain "geofire" node.
     */
    public static ChatProvider getInstance() {
        if (instance == null) {
            Log.d("ChatProvider", "firebase helper instance null");
            instance = new ChatProvider();
            instance.initialize(-1);
        }
        return instance;
    }

    /**
     * Maps a team number to its GeoFire root. Values below 1 give "geofire", values above 3 throw,
     * and 1 to 3 give "geofire_" plus a team name, with "instinct" for any value that matches
     * neither TEAM_VALOR nor TEAM_MYSTIC.
     */
    protected static String getGeoFirePath(final int channel) {
        if (channel > 3) throw new NullPointerException("Not more than 3 teams!");

        String channelName = "geofire";
        if (channel >= 1) {
            switch (channel) {
                default:
                    channelName = "instinct";
                    break;
                case FireMessage.TEAM_VALOR:
                    channelName = "valor";
                    break;
                case FireMessage.TEAM_MYSTIC:
                    channelName = "mystic";
                    break;
            }
            channelName = "geofire_" + channelName;
        }

        return channelName;
    }

    private static int compareByTimestamp(final FireMessage message1, final FireMessage message2) {
        return Long.compare(message1.getServerTimestamp(), message2.getServerTimestamp());
    }

    /**
     * Returns the single word that follows name and a space in the lower-cased text, or an empty
     * string. For "Lvl 25", splitting on "lvl " gives ["", "25"], which yields "25". "lvl 25 now"
     * leaves "25 now", which holds a space, so it yields "". A bare "lvl" does not split at all
     * and yields "". The name may appear anywhere, so "hi lvl 7" also yields "7".
     */
    private String extractArgument(final String name, final String text) {
        final String[] split = text.trim().toLowerCase().split(name.toLowerCase() + " ");

        return split.length == 2 && split[1].indexOf(" ") == -1 ? split[1] : "";
    }

    /**
     * Stores the device's position under the key "<serverTimestamp>%%%<message id>", the format
     * that getTimestamp and getKeyId parse back. It reads the location field, not any location
     * passed to postMessage, so that field must already be set. Failures are only logged.
     */
    private void saveLocation(final DatabaseReference messageRef, final long serverTimestamp) {
        geoFire.setLocation(serverTimestamp + "%%%" + messageRef.getKey(), new GeoLocation(location.getLatitude(), location.getLongitude()), new GeoFire.CompletionListener() {
            @Override
            public void onComplete(final String key, final DatabaseError error) {
                if (error != null) {
                    Log.e("ChatProvider", "There was an error saving the location of message: " + key + " to GeoFire: " + error);
                } else {
                    Log.d("ChatProvider", "Location saved on server successfully for message with key " + key);
                }
            }
        });
    }

    private void processCachedLocations(final TreeSet<String> cachedMessageKeys) {
        // The background pass walks a copy, as a new query clears and refills the set meanwhile.
        final TreeSet<String> keys = new TreeSet<>(cachedMessageKeys);
        // processKeys runs off the calling thread, and each fetch it starts is a further
        // background task.
        Task.callInBackground(() -> processKeys(keys));
    }

    private int compareKeysByTimestamp(final String key1, final String key2) {

        // sort newest first
        return Long.compare(getTimestamp(key2), getTimestamp(key1));
    }

    /**
     * Walks the keys newest first: the first INITIAL_MESSAGES_LOAD are fetched and every later one
     * goes to deleteIfOld. With 50 keys, indexes 0 to 39 are fetched and 40 to 49 are checked for
     * age, because i reaches 40 on the 41st key. It returns null only to fit the Callable that
     * Task expects.
     */
    private Object processKeys(final TreeSet<String> cachedMessageKeys) {
        int i = 0;
        for (String key : cachedMessageKeys) {
            if (i++ >= INITIAL_MESSAGES_LOAD)
                deleteIfOld(key); // only the newest messages are fetched, older ones are removed once expired
            else fetchMessage(key);
        }

        return null;
    }

    private void fetchMessage(final String key) {
        Task.callInBackground(() -> fetchMessageFromDatabase(key));
    }

    /**
     * Returns the message id after "%%%"; for "1500000000000%%%abc" that is "abc". A key without
     * the separator throws ArrayIndexOutOfBoundsException.
     */
    private String getKeyId(final String key) {
        final String[] idTimestamp = key.split("%%%");

        return idTimestamp[1];
    }

    /**
     * Extracts the timestamp from a GeoFire key.
     */
    private long getTimestamp(final String key) {
        Long timestamp = timestampCache.get(key);
        if (timestamp == null) {
            final String[] idTimestamp = key.split("%%%");

            // For "1500000000000%%%abc" this parses 1500000000000; a prefix that is not a number
            // throws NumberFormatException.
            timestamp = Long.valueOf(idTimestamp[0]);
            timestampCache.put(key, timestamp);
        }

        return timestamp;
    }

    /**
     * Copies the sorted set into a new list, so every listener and getMessages see the same
     * snapshot in timestamp order, untouched by later additions to messages.
     */
    private void notifyListeners() {
        messagesArray = new ArrayList<>(messages);

        for (FirebaseHelperListener listener : listeners) {
            listener.onMessagesLoaded(messagesArray);
        }
    }

    private void deleteIfOld(final String key) {
        Log.d("ChatProvider", "checkAndDelete");
        long timestamp = getTimestamp(key);

        // serverTime holds the estimated server time in ms. It stays at -1 until the first read
        // in refreshGeoQuery, and the > 10000 guard skips deletion until then.
        if (Prefs.getInstance().isOldMessageRemovalEnabled() && serverTime > 10000) {
            // Example: a serverTime of 1500003600000 and a key stamp of 1500000000000 give 3600000
            // ms, which is 60 minutes, so the entry is removed; at 59 minutes it is kept. Only the
            // GeoFire location is removed here, not the entry in the messages node.
            final long timeElapsed = serverTime - timestamp;
            final long minutes = TimeUnit.MILLISECONDS.toMinutes(timeElapsed);

            if (minutes >= 60) {
                Log.d("ChatProvider", "too old -> deleting: " + key + " age in min: " + minutes);
                geoFire.removeLocation(key);
            }
        }
    }

    /**
     * A "lvl N" command is answered locally. The reward message goes only into messages, nothing
     * is written to the database, and listeners are notified at once.
     */
    private boolean handleBotCommand(final String text) {
        boolean handled = false;
        final String lvl = extractArgument("lvl", text.trim());

        // matches needs the whole argument to be digits, so "25" passes while "25a" and "-3" do
        // not.
        if (lvl.length() > 0 && lvl.matches("\\d+$")) {
            String html = Levels.getInstance().getRewardsHtml(Integer.parseInt(lvl));

            FireMessage message = new FireMessage(html, "Messenger BOT", 0, 0, 0, FireMessage.TYPE_BOT, FireMessage.TEAM_NONE, null, new DateTime(System.currentTimeMillis(), DateTimeZone.UTC).getMillis());
            messages.add(message);
            notifyListeners();

            handled = true;
        }

        return handled;
    }

    /**
     * Reads messages/<id> once. The callback drops null results and messages whose uuid is on the
     * blacklist, tags the rest with the full GeoFire key so that removeMessage can find them, and
     * hands them to the UI thread. The method returns null at once, before the read completes.
     */
    final Object fetchMessageFromDatabase(final String key) {
        databaseReference.child("messages").child(getKeyId(key)).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                FireMessage m = dataSnapshot.getValue(FireMessage.class);
                if (m != null) {
                    Log.d("ChatProvider", "downloaded message: " + m.getText() + " with uuid: " + m.getUuid() + " and serverTimestamp: " + m.getServerTimestamp());
                    // check if the message is not from a blacklisted user
                    for (String blacklistedUuid : Prefs.getInstance().getBlacklist()) {
                        if (blacklistedUuid.equals(m.getUuid())) {
                            Log.d("ChatProvider", "Message from blacklisted user -> dont show");
                            return;
                        }
                    }
                    m.setMessageKey(key);
                    // Adds the message and notifies through Bolts' UI executor, so listeners are
                    // called on the UI thread.
                    Task.call(() -> addMessageAndNotify(m), Task.UI_THREAD_EXECUTOR);
                } else {
                    Log.w("ChatProvider", "Empty message recieved");
                }
            }

            final Object addMessageAndNotify(FireMessage message) {
                messages.add(message);
                notifyListeners();
                return null;
            }

            @Override
            public void onCancelled(final DatabaseError databaseError) {
                Log.w("ChatProvider", "getMessage:onCancelled", databaseError.toException());
            }
        });

        return null;
    }

    /**
     * Listeners are kept in insertion order, and a listener added twice is kept once. Returns this
     * so calls can be chained.
     */
    public ChatProvider addListener(final FirebaseHelperListener listener) {
        listeners.add(listener);

        return this;
    }

    /**
     * Same write sequence as sendMessage, but the message is marked TYPE_LOCATION and takes its
     * coordinates from the location argument; the GeoFire entry still uses the location field.
     * Needs a signed-in user, because user.getUid() is called.
     */
    public void postMessage(final Location location, final String operatorName, final int channel, final String text) {
        final long millis = System.currentTimeMillis();
        final long timestamp = new DateTime(millis, DateTimeZone.UTC).getMillis();

        FireMessage m = new FireMessage(text, operatorName, location.getLatitude(), location.getLongitude(), timestamp, FireMessage.TYPE_LOCATION, channel, user.getUid(), -1);

        // push creates a child with a generated, time-ordered key, and that key becomes the
        // message id part of the GeoFire key.
        final DatabaseReference messageRef = databaseReference.child("messages").push();
        messageRef.setValue(m);

        final DatabaseReference timeRef = databaseReference.child("messages/" + messageRef.getKey() + "/serverTimestamp");
        // Replaces the serverTimestamp child with Firebase's server-time marker. The single read
        // below gets that child's value as a number, which becomes the prefix of the GeoFire key.
        timeRef.setValue(ServerValue.TIMESTAMP);

        timeRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final long serverTimestamp = dataSnapshot.getValue(Long.class);

                saveLocation(messageRef, serverTimestamp);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Expects the full GeoFire key set by fetchMessageFromDatabase. It removes the first local
     * match, then the GeoFire entry, then messages/<id>. Listeners are not notified, so they see
     * the removal only at the next notifyListeners.
     */
    public void removeMessage(final String messageKey) {
        // we extract the uuid to get the concret database-entry
        final String uuid = getKeyId(messageKey);

        for (FireMessage m : messages) {
            if (messageKey.equals(m.getMessageKey())) {
                messages.remove(m);
                // Stops right after the removal, because going on to iterate the TreeSet after a
                // remove would throw ConcurrentModificationException.
                break;
            }
        }

        // delete in GeoFire
        geoFire.removeLocation(messageKey);

        // delete message in database
        databaseReference.child("messages").child(uuid).removeValue();
    }

    /**
     * A handled bot command returns before anything is written. Otherwise this writes a TYPE_TEXT
     * message at the location field, stamps it with server time and saves its GeoFire entry, so
     * location and user must both be set.
     */
    public void sendMessage(final String text, final String operatorName, final int channel) {

        if (handleBotCommand(text)) return;

        final long timestamp = new DateTime(DateTimeZone.UTC).getMillis();

        FireMessage m = new FireMessage(text, operatorName, location.getLatitude(), location.getLongitude(), timestamp, FireMessage.TYPE_TEXT, channel, user.getUid(), -1);

        final DatabaseReference messageRef = databaseReference.child("messages").push();

        messageRef.setValue(m);

        // now listen for the timestamp
        final DatabaseReference timeRef = databaseReference.child("messages/" + messageRef.getKey() + "/serverTimestamp");
        timeRef.setValue(ServerValue.TIMESTAMP);

        timeRef.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final long serverTimestamp = dataSnapshot.getValue(Long.class);
                saveLocation(messageRef, serverTimestamp);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Clears and refreshes the {@link GeoQuery}
     */
    protected void refreshGeoQuery() {

        Log.d("ChatProvider", "update Geofire " + isLoggedIn());
        if (geoQuery != null) {
            if (geoQueryListener != null) {
                geoQuery.removeGeoQueryEventListener(geoQueryListener);
            }
            geoQuery.removeAllListeners();
        }

        // Resetting the cache and the flags sends the new query's first keys through the
        // newest-forty path again. Emptying messages keeps results from the old area or radius
        // from lingering.
        cachedMessageLocations.clear();
        geoQueryReady = false;
        initialLoadDone = false;
        messages.clear();

        // The radius is in kilometres, as GeoFire uses it, and location must already be set.
        geoQuery = geoFire.queryAtLocation(new GeoLocation(location.getLatitude(), location.getLongitude()), radius);
        geoQueryListener = new MyGeoQueryEventListener();
        geoQuery.addGeoQueryEventListener(geoQueryListener);

        // get the serverTimestampOffset
        databaseReference.child(".info/serverTimeOffset").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Long serverTimeOffset = dataSnapshot.getValue(Long.class);

                // Estimated server time in ms, computed once per refresh; deleteIfOld compares key
                // stamps against this fixed value.
                serverTime = System.currentTimeMillis() + serverTimeOffset;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    protected void initialize(int team) {
        Log.d("ChatProvider", "Initializing chatprovider for " + team);

        radius = Prefs.getInstance().getGeofireRadius();

        auth = FirebaseAuth.getInstance();
        user = auth.getCurrentUser();

        databaseReference = FirebaseDatabase.getInstance()
                .getReference();

        Log.d("ChatProvider", "setting firebase user " + user);
        // team picks the GeoFire root through getGeoFirePath, so a value above 3 throws here.
        DatabaseReference geofireReference = FirebaseDatabase.getInstance()
                .getReference(getGeoFirePath(team));

        geoFire = new GeoFire(geofireReference);

        // Registered either way, so radius (and team) changes reach this provider. Without a
        // signed-in user, setup continues when a LoginCompletedEvent reaches onLoginCompleted.
        if (user != null) {
            onLoginCompleted(new LoginCompletedEvent(user));
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void removeListener(FirebaseHelperListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * An anonymous Firebase user counts as not logged in.
     */
    public boolean isLoggedIn() {
        return user != null && !user.isAnonymous();
    }

    /**
     * Returns the last snapshot built by notifyListeners, which is empty until the first
     * notification.
     */
    public List<FireMessage> getMessages() {
        if (messagesArray == null) {
            Log.i("ChatProvider", "messages as array was null");
            messagesArray = new ArrayList<>(messages);
        }

        return messagesArray;
    }

    /**
     * Called by LocationProvider, including once at registration when it already has a location.
     * Each call rebuilds the query from scratch.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.d("ChatProvider", "location changed");

        this.location = location;

        refreshGeoQuery();
    }

    @Subscribe
    public void onLoginCompleted(LoginCompletedEvent event) {
        Log.d("ChatProvider", "Chatprovided received go. Going to work.");

        // Registering here starts location updates. LocationProvider keeps its listeners in a set,
        // so repeated logins do not add this provider twice.
        LocationProvider.getInstance().addListener(this);

        auth = FirebaseAuth.getInstance();
        user = auth.getCurrentUser();
    }

    @Subscribe
    public void onRadiusChanged(GeofireRadiusChangedEvent event) {

        // now react on the changed Setting by updating the geofire
        int newRadius = event.getRadius();

        Log.d("ChatProvider", "update radius to " + newRadius + " km");

        radius = newRadius;
        // Cleared even when no location is known yet; in that case the new radius is only stored
        // for the next refresh.
        messages.clear();

        // only refresh if the location is known
        if (location != null) {
            refreshGeoQuery();
        }
    }

    /**
     * Feeds GeoFire events into a two-phase load: keys found before the ready event are cached and
     * processed as a batch, and later keys are fetched one at a time.
     */
    public class MyGeoQueryEventListener implements GeoQueryEventListener {

        @Override
        public void onKeyEntered(final String key, final GeoLocation location) {
            if (geoQueryReady) {
                Log.d("ChatProvider", "onKeyEntered: " + key);
                fetchMessage(key);
            } else if (!initialLoadDone) {
                Log.d("ChatProvider", "firstUpdate, add : " + key + " to messages");
                cachedMessageLocations.add(key);
            }
        }

        @Override
        public void onKeyExited(final String key) {
        }

        @Override
        public void onKeyMoved(final String key, final GeoLocation location) {
        }

        @Override
        public void onGeoQueryReady() {

            Log.d("ChatProvider", "All initial data has been loaded and events have been fired! cachedMessageLocations size: " + cachedMessageLocations.size());

            geoQueryReady = true;

            // Passes the set itself; processCachedLocations copies it before working in the
            // background.
            processCachedLocations(cachedMessageLocations);

            // corner case: if there are no initial messages - trigger refresh notification
            // otherwise listeners are notified as the fetched messages arrive
            if (cachedMessageLocations.size() == 0 && !initialLoadDone) {
                notifyListeners();
            }

            initialLoadDone = true;
        }

        @Override
        public void onGeoQueryError(final DatabaseError error) {
            Log.e("ChatProvider", "There was an error with this query: " + error);
            // An error tears down and rebuilds the whole query, which also clears messages and the
            // key cache.
            refreshGeoQuery();
        }
    }
}
