/*
 * Declares a single callback that takes a sweepstake ID as a string.
 */
package com.daltara.app.listeners;

public interface OnScanningListener {

    public void onResumeScanningClick(String sweepstakeId);

}
