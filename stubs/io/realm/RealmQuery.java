// Stand-in for Realm's query (io.realm.RealmQuery): looks up the stored objects of one class.
package io.realm;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /** All stored objects of the class, in the order they were created. */
    public RealmResults<E> findAll() {
        return new RealmResults<>(realm.stored(clazz));
    }
}
