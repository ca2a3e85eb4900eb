// Stand-in for Cloud Firestore's SetOptions: merge() keeps the fields a set does not name.
package com.google.firebase.firestore;

public class SetOptions {
    private static final SetOptions MERGE = new SetOptions(true);

    final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    public static SetOptions merge() {
        return MERGE;
    }
}
