/*
 * Callback that receives a sweepstake ID, a ticket count and the PurchaseEntriesResp.PurchaseType
 * of the purchase.
 */
package com.daltara.app.listeners;

import com.daltara.app.model.json.PurchaseEntriesResp;

public interface OnPurchaseEntriesListener {

    public void onPurchaseEntries(String sweepstakeID, int numTickets, PurchaseEntriesResp.PurchaseType purchaseType);

}
