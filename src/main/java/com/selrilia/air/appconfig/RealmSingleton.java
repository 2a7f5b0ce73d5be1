/*
 * Holds one Realm from the default configuration, created when the class loads, so Realm.init must
 * already have run; setRealm replaces the held Realm for every caller.
 */
package com.selrilia.air.appconfig;

import io.realm.Realm;

public class RealmSingleton {
    private final static RealmSingleton single = new RealmSingleton();
    private Realm realm;

    public static RealmSingleton getInstance() {
        return single;
    }

    private RealmSingleton() {
        realm = Realm.getDefaultInstance();
    }

    public Realm getRealm() {
        return realm;
    }

    public void setRealm(Realm realm) {
        this.realm = realm;
    }

}
