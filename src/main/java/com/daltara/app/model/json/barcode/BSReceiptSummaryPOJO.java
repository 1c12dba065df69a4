package com.daltara.app.model.json.barcode;

/**
 * The receipt chosen for barcode scanning, as the account state sends it. expiration is in epoch
 * milliseconds.
 */
public class BSReceiptSummaryPOJO {
    private String publicId;
    private String storeName;
    private Long expiration;
    private int itemCount;

    public String getPublicId() {
        return publicId;
    }

    public String getStoreName() {
        return storeName;
    }

    public Long getExpiration() {
        return expiration;
    }

    public int getItemCount() {
        return itemCount;
    }
}
