// Stand-in for Firebase Realtime Database (not served here): a path into the in-memory JSON tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final List<String> keys = new ArrayList<>();

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
    }

    public DatabaseReference child(String path) {
        DatabaseReference child = new DatabaseReference(database, path);
        child.keys.addAll(0, keys);
        return child;
    }

    /** Replaces the subtree at this path; null removes it. */
    public void setValue(Object value) {
        JsonElement tree = value == null ? null : new Gson().toJsonTree(value);
        // The write goes at once into the in-memory tree and no further, unlike Firebase, which
        // syncs it to a server.
        synchronized (database) {
            JsonObject node = database.root;
            for (String key : keys.subList(0, keys.size() - 1)) {
                if (!node.has(key) || !node.get(key).isJsonObject()) {
                    node.add(key, new JsonObject());
                }
                node = node.getAsJsonObject(key);
            }
            String last = keys.get(keys.size() - 1);
            if (tree == null) {
                node.remove(last);
            } else {
                node.add(last, tree);
            }
        }
    }

    /** Posts one snapshot of the subtree at this path on the main looper, as the real client does. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final JsonElement value;
        synchronized (database) {
            JsonElement node = database.root;
            for (String key : keys) {
                node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(key) : null;
            }
            value = node == null ? null : node.deepCopy();
        }
        // Only onDataChange is ever posted here, while Firebase calls onCancelled when a read is
        // denied.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                listener.onDataChange(new DataSnapshot(value));
            }
        });
    }
}
