/*
 * Pairs an invite id with balances. The constructor sets only the id, so balances stays null until
 * setBalances is called.
 */
package com.daltara.app.model.json.invite;

import com.daltara.app.model.json.Balance;

public class ClaimReferrerReward {

    private String inviteId;
    private Balance balances;

    /**
     * The argument named referredId is stored as inviteId.
     */
    public ClaimReferrerReward (String referredId){
        this.inviteId = referredId;
    }

    public String getInviteId() {
        return inviteId;
    }

    public void setInviteId(String inviteId) {
        this.inviteId = inviteId;
    }

    public Balance getBalances() {
        return balances;
    }

    public void setBalances(Balance balances) {
        this.balances = balances;
    }
}
