/*
 * Declares one no-argument callback, onTimerEnd, that implementers must provide.
 */
package com.daltara.app.listeners;

public interface OnTimerEndListener {

    public void onTimerEnd();

}
