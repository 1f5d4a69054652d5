// Stand-in for Firebase Cloud Firestore (not served by any registry): a small document store kept in the
// app's process. Documents live under their slash-separated path, e.g. "user_detail/u1/profile/login_info".
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    final Map<String, Map<String, Object>> documents = new TreeMap<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    /**
     * Any path is accepted here, whereas Firestore throws IllegalArgumentException for a
     * collection path with an even number of segments.
     */
    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /**
     * There is no check here either, whereas Firestore throws for a document path with an odd
     * number of segments.
     */
    public DocumentReference document(String documentPath) {
        return new DocumentReference(this, documentPath);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    synchronized void store(String path, Map<String, Object> data) {
        // Firestore keeps whole numbers as 64-bit integers, so they read back as Long.
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                value = ((Number) value).longValue();
            }
            copy.put(entry.getKey(), value);
        }
        documents.put(path, copy);
    }

    synchronized void remove(String path) {
        documents.remove(path);
    }

    synchronized DocumentSnapshot read(String path) {
        Map<String, Object> data = documents.get(path);
        return new DocumentSnapshot(path, data == null ? null : new HashMap<>(data));
    }

    synchronized QuerySnapshot readCollection(String collectionPath) {
        QuerySnapshot snapshot = new QuerySnapshot();
        String prefix = collectionPath + "/";
        for (Map.Entry<String, Map<String, Object>> entry : documents.entrySet()) {
            String path = entry.getKey();
            if (path.startsWith(prefix) && path.indexOf('/', prefix.length()) < 0) {
                snapshot.documents.add(new QueryDocumentSnapshot(path, new HashMap<>(entry.getValue())));
            }
        }
        return snapshot;
    }
}
