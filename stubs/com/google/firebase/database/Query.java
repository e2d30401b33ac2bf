/*
 * Derives immutable queries from a path, an ordering child and a range, then registers listeners
 * with the owning FirebaseDatabase or reads the matching children from it.
 */
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the Firebase Realtime Database stand-in (see FirebaseDatabase): the children of a node,
 * ordered by one child's value and limited to a range of it.
 */
public class Query {

    final FirebaseDatabase database;
    final String path;
    private final String orderByChild;
    private final String startAt;
    private final String endAt;

    Query(FirebaseDatabase database, String path, String orderByChild, String startAt, String endAt) {
        this.database = database;
        this.path = path;
        this.orderByChild = orderByChild;
        this.startAt = startAt;
        this.endAt = endAt;
    }

    public Query orderByChild(String child) {
        return new Query(database, path, child, startAt, endAt);
    }

    public Query startAt(String value) {
        return new Query(database, path, orderByChild, value, endAt);
    }

    public Query endAt(String value) {
        return new Query(database, path, orderByChild, startAt, value);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addChildListener(this, listener);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        database.removeChildListener(listener);
    }

    /**
     * Reads the query's value now; the listener gets it on the main thread.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Object value = database.read(path);
        if (orderByChild != null) {
            Map<String, Object> children = matchingChildren(value);
            value = children.isEmpty() ? null : children;
        }
        DataSnapshot snapshot = new DataSnapshot(getKeyOrNull(), value);
        database.post(() -> listener.onDataChange(snapshot));
    }

    String getKeyOrNull() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The node's children whose ordering child is a string within the range.
     */
    Map<String, Object> matchingChildren(Object node) {
        // Keeps the node map's own order, whereas Firebase sorts the children by the ordering
        // child's value.
        Map<String, Object> children = new LinkedHashMap<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                if (matches(entry.getValue())) {
                    children.put((String) entry.getKey(), entry.getValue());
                }
            }
        }
        return children;
    }

    private boolean matches(Object child) {
        if (orderByChild == null) {
            return true;
        }
        Object value = child instanceof Map ? ((Map<?, ?>) child).get(orderByChild) : null;
        if (!(value instanceof String)) {
            return startAt == null && endAt == null;
        }
        String text = (String) value;
        return (startAt == null || text.compareTo(startAt) >= 0) && (endAt == null || text.compareTo(endAt) <= 0);
    }
}
