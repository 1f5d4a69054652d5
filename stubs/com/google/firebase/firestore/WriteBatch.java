// Stand-in for Firestore's WriteBatch: writes collected and then applied together to the in-process store on commit.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WriteBatch {

    private final FirebaseFirestore firestore;
    private final List<DocumentReference> references = new ArrayList<>();
    private final List<Map<String, Object>> values = new ArrayList<>();

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public WriteBatch set(DocumentReference documentRef, Map<String, Object> data) {
        references.add(documentRef);
        values.add(data);
        return this;
    }

    /**
     * Firestore rejects reuse of a committed batch, but here the writes are kept, so committing
     * again reapplies them.
     */
    public Task<Void> commit() {
        synchronized (firestore) {
            for (int i = 0; i < references.size(); i++) {
                firestore.store(references.get(i).path, values.get(i));
            }
        }
        return Tasks.forResult(null);
    }
}
