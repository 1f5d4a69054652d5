// Stand-in for Firestore's QuerySnapshot: the documents of one collection read from the in-process store.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {

    final List<QueryDocumentSnapshot> documents = new ArrayList<>();

    @Override
    public Iterator<QueryDocumentSnapshot> iterator() {
        return documents.iterator();
    }
}
