// Stand-in for Realm's model base class (io.realm.RealmObject): marks the classes the store keeps.
package io.realm;

public abstract class RealmObject {
}
