/*
 * A stand-in for Realm's io.realm.Sort, not the real library: the order of findAllSorted.
 */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
