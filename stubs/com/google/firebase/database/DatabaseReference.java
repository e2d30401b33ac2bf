package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

/**
 * Part of the Firebase Realtime Database stand-in (see FirebaseDatabase): one location in the
 * database. A priority is accepted as Firebase takes it; nothing here orders by it.
 */
public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null, null, null);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, String.join("/", FirebaseDatabase.segments(path + "/" + pathString)));
    }

    /**
     * A new child with a unique key; later pushes sort after earlier ones.
     */
    public DatabaseReference push() {
        return child(database.nextPushKey());
    }

    public String getKey() {
        return getKeyOrNull();
    }

    public Task<Void> setValue(Object value) {
        database.write(path, value);
        return new Task<>();
    }

    public Task<Void> setValue(Object value, Object priority) {
        return setValue(value);
    }

    public void setValue(Object value, CompletionListener listener) {
        setValue(value);
        database.post(() -> listener.onComplete(null, this));
    }

    public void setValue(Object value, Object priority, CompletionListener listener) {
        setValue(value, listener);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
