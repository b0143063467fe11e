// Stands in for io.realm.RealmList (Realm Java 10): a plain list; Realm stores its elements as links.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
    public RealmList() {
        super();
    }
}
