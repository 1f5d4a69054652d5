// Stand-in for Firestore's CollectionReference: a collection path in the in-process FirebaseFirestore store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class CollectionReference {

    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, path + "/" + documentPath);
    }

    /**
     * Reads the store now and returns a finished task, whereas Firestore's get completes
     * asynchronously.
     */
    public Task<QuerySnapshot> get() {
        return Tasks.forResult(firestore.readCollection(path));
    }
}
