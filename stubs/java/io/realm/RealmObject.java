/*
 * A stand-in for Realm's io.realm.RealmObject, not the real library: the base of the stored
 * models. An object stays valid until it is deleted from the store.
 */
package io.realm;

public abstract class RealmObject {

    transient boolean deleted;

    public boolean isValid() {
        return !deleted;
    }
}
