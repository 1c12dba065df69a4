/*
 * Wraps a list of SweepstakePOJO and locates entries in it by id.
 */
package com.daltara.app.model.json.sweepstake;

import java.util.List;

public class SweepstakesListPOJO {

    public List<SweepstakePOJO> getSweepstakes() {
        return sweepstakes;
    }

    public void setSweepstakes(List<SweepstakePOJO> sweepstakes) {
        this.sweepstakes = sweepstakes;
    }

    List<SweepstakePOJO> sweepstakes;

    /**
     * Linear scan that returns the index of the first sweepstake whose id equals id, or -1 when
     * none matches; with duplicate ids the earliest one wins.
     */
    public int findSweepstakeById(String id) {
        int i;
        for (i=0; i < sweepstakes.size(); i++) {
            SweepstakePOJO sweepstake = sweepstakes.get(i);
            if (sweepstake.getSweepstakeId().equals(id)) {
                return i;
            }
        }
        return -1;
    }
}
