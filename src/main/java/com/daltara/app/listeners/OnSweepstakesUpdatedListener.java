package com.daltara.app.listeners;

import com.daltara.app.model.json.sweepstake.SweepstakePOJO;

import java.util.HashMap;

/**
 * Interface to be notified when the sweepstakes list has been updated
 *
 */
public interface OnSweepstakesUpdatedListener {

    /**
     * The map is keyed by String; clear is an extra flag for the receiver.
     */
    public void onSweepstakesUpdated(HashMap<String, SweepstakePOJO> sweepstakes, boolean clear);

}
