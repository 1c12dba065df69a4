/*
 * Gathers an account's balances, sweepstake results, bonuses, invite rewards, fraud messages, two
 * flags and barcode-scanning state. Most fields are private and have only getters, so they are
 * filled only reflectively. Only shareFromSW and barcodeScanning can be changed through setters.
 */
package com.daltara.app.model.json.account;

import com.daltara.app.model.json.Balance;
import com.daltara.app.model.json.FraudMessagePOJO;
import com.daltara.app.model.json.barcode.BSState;
import com.daltara.app.model.json.invite.InviteReward;

import java.util.List;

public class AccountState {

    private Balance balances;
    private MySweepstakesResult sweepstakes;
    private Bonuses bonuses;
    private List<InviteReward> invites;
    private List<FraudMessagePOJO> fraudMessages;
    /**
     * Both boolean fields default to false when the source data omits them.
     */
    private boolean shareFromSW;
    private boolean frauder;
    private BSState barcodeScanning;

    /**
     * The getters return stored references, and any object or list that was never populated reads
     * as null.
     */
    public Balance getBalances() {
        return balances;
    }

    public MySweepstakesResult getSweepstakes() {
        return sweepstakes;
    }

    public Bonuses getBonuses() {
        return bonuses;
    }

    public List<InviteReward> getInvites() {
        return invites;
    }

    public List<FraudMessagePOJO> getFraudMessages() {
        return fraudMessages;
    }

    public boolean isShareFromSW() {
        return shareFromSW;
    }

    public boolean isFrauder() {
        return frauder;
    }

    public void setShareFromSW(boolean shareFromSW) {
        this.shareFromSW = shareFromSW;
    }


    public BSState getBarcodeScanning() {
        return barcodeScanning;
    }

    public void setBarcodeScanning(BSState barcodeScanning) {
        this.barcodeScanning = barcodeScanning;
    }
}
