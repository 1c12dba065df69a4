/*
 * Holds the won sweepstakes and a spins count, both replaceable through setters.
 */
package com.daltara.app.model.json.account;

import com.daltara.app.model.json.sweepstake.SweepstakePOJO;

import java.util.Collections;
import java.util.List;

public class MySweepstakesResult {
    /**
     * Starts as an immutable empty list, so a new instance returns an empty list rather than null.
     * Adding to this list throws UnsupportedOperationException, and setWonSweepstakes can still
     * store null.
     */
    private List<SweepstakePOJO> wonSweepstakes = Collections.emptyList();
    private int spins;

    public List<SweepstakePOJO> getWonSweepstakes() {
        return wonSweepstakes;
    }

    public void setWonSweepstakes(List<SweepstakePOJO> wonSweepstakes) {
        this.wonSweepstakes = wonSweepstakes;
    }

    public int getSpins() {
        return spins;
    }

    public void setSpins(int spins) {
        this.spins = spins;
    }
}
