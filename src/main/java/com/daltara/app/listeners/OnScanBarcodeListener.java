/*
 * Callback that receives a barcode string, its type string and a check flag.
 */
package com.daltara.app.listeners;

public interface OnScanBarcodeListener {
    void onScanBarcode(String barcode, String barcodeType, boolean isCheck);
}
