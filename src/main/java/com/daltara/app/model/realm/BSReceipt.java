/*
 * Realm-persisted receipt holding publicId, storeName, purchaseDate as a nullable Long, and a
 * RealmList of BSItem rows. toString prints the items through itemsToString, which yields null
 * when the list is null and otherwise concatenates each item's toString between brackets.
 */
package com.daltara.app.model.realm;

import io.realm.RealmList;
import io.realm.RealmObject;

public class BSReceipt extends RealmObject {

    /**
     * Static constant key string, not a stored column; Realm does not persist static fields.
     */
    public static final String BS_RECEIPT_ID = "bsReceiptId";

    private String publicId;
    private String storeName;
    private Long purchaseDate;
    private RealmList<BSItem> items;

    public BSReceipt() {
    }

    public RealmList<BSItem> getItems() {
        return items;
    }

    public void setItems(RealmList<BSItem> items) {
        this.items = items;
    }

    public String getPublicId() {
        return publicId;
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    public Long getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(Long purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    /**
     * Items are appended with no separator. For example, two items print as
     * [BSItem{...}BSItem{...}], and an empty list prints [].
     */
    private String itemsToString() {
        StringBuilder sb = null;
        if (items != null) {
            sb = new StringBuilder();
            sb.append("[");
            for (BSItem item : items)
                sb.append(item.toString());
            sb.append("]");
        }
        return sb != null ? sb.toString() : null;
    }

    @Override
    public String toString() {
        return "BSReceipt{" +
                "items=" + itemsToString() +
                ", publicId='" + publicId + '\'' +
                ", storeName='" + storeName + '\'' +
                ", purchaseDate=" + purchaseDate +
                '}';
    }
}
