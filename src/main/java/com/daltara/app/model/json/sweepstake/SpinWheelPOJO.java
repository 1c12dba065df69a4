/*
 * Read-only holder for a spin result: an integer win and a Balance.
 */
package com.daltara.app.model.json.sweepstake;

import com.daltara.app.model.json.Balance;

public class SpinWheelPOJO {

    public int getWin() {
        return win;
    }

    public Balance getBalances() {
        return balances;
    }

    int win;
    Balance balances;

}
