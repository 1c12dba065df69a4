/*
 * Holds one list of sweepstakes and a hasMore flag, which defaults to false when unset.
 */
package com.daltara.app.model.json;

import com.daltara.app.model.json.sweepstake.SweepstakePOJO;

import java.util.List;

public class SweepstakeHistoryPOJO {

    List<SweepstakePOJO> sweepstakes;
    boolean hasMore;

    public List<SweepstakePOJO> getSweepstakes() {
        return sweepstakes;
    }

    public boolean isHasMore() {
        return hasMore;
    }
}
