package com.daltara.app.listeners;

import com.daltara.app.model.json.sweepstake.SweepstakePOJO;

/**
 * Interface that handles a click event made by a user on a sweepstake
 *
 */
public interface OnSweepstakeClickListener {

    /**
     * Receives the clicked sweepstake object itself rather than its id.
     */
    public void onSweepstakeClick(SweepstakePOJO sweepstake);

}
