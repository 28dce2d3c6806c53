// Stand-in for Realm's query: equalTo conditions joined by AND, or() and groups, matched by field name (reflection).
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {
    private final Class<E> clazz;
    private final List<Object> tokens = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        tokens.add(new String[]{fieldName, value});
        return this;
    }

    public RealmQuery<E> beginGroup() {
        tokens.add("(");
        return this;
    }

    public RealmQuery<E> endGroup() {
        tokens.add(")");
        return this;
    }

    public RealmQuery<E> or() {
        tokens.add("|");
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, null, Sort.ASCENDING);
    }

    public RealmResults<E> findAllSorted(String fieldName) {
        return new RealmResults<>(this, fieldName, Sort.ASCENDING);
    }

    public E findFirst() {
        List<E> rows = run();
        return rows.isEmpty() ? null : rows.get(0);
    }

    List<E> run() {
        List<E> rows = new ArrayList<>();
        for (RealmObject object : Realm.table(clazz)) {
            if (any(object, new int[1])) rows.add(clazz.cast(object));
        }
        return rows;
    }

    private boolean any(RealmObject object, int[] at) {
        boolean match = all(object, at);
        while (at[0] < tokens.size() && "|".equals(tokens.get(at[0]))) {
            at[0]++;
            match = all(object, at) || match;
        }
        return match;
    }

    private boolean all(RealmObject object, int[] at) {
        boolean match = true;
        while (at[0] < tokens.size() && !"|".equals(tokens.get(at[0])) && !")".equals(tokens.get(at[0]))) {
            Object token = tokens.get(at[0]++);
            if ("(".equals(token)) {
                match = any(object, at) && match;
                at[0]++;
            } else {
                String[] condition = (String[]) token;
                match = match && Objects.equals(Realm.value(object, condition[0]), condition[1]);
            }
        }
        return match;
    }
}
