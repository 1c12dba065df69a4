/*
 * Realm-persisted summary of a receipt: publicId, storeName, nullable itemCount and expiration,
 * plus isStarted and isDone flags. It is also Serializable, and toString lists every field.
 */
package com.daltara.app.model.realm;

import io.realm.RealmObject;

import java.io.Serializable;

public class BSReceiptSummary extends RealmObject implements Serializable {

    /**
     * Static, so Realm does not store it; it only holds the simple class name.
     */
    public static final String TAG = BSReceiptSummary.class.getSimpleName();

    private Long expiration;
    private String publicId;
    private String storeName;
    private Integer itemCount;
    /**
     * Primitive booleans, unlike the boxed fields, can never be null and read false until set.
     */
    private boolean isStarted;
    private boolean isDone;

    public BSReceiptSummary() {
    }

    public Long getExpiration() {
        return expiration;
    }

    public void setExpiration(Long expiration) {
        this.expiration = expiration;
    }

    public boolean isStarted() {
        return isStarted;
    }

    /**
     * Setter names drop the is prefix: setStarted writes isStarted and setDone writes isDone.
     */
    public void setStarted(boolean started) {
        isStarted = started;
    }

    public Integer getItemCount() {
        return itemCount;
    }

    public void setItemCount(Integer itemCount) {
        this.itemCount = itemCount;
    }

    public String getPublicId() {
        return publicId;
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public boolean isDone() {
        return isDone;
    }

    public void setDone(boolean done) {
        isDone = done;
    }

    @Override
    public String toString() {
        return "BSReceiptSummary{" +
                "expiration=" + expiration +
                ", publicId='" + publicId + '\'' +
                ", storeName='" + storeName + '\'' +
                ", itemCount=" + itemCount +
                ", isStarted=" + isStarted +
                ", isDone=" + isDone +
                '}';
    }
}
