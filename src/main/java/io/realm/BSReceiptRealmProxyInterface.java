/*
 * Accessor contract for receipt records; items has only a getter, which returns a RealmList of
 * BSItem rather than a plain value.
 */
package io.realm;

import com.daltara.app.model.realm.BSItem;

public interface BSReceiptRealmProxyInterface {
    public String realmGet$publicId();
    public void realmSet$publicId(String value);
    public String realmGet$storeName();
    public void realmSet$storeName(String value);
    public Long realmGet$purchaseDate();
    public void realmSet$purchaseDate(Long value);
    public RealmList<BSItem> realmGet$items();
}
