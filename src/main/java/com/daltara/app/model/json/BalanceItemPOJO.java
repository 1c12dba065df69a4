/*
 * Wraps one Balance in a package-private field that has no setter and is read through getBalances.
 */
package com.daltara.app.model.json;

public class BalanceItemPOJO {

    Balance balances;


    public Balance getBalances() {
        return balances;
    }

}
