/*
 * Pairs an AccountState with a list of sweepstakes. The getters return the stored references
 * themselves, so a caller that edits the list changes this object too. Each setter replaces its
 * part as a whole.
 */
package com.daltara.app.model.json;

import com.daltara.app.model.json.account.AccountState;
import com.daltara.app.model.json.sweepstake.SweepstakePOJO;

import java.util.List;

public class DashboardPOJO {
    AccountState accountState;
    List<SweepstakePOJO> sweepstakes;

    public AccountState getAccountState() {
        return accountState;
    }

    public void setAccountState(AccountState accountState) {
        this.accountState = accountState;
    }

    public List<SweepstakePOJO> getSweepstakes() {
        return sweepstakes;
    }

    public void setSweepstakes(List<SweepstakePOJO> sweepstakes) {
        this.sweepstakes = sweepstakes;
    }
}
