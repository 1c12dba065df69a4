/*
 * Pairs an item id with its scanned barcode; the no-argument constructor leaves both null, and
 * neither field changes after construction.
 */
package com.daltara.app.model.json.barcode;

public class ScanBarcodeReq {
    private String itemId;
    private String barcode;

    public ScanBarcodeReq() {
    }

    public ScanBarcodeReq(String itemId, String barcode) {
        this.itemId = itemId;
        this.barcode = barcode;
    }

    public String getItemId() {
        return itemId;
    }

    public String getBarcode() {
        return barcode;
    }
}
