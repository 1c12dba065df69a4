/*
 * Callback that receives a finished step's number and an Android Bundle of arguments.
 */
package com.daltara.app.listeners;

import android.os.Bundle;

public interface OnFinishStepListener {

    public void onFinishStep(int currentStep, Bundle arguments);

}
