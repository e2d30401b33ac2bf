package com.minotro.messenger2;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.minotro.messenger2.models.FireMessage;
import com.minotro.messenger2.providers.ChatProvider;
import com.minotro.messenger2.providers.LocationProvider;
import com.minotro.messenger2.providers.TeamChatProvider;
import com.minotro.messenger2.utils.Prefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import bolts.Task;
import butterknife.internal.DebouncingOnClickListener;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: fresh singletons, a location, running the app's queued work, and a second
 * user who writes through the same database and GeoFire.
 */
public final class TestSupport {

    public static final double LAT = 52.52;
    public static final double LNG = 13.40;

    private TestSupport() {
    }

    /**
     * Robolectric keeps static fields from one test to the next: every singleton starts anew.
     */
    public static void freshApp() throws Exception {
        for (Class<?> type : new Class<?>[]{ChatProvider.class, TeamChatProvider.class, LocationProvider.class,
                FirebaseDatabase.class, FirebaseAuth.class}) {
            setStatic(type, "instance", null);
        }
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(DebouncingOnClickListener.class, "enabled", true);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * A user named ann of the team who finished the tutorial and allowed the location.
     */
    public static void returningUser(int team) {
        Prefs prefs = Prefs.getInstance();
        prefs.completeTutorial();
        prefs.setUsername("ann");
        prefs.setTeam(team);
        grantLocation();
    }

    /**
     * Types the text into the chat view's field and presses send.
     */
    public static void send(View chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_edittext)).setText(text);
        chat.findViewById(R.id.chat_send).performClick();
        settle();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * The device reports a fix at the point.
     */
    public static void moveTo(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        settle();
    }

    /**
     * Lets the time pass on the main thread (animations, delayed posts), then settles.
     */
    public static void waitFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /**
     * Runs the main thread's queue and the background tasks until both are quiet.
     */
    public static void settle() {
        ThreadPoolExecutor background = (ThreadPoolExecutor) Task.BACKGROUND_EXECUTOR;
        int quiet = 0;
        for (int i = 0; i < 400 && quiet < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            boolean idle = background.getActiveCount() == 0 && background.getQueue().isEmpty()
                    && shadowOf(Looper.getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Another user posts a text, as the app does: the message under "messages", then a GeoFire
     * entry keyed "timestamp%%%id" at the point. Returns the GeoFire key.
     */
    public static String postAs(String uuid, String name, String text, double latitude, double longitude,
                                long timestamp, String geofirePath) {
        return post(new FireMessage(text, name, latitude, longitude, timestamp, 0, 0, uuid, timestamp), geofirePath);
    }

    public static String post(FireMessage message, String geofirePath) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("messages").push();
        ref.setValue(message);
        String key = message.serverTimestamp + "%%%" + ref.getKey();
        new GeoFire(FirebaseDatabase.getInstance().getReference(geofirePath))
                .setLocation(key, new GeoLocation(message.latitude, message.longitude));
        settle();
        return key;
    }

    /**
     * The database's value at the path, read through the client API.
     */
    public static Object read(String path) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        settle();
        return value[0];
    }

    public static int childCount(String path) {
        Object value = read(path);
        return value == null ? 0 : ((Map<?, ?>) value).size();
    }

    /**
     * Records every event posted on the app's EventBus from its registration on.
     */
    public static class Events {
        public final List<Object> posted = new ArrayList<>();

        public Events() {
            EventBus.getDefault().register(this);
        }

        @Subscribe
        public void onEvent(Object event) {
            posted.add(event);
        }

        public boolean has(Class<?> type) {
            for (Object event : posted) {
                if (type.isInstance(event)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The texts of the visible views below the view, in order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
