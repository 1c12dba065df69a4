/*
 * A stand-in for Realm's io.realm.RealmList, not the real library: a plain list of the objects
 * that a model holds. Realm.copyToRealm stores its elements in their own table.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
