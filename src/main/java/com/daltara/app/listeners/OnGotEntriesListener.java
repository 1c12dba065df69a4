package com.daltara.app.listeners;

import com.daltara.app.model.json.sweepstake.SweepstakePOJO;

/**
 * Interface to be notified when the entries of a sweepstake have been received
 *
 */
public interface OnGotEntriesListener {

    /**
     * Receives the whole sweepstake object rather than only its entries.
     */
    public void onGotEntries(SweepstakePOJO sweepstake);

}
