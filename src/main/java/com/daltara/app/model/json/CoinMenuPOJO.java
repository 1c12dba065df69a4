/*
 * Six int amounts, each read through its own getter. The class has no setter or constructor that
 * assigns them, so any amount missing from the source data reads as 0.
 */
package com.daltara.app.model.json;

public class CoinMenuPOJO {

    int receipt, product, cashOut, inviteFriend, referredReward, barcode;



    public int getReceipt() {
        return receipt;
    }

    public int getProduct() {
        return product;
    }

    public int getCashOut() {
        return cashOut;
    }

    public int getInviteFriend() {
        return inviteFriend;
    }

    public int getReferredReward() {
        return referredReward;
    }

    public int getBarcode() {
        return barcode;
    }
}
