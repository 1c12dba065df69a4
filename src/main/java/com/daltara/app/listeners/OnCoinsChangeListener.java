/*
 * Callback that receives a balance before and after a change, as ints.
 */
package com.daltara.app.listeners;

public interface OnCoinsChangeListener {

    public void onCoinsChange(int oldBalance, int newBalance);

}
