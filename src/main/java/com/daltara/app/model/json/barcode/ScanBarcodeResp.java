/*
 * Extends the barcode scan request with one Balance, so a response carries every request field
 * plus the account balances.
 */
package com.daltara.app.model.json.barcode;

import com.daltara.app.model.json.Balance;

public class ScanBarcodeResp extends ScanBarcodeReq{
    private Balance balances;

    public Balance getBalances() {
        return balances;
    }

    public void setBalances(Balance balance) {
        balances = balance;
    }
}
