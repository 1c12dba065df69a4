/*
 * Describes a purchase of entries: its type, a quantity, a share flag, the affected sweepstakes
 * and the resulting balances. All are read through getters, and the class has no setters.
 */
package com.daltara.app.model.json;

import com.daltara.app.model.json.sweepstake.SweepstakePOJO;

import java.util.List;

/**
 * Response to a purchase of sweepstake entries
 *
 */
public class PurchaseEntriesResp {

    /**
     * Each constant stores text equal to its own name, so toString returns the same string as
     * name(). For example, TWEET prints "TWEET".
     */
    public static  enum PurchaseType{REGULAR("REGULAR"), TWEET("TWEET"), SHARE_INVITE("SHARE_INVITE");
        private final String text;

        PurchaseType(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    };

    PurchaseType purchaseType;
    int quantity;
    boolean shareFromSW;
    List<SweepstakePOJO> sweepstakes;
    Balance balances;


    public PurchaseType getPurchaseType() {
        return purchaseType;
    }

    public int getQuantity() {
        return quantity;
    }

    public List<SweepstakePOJO> getSweepstakes() {
        return sweepstakes;
    }

    public Balance getBalances() {
        return balances;
    }

    public boolean isShareFromSW() {
        return shareFromSW;
    }
}
