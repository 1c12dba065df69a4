package com.daltara.app.model.json.barcode;

/**
 * Barcode scanning part of the account state: selected asks the user to opt in, receipt is the
 * receipt to scan.
 */
public class BSState {
    private boolean selected;
    private BSReceiptSummaryPOJO receipt;

    public boolean isSelected() {
        return selected;
    }

    public BSReceiptSummaryPOJO getReceipt() {
        return receipt;
    }
}
