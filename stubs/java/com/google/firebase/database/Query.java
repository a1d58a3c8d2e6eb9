// Stand-in for Firebase Realtime Database's Query (not served here). Holds the one in-process tree
// (nested key-sorted maps, shared by every FirebaseDatabase) and the child listeners; callbacks are
// posted to the main looper, as the real client delivers them.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {
    static final TreeMap<String, Object> TREE = new TreeMap<String, Object>();
    private static final List<Watch> WATCHES = new ArrayList<Watch>();

    final List<String> path;
    private final String orderBy;
    private final String equalTo;
    private final int limit;

    Query(List<String> path, String orderBy, String equalTo, int limit) {
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
        this.limit = limit;
    }

    public Query orderByChild(String child) {
        return new Query(path, child, equalTo, limit);
    }

    public Query equalTo(String value) {
        return new Query(path, orderBy, value, limit);
    }

    public Query limitToLast(int n) {
        return new Query(path, orderBy, equalTo, n);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        TreeMap<String, Object> children;
        synchronized (TREE) {
            children = matches();
        }
        final DataSnapshot snapshot = new DataSnapshot(key(), children.isEmpty() ? null : children);
        post(() -> listener.onDataChange(snapshot));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        synchronized (TREE) {
            Watch w = new Watch(this, listener);
            WATCHES.add(w);
            w.refresh();
        }
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        synchronized (TREE) {
            WATCHES.removeIf(w -> w.listener == listener);
        }
    }

    private String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    // Copies of the children at this location that the query keeps, in key order. Caller holds TREE.
    private TreeMap<String, Object> matches() {
        Object node = TREE;
        for (String s : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(s) : null;
        }
        TreeMap<String, Object> out = new TreeMap<String, Object>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                Object v = e.getValue();
                // Without equalTo, orderByChild here neither filters nor reorders the results,
                // which stay in key order. The Firebase client orders children by that child's
                // value.
                if (orderBy == null || equalTo == null
                        || (v instanceof Map && equalTo.equals(((Map<?, ?>) v).get(orderBy)))) {
                    out.put((String) e.getKey(), copy(v));
                }
            }
        }
        // Keeps the last n children by key. The Firebase client applies limitToLast in
        // orderByChild order when one is set, so the two can differ when child values and key
        // order disagree.
        while (limit > 0 && out.size() > limit) {
            out.pollFirstEntry();
        }
        return out;
    }

    // Deep copy into sorted maps, dropping nulls and empty nodes (null if nothing is left).
    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        TreeMap<String, Object> out = new TreeMap<String, Object>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            Object v = copy(e.getValue());
            if (v != null) {
                out.put((String) e.getKey(), v);
            }
        }
        return out.isEmpty() ? null : out;
    }

    // Sets (or with null removes) the node at path, pruning parents left empty. Caller holds TREE.
    @SuppressWarnings("unchecked")
    static void write(List<String> path, Object value) {
        Object v = copy(value);
        List<TreeMap<String, Object>> nodes = new ArrayList<TreeMap<String, Object>>();
        TreeMap<String, Object> node = TREE;
        for (int i = 0; i < path.size() - 1; i++) {
            nodes.add(node);
            Object next = node.get(path.get(i));
            if (!(next instanceof TreeMap)) {
                if (v == null) {
                    return;
                }
                next = new TreeMap<String, Object>();
                node.put(path.get(i), next);
            }
            node = (TreeMap<String, Object>) next;
        }
        if (v == null) {
            node.remove(path.get(path.size() - 1));
        } else {
            node.put(path.get(path.size() - 1), v);
        }
        for (int i = nodes.size() - 1; i >= 0 && node.isEmpty(); i--) {
            nodes.get(i).remove(path.get(i));
            node = nodes.get(i);
        }
    }

    // After a write: every child listener diffs its query against what it last saw. Caller holds TREE.
    static void changed() {
        for (Watch w : WATCHES) {
            w.refresh();
        }
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static class Watch {
        private final Query query;
        private final ChildEventListener listener;
        private TreeMap<String, Object> seen = new TreeMap<String, Object>();

        Watch(Query query, ChildEventListener listener) {
            this.query = query;
            this.listener = listener;
        }

        /**
         * Only added and changed children are reported. A child that is deleted or drops out of
         * the query never gets onChildRemoved, and onChildMoved is never called, unlike the
         * Firebase client.
         */
        void refresh() {
            TreeMap<String, Object> now = query.matches();
            for (Map.Entry<String, Object> e : now.entrySet()) {
                final DataSnapshot snapshot = new DataSnapshot(e.getKey(), e.getValue());
                final String previous = now.lowerKey(e.getKey());
                if (!seen.containsKey(e.getKey())) {
                    post(() -> listener.onChildAdded(snapshot, previous));
                } else if (!seen.get(e.getKey()).equals(e.getValue())) {
                    post(() -> listener.onChildChanged(snapshot, previous));
                }
            }
            seen = now;
        }
    }
}
