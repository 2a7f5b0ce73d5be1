// Stand-in for the Realm database (io.realm.Realm), whose Android build needs native code that
// cannot load here. Keeps the objects created in transactions in memory, per class, for the run.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static Realm defaultInstance;
    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context context) {
        if (defaultInstance == null) {
            defaultInstance = new Realm();
        }
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultInstance == null) {
            throw new IllegalStateException("Call Realm.init(Context) before getDefaultInstance()");
        }
        return defaultInstance;
    }

    /** Runs the transaction on the calling thread against this store. */
    public void executeTransaction(Transaction transaction) {
        synchronized (tables) {
            transaction.execute(this);
        }
    }

    /** Makes a new object of the class through its no-argument constructor and stores it. */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        E object;
        try {
            object = clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
        synchronized (tables) {
            tables.computeIfAbsent(clazz, c -> new ArrayList<>()).add(object);
        }
        return object;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    @SuppressWarnings("unchecked")
    <E extends RealmObject> List<E> stored(Class<E> clazz) {
        synchronized (tables) {
            List<RealmObject> rows = tables.get(clazz);
            return rows == null ? new ArrayList<>() : new ArrayList<>((List<E>) (List<?>) rows);
        }
    }
}
