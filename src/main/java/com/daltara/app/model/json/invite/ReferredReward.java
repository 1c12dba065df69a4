/*
 * Carries balances and a message string. The message field is public, so it can be read or written
 * directly as well as through its accessors.
 */
package com.daltara.app.model.json.invite;

import com.daltara.app.model.json.Balance;

public class ReferredReward {

    private Balance balances;
    public String message;

    public Balance getBalances() {
        return balances;
    }

    public String getMessage() {
        return message;
    }

    public void setBalances(Balance balances) {
        this.balances = balances;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
