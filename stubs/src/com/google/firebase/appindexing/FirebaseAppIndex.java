// Stand-in for Firebase App Indexing (com.google.firebase.appindexing.FirebaseAppIndex): keeps the indexed items in memory.
package com.google.firebase.appindexing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseAppIndex {
    private static final FirebaseAppIndex INSTANCE = new FirebaseAppIndex();
    private final List<Indexable> indexed = Collections.synchronizedList(new ArrayList<>());

    public static FirebaseAppIndex getInstance() {
        return INSTANCE;
    }

    public void update(Indexable... indexables) {
        // Repeats are appended, while Firebase App Indexing replaces items by URL.
        Collections.addAll(indexed, indexables);
    }

    public List<Indexable> getIndexed() {
        return new ArrayList<>(indexed);
    }
}
