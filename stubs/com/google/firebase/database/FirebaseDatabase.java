/*
 * Keeps one process-wide tree of TreeMaps. Each write rebuilds the path, drops emptied parents and
 * re-diffs every child listener registered on an ancestor or descendant path. Unlike the Firebase
 * client there is no server, persistence or sync, so a write is seen by the next read at once.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Stand-in for the Firebase Realtime Database, a server: one in-memory database in this process,
 * behind the client classes that the app and GeoFire call. Values are kept as Firebase keeps
 * them (maps, lists, Long, Double, String, Boolean); listeners are called on the main thread.
 */
public class FirebaseDatabase {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static FirebaseDatabase instance;

    private final Map<String, Object> root = new TreeMap<>();
    private final List<ChildRegistration> childRegistrations = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private final int[] lastRandomChars = new int[12];
    private long lastPushTime;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /**
     * Keys in time order: 8 characters of the push time, then 12 random ones that count up when
     * two pushes share one millisecond.
     */
    synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        if (now == lastPushTime) {
            int i = 11;
            while (lastRandomChars[i] == 63) {
                lastRandomChars[i--] = 0;
            }
            lastRandomChars[i]++;
        } else {
            for (int i = 0; i < 12; i++) {
                lastRandomChars[i] = random.nextInt(64);
            }
        }
        lastPushTime = now;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        for (int i = 0; i < 12; i++) {
            key[8 + i] = PUSH_CHARS.charAt(lastRandomChars[i]);
        }
        return new String(key);
    }

    void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * The value at the path, a copy. The server's clock is this machine's, so its offset is 0.
     */
    synchronized Object read(String path) {
        // A fixed offset of 0, unlike Firebase, which reports the measured difference between the
        // server clock and the local clock.
        if (path.equals(".info/serverTimeOffset")) {
            return 0L;
        }
        Object node = root;
        for (String segment : segments(path)) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(segment);
        }
        return copy(node);
    }

    @SuppressWarnings("unchecked")
    synchronized void write(String path, Object value) {
        Object stored = toStored(value);
        List<String> segments = segments(path);
        if (segments.isEmpty()) {
            root.clear();
            if (stored instanceof Map) {
                root.putAll((Map<String, Object>) stored);
            }
        } else {
            List<Map<String, Object>> parents = new ArrayList<>();
            Map<String, Object> node = root;
            for (String segment : segments.subList(0, segments.size() - 1)) {
                parents.add(node);
                Object next = node.get(segment);
                if (!(next instanceof Map)) {
                    if (stored == null) {
                        // nothing there to remove
                        return;
                    }
                    next = new TreeMap<String, Object>();
                    node.put(segment, next);
                }
                node = (Map<String, Object>) next;
            }
            String last = segments.get(segments.size() - 1);
            if (stored == null) {
                node.remove(last);
            } else {
                node.put(last, stored);
            }
            // Firebase keeps no empty nodes.
            for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                parents.get(i).remove(segments.get(i));
                node = parents.get(i);
            }
        }
        for (ChildRegistration registration : childRegistrations) {
            if (isRelated(path, registration.query.path)) {
                registration.update();
            }
        }
    }

    synchronized void addChildListener(Query query, ChildEventListener listener) {
        ChildRegistration registration = new ChildRegistration(query, listener);
        childRegistrations.add(registration);
        registration.update();
    }

    synchronized void removeChildListener(ChildEventListener listener) {
        for (Iterator<ChildRegistration> it = childRegistrations.iterator(); it.hasNext(); ) {
            if (it.next().listener == listener) {
                it.remove();
            }
        }
    }

    static List<String> segments(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments;
    }

    private static boolean isRelated(String path1, String path2) {
        String a = "/" + String.join("/", segments(path1)) + "/";
        String b = "/" + String.join("/", segments(path2)) + "/";
        return a.startsWith(b) || b.startsWith(a);
    }

    /**
     * Turns what the app writes into stored values: numbers become Long or Double, objects a map
     * of their fields, ServerValue.TIMESTAMP the server's time; nulls and empty maps are left out.
     */
    private static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (ServerValue.TIMESTAMP.equals(value)) {
            return System.currentTimeMillis();
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(toStored(item));
            }
            return list;
        }
        Map<String, Object> map = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putStored(map, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else {
            try {
                // Every declared non-static field of the class and its superclasses is written,
                // private ones included, whatever getters exist; Firebase maps public getters and
                // public fields instead.
                for (Class<?> c = value.getClass(); c != Object.class; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                            field.setAccessible(true);
                            putStored(map, field.getName(), field.get(value));
                        }
                    }
                }
            } catch (IllegalAccessException e) {
                throw new DatabaseException("Failed to serialize " + value.getClass(), e);
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putStored(Map<String, Object> map, String key, Object value) {
        Object stored = toStored(value);
        if (stored != null) {
            map.put(key, stored);
        }
    }

    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put((String) entry.getKey(), copy(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(copy(item));
            }
            return list;
        }
        return value;
    }

    /**
     * A child listener on a query, with the children it was last told of: after a write it is
     * told what was added, changed and removed since.
     */
    private class ChildRegistration {
        final Query query;
        final ChildEventListener listener;
        Map<String, Object> known = new LinkedHashMap<>();

        ChildRegistration(Query query, ChildEventListener listener) {
            this.query = query;
            this.listener = listener;
        }

        /**
         * Events already queued for a listener that was removed meanwhile are dropped.
         */
        private void deliver(Runnable event) {
            post(() -> {
                synchronized (FirebaseDatabase.this) {
                    if (!childRegistrations.contains(this)) {
                        return;
                    }
                }
                event.run();
            });
        }

        void update() {
            Map<String, Object> current = query.matchingChildren(read(query.path));
            for (Map.Entry<String, Object> entry : known.entrySet()) {
                if (!current.containsKey(entry.getKey())) {
                    DataSnapshot snapshot = new DataSnapshot(entry.getKey(), entry.getValue());
                    deliver(() -> listener.onChildRemoved(snapshot));
                }
            }
            for (Map.Entry<String, Object> entry : current.entrySet()) {
                DataSnapshot snapshot = new DataSnapshot(entry.getKey(), entry.getValue());
                if (!known.containsKey(entry.getKey())) {
                    // previousChildName is always null here, while Firebase passes the key of the
                    // preceding child; onChildMoved is never called by this stub.
                    deliver(() -> listener.onChildAdded(snapshot, null));
                } else if (!known.get(entry.getKey()).equals(entry.getValue())) {
                    deliver(() -> listener.onChildChanged(snapshot, null));
                }
            }
            known = current;
        }
    }
}
