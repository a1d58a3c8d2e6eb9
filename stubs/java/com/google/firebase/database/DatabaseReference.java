// Stand-in for Firebase Realtime Database's DatabaseReference (not served here): reads and writes
// a location of the shared in-process tree kept by Query.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    private static long lastPush;

    DatabaseReference(List<String> path) {
        super(path, null, null, 0);
    }

    public DatabaseReference getRoot() {
        return new DatabaseReference(new ArrayList<String>());
    }

    public DatabaseReference child(String pathString) {
        List<String> p = new ArrayList<String>(path);
        for (String s : pathString.split("/")) {
            if (!s.isEmpty()) {
                p.add(s);
            }
        }
        return new DatabaseReference(p);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    // New key: milliseconds * 10000 plus a counter for keys made in the same millisecond, written
    // in base 36 (0-9 then a-z, ASCII order) padded to 13 characters, so keys sort in creation order.
    public DatabaseReference push() {
        long n;
        synchronized (TREE) {
            n = lastPush = Math.max(System.currentTimeMillis() * 10000, lastPush + 1);
        }
        return child(String.format("%13s", Long.toString(n, 36)).replace(' ', '0'));
    }

    public void setValue(Object value) {
        synchronized (TREE) {
            write(path, value);
            changed();
        }
    }

    public void updateChildren(Map<String, Object> update) {
        synchronized (TREE) {
            for (Map.Entry<String, Object> e : update.entrySet()) {
                write(child(e.getKey()).path, e.getValue());
            }
            changed();
        }
    }
}
