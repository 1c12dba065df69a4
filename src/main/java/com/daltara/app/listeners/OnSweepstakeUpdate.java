package com.daltara.app.listeners;

import com.daltara.app.model.json.sweepstake.SweepstakePOJO;

/**
 * Interface to be notified when the sweepstake has been updated
 *
 */
public interface OnSweepstakeUpdate {

    /**
     * Called with the sweepstake object as it stands after the update.
     */
    public void onSweepstakeUpdate(SweepstakePOJO updatedSweepstake);

}
