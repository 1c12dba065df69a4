/*
 * Keeps a barcode-scanning receipt flow in the default Realm: a receipt summary, one full receipt
 * with its items, and per-item barcodes that are filled in as items are scanned.
 * insertBSReceiptSummary replaces the whole summary table on each call. insertBSReceipt replaces
 * the receipt and item tables, but only when the given publicId is not stored yet. Items are tied
 * to their receipt through the receiptId field set on insert, and all count and barcode queries
 * filter on that field. deleteFromAllTablesByReceiptId removes one receipt id's rows from all
 * three tables in one transaction.
 */
package com.daltara.app.contoller.realm;

import com.daltara.app.model.json.barcode.BSReceiptSummaryPOJO;
import com.daltara.app.model.realm.BSItem;
import com.daltara.app.model.realm.BSReceipt;
import com.daltara.app.model.realm.BSReceiptSummary;
import com.daltara.app.utils.Logger;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * Static helpers over the default Realm for the receipt summary, receipt and item tables. Every
 * method opens its own instance with Realm.getDefaultInstance(), and closes it unless it returns a
 * stored object. A transaction body queries the Realm that it is given.
 */
public class BSRealmController {

    /**
     * Tag passed to Logger for every message written by this class.
     */
    public static final String TAG = "BSRealmController";

    //________ MISC _________//

    public interface UpdateItemSuccessListener {
        /**
         * Called by updateBSReceipt after its asynchronous transaction commits; isSuccess is the
         * caller's own flag passed through unchanged, not a result of the update.
         */
        void onUpdateItemSuccess(String itemPublicId, boolean isSuccess);
    }

    //________ INSERT _________//

    public static void insertBSReceiptSummary(final BSReceiptSummaryPOJO bsReceiptSummaryPOJO) {
        // Obtain a Realm instance
        Realm myRealm = Realm.getDefaultInstance();
        // Synchronous transaction: the summary table has been cleared and refilled by the time the
        // method returns, so a lookup made right after it sees the new row.
        myRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm myRealm) {
                // clear table
                RealmResults<BSReceiptSummary> receiptSummaries = myRealm.where(BSReceiptSummary.class).findAll();
                if (receiptSummaries != null) {
                    Logger.i(TAG, String.format("ReceiptSummary table before deletion - %s", receiptSummaries.toString()));
                    receiptSummaries.deleteAllFromRealm();
                }
                // insert a new record
                BSReceiptSummary bsReceiptSummary = myRealm.createObject(BSReceiptSummary.class);
                bsReceiptSummary.setPublicId(bsReceiptSummaryPOJO.getPublicId());
                bsReceiptSummary.setStoreName(bsReceiptSummaryPOJO.getStoreName());
                bsReceiptSummary.setExpiration(bsReceiptSummaryPOJO.getExpiration());
                bsReceiptSummary.setItemCount(bsReceiptSummaryPOJO.getItemCount());
                // A new summary always starts as not started; updateBSReceiptSummaryIsStarted
                // later sets it to true.
                bsReceiptSummary.setStarted(false);
                Logger.i(TAG, String.format("insert receiptSummary - %s", bsReceiptSummary.toString()));
            }
        });
        // Closing here is fine because executeTransaction has already committed.
        myRealm.close();
    }

    /**
     * Marks the summary with this publicId as started in a background transaction; the method
     * returns before the write is applied, and an unknown publicId changes nothing.
     */
    public static void updateBSReceiptSummaryIsStarted(final String publicId) {
        Realm myRealm = Realm.getDefaultInstance();
        myRealm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                BSReceiptSummary bsReceiptSummary = realm.where(BSReceiptSummary.class).equalTo("publicId", publicId).findFirst();
                if (bsReceiptSummary != null) {
                    // update a record
                    bsReceiptSummary.setStarted(true);
                    Logger.i(TAG, String.format("updated receiptSummary - %s", bsReceiptSummary.toString()));
                }
            }
        });
        myRealm.close();
    }

    /**
     * Returns null when no summary has this publicId; if several match, findFirst returns only one
     * of them.
     */
    public static BSReceiptSummary findBSReceiptSummaryByPublicId(String publicId) {
        Realm myRealm = Realm.getDefaultInstance();
        BSReceiptSummary bsReceiptSummary = myRealm.where(BSReceiptSummary.class).equalTo("publicId", publicId)
                .findFirst();
        Logger.i(TAG, String.format("findBSReceiptSummaryByPublicId on publicId=%s results: %s", publicId, (bsReceiptSummary != null ? bsReceiptSummary.toString() : "null")));
        return bsReceiptSummary;
    }

    /**
     * Chooses the summary with the latest expiration, not the most recently written row: the
     * results are sorted by expiration in descending order and first() takes the top one.
     */
    public static BSReceiptSummary findLastInsertedBSReceiptSummary() {
        BSReceiptSummary bsReceiptSummary;
        Realm myRealm = Realm.getDefaultInstance();
        try {
            bsReceiptSummary = myRealm.where(BSReceiptSummary.class)
                    .findAllSorted("expiration", Sort.DESCENDING).first();
        } catch (IndexOutOfBoundsException e) {
            // An empty summary table makes first() throw, and that case returns null instead.
            bsReceiptSummary = null;
        }
        Logger.i(TAG, String.format("findLastInsertedBSReceiptSummary results: %s", (bsReceiptSummary != null ? bsReceiptSummary.toString() : "null")));
        return bsReceiptSummary;
    }

    /**
     * Copies an unmanaged receipt and its items into Realm only when no receipt with the same
     * publicId is stored, so a repeat call for the same receipt leaves the stored items, including
     * any scanned barcodes, unchanged.
     */
    public static void insertBSReceipt(final BSReceipt bsReceipt) {
        // Obtain a Realm instance
        Realm myRealm = Realm.getDefaultInstance();
        myRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm myRealm) {
                String receiptId = bsReceipt.getPublicId();

                BSReceipt bsReceiptDB = myRealm.where(BSReceipt.class).equalTo("publicId", receiptId).findFirst();
                if (bsReceiptDB == null) {
                    // clear old records
                    myRealm.delete(BSReceipt.class);
                    myRealm.delete(BSItem.class);
                    // add receipt id to all items
                    for (BSItem item : bsReceipt.getItems()) {
                        // receiptId is set before copying because countScannedItemsByReceiptId,
                        // countItemsByReceiptId and isBarcodeExists find items by this field; this
                        // writes into the caller's item objects.
                        item.setReceiptId(receiptId);
                    }
                    Logger.i(TAG, "inserting bsReceipt");
                    // insert a new record
                    BSReceipt bsReceiptCopy = myRealm.copyToRealm(bsReceipt);
                    Logger.i(TAG, "after inserting bsReceipt");
                    Logger.i(TAG, String.format("orig   bs - %s", bsReceipt.toString()));
                    // bsReceiptCopy is the managed copy, so later changes must go through it or
                    // through a query, not through the bsReceipt argument.
                    Logger.i(TAG, String.format("insert bs - %s", bsReceiptCopy.toString()));
                } else {
                    Logger.i(TAG, String.format("receipt with publicId - %s is already in the DB", bsReceipt.getPublicId()));
                }
            }
        });
        myRealm.close();
    }

    public static BSReceipt findBSReceiptByPublicId(String publicId) {
        Realm myRealm = Realm.getDefaultInstance();
        BSReceipt bsReceipt = myRealm.where(BSReceipt.class).equalTo("publicId", publicId)
                .findFirst();
        Logger.i(TAG, String.format("findBSReceiptByPublicId on publicId=%s results: %s", publicId, (bsReceipt != null ? bsReceipt.toString() : "null")));
        return bsReceipt;
    }

    /**
     * Items are matched on their itemId field, using the public id the caller passes.
     */
    public static BSItem findBSItemByPublicId(String itemPublicId) {
        Realm myRealm = Realm.getDefaultInstance();
        BSItem bsItem = myRealm.where(BSItem.class).equalTo("itemId", itemPublicId)
                .findFirst();
        Logger.i(TAG, String.format("findBSItemByPublicId on itemPublicId=%s results: %s", itemPublicId, (bsItem != null ? bsItem.toString() : "null")));
        return bsItem;
    }

    /**
     * Copies the barcode into a String before closing the instance, so the caller gets a plain
     * value. Null means either that no item has this id or that the item has not been scanned yet.
     */
    public static String findBarcodeByItemId(String itemPublicId) {
        Realm myRealm = Realm.getDefaultInstance();
        BSItem bsItem = myRealm.where(BSItem.class).equalTo("itemId", itemPublicId)
                .findFirst();
        Logger.i(TAG, String.format("findBSItemByPublicId on itemPublicId=%s results: %s", itemPublicId, (bsItem != null ? bsItem.toString() : "null")));
        String barcode = bsItem != null ? bsItem.getBarcode() : null;
        myRealm.close();
        return barcode;
    }

    // implementation for asynchronous updating
    public static void updateBSReceipt(
            final String publicId, final String barcode, final UpdateItemSuccessListener listener, final boolean isSuccess) {
        // Asynchronous. The listener is invoked only from the success callback, which also closes
        // this instance.
        final Realm myRealm = Realm.getDefaultInstance();
        // Writes the barcode on the item with this itemId in a background transaction. A missing
        // item is only logged, but onSuccess still runs, so the listener gets the given isSuccess
        // whether or not an item changed.
        myRealm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm myRealm) {
                // update barcode on item that matches given itemPublicId
                BSItem bsItem = myRealm.where(BSItem.class).equalTo("itemId", publicId).findFirst();
                if (bsItem != null) {
                    Logger.i(TAG, "updating item");
                    bsItem.setBarcode(barcode);
                    Logger.i(TAG, String.format("updated item - %s", bsItem.toString()));
                } else {
                    Logger.i(TAG, String.format("item with publicId - %s isn't in the DB", publicId));
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                myRealm.close();
                listener.onUpdateItemSuccess(publicId, isSuccess);
            }
        });
    }

    /**
     * Sets the done flag on the summary whose publicId equals receiptId; the summary and the
     * receipt share this key, as deleteFromAllTablesByReceiptId also relies on.
     */
    public static void updateScanAllItemsInBSReceiptSummary(final String receiptId) {
        Realm myRealm = Realm.getDefaultInstance();
        myRealm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm myRealm) {
                BSReceiptSummary receiptSummary = myRealm.where(BSReceiptSummary.class).equalTo("publicId", receiptId).findFirst();
                if (receiptSummary != null) {
                    Logger.i(TAG, "updating receiptSummary");
                    receiptSummary.setDone(true);
                    Logger.i(TAG, String.format("updated receiptSummary - %s", receiptSummary.toString()));
                }
            }
        });
        myRealm.close();
    }

    /**
     * A scanned item is one with a non-null barcode. Compared with countItemsByReceiptId this
     * gives scan progress, for example 3 scanned of 5 items.
     */
    public static long countScannedItemsByReceiptId(final String receiptId) {
        Realm myRealm = Realm.getDefaultInstance();
        // count records that have barcode (meaning they've been scanned)
        long barcodesCount = myRealm.where(BSItem.class).equalTo("receiptId", receiptId).isNotNull("barcode").count();
        Logger.i(TAG, String.format("countScannedItemsByReceiptId - receiptId: %s, barcodes count: %d", receiptId, barcodesCount));
        myRealm.close();
        return barcodesCount;
    }

    public static long countItemsByReceiptId(final String receiptId) {
        Realm myRealm = Realm.getDefaultInstance();
        // count all item records of the receipt
        long itemsCount = myRealm.where(BSItem.class).equalTo("receiptId", receiptId).count();
        Logger.i(TAG, String.format("countItemsByReceiptId - receiptId: %s, items count: %d", receiptId, itemsCount));
        myRealm.close();
        return itemsCount;
    }

    /**
     * True when at least one item of this receipt already holds exactly this barcode; a count of 2
     * or more also gives true.
     */
    public static boolean isBarcodeExists(final String receiptId, final String barcode) {
        Realm myRealm = Realm.getDefaultInstance();
        // count records of the receipt that have the given barcode
        long barcodesCount = myRealm.where(BSItem.class).equalTo("receiptId", receiptId)
                .equalTo("barcode", barcode).count();
        Logger.i(TAG, String.format("isBarcodeExists - receiptId: %s, barcodes count: %d", receiptId, barcodesCount));
        myRealm.close();
        return barcodesCount > 0;
    }

    //________ DELETE _________//

    public static void deleteFromAllTablesByReceiptId(final String receiptId) {
        Realm myRealm = Realm.getDefaultInstance();
        // All three deletions run in one background transaction, so they commit together or not at
        // all. Summaries and receipts match on publicId, and items match on their receiptId.
        myRealm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm myRealm) {
                // delete all BSReceiptSummary entities with the given receiptId
                RealmResults<BSReceiptSummary> receiptSummaries = myRealm.where(BSReceiptSummary.class)
                        .equalTo("publicId", receiptId).findAll();
                receiptSummaries.deleteAllFromRealm();
                // delete all BSReceipt entities with the given receiptId
                RealmResults<BSReceipt> receipts = myRealm.where(BSReceipt.class)
                        .equalTo("publicId", receiptId).findAll();
                receipts.deleteAllFromRealm();
                // delete all BSItem entities with the given receiptId
                RealmResults<BSItem> items = myRealm.where(BSItem.class)
                        .equalTo("receiptId", receiptId).findAll();
                items.deleteAllFromRealm();
            }
        });
        myRealm.close();
    }
}
