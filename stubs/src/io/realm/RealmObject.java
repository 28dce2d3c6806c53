// Stand-in for Realm's model base class. Stored (managed) objects live in the in-memory store of the Realm stand-in;
// their listeners are told after each committed transaction.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public abstract class RealmObject {
    boolean managed;
    boolean valid = true;
    final List<RealmChangeListener> listeners = new ArrayList<>();

    public final boolean isValid() {
        return valid;
    }

    public final <E extends RealmObject> void addChangeListener(RealmChangeListener<E> listener) {
        if (listeners.isEmpty()) Realm.watch(this);
        listeners.add(listener);
    }

    public final <E extends RealmObject> void removeChangeListener(RealmChangeListener<E> listener) {
        listeners.remove(listener);
    }
}
