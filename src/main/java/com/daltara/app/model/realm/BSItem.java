/*
 * Realm-persisted line item that ties a barcode, itemId and desc to a receipt through receiptId,
 * with a nullable Double total. The empty public constructor lets Realm create instances itself.
 * toString prints every field with strings quoted, so an unset total shows as total=null.
 */
package com.daltara.app.model.realm;

import io.realm.RealmObject;

public class BSItem extends RealmObject {

    private String barcode;
    private String itemId;
    private String receiptId;
    private String desc;
    /**
     * Boxed Double rather than double, so a missing total stays null instead of becoming 0.0.
     */
    private Double total;

    public BSItem() {
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public void setReceiptId(String receiptId) {
        this.receiptId = receiptId;
    }

    @Override
    public String toString() {
        return "BSItem{" +
                "barcode='" + barcode + '\'' +
                ", itemId='" + itemId + '\'' +
                ", receiptId='" + receiptId + '\'' +
                ", desc='" + desc + '\'' +
                ", total=" + total +
                '}';
    }
}
