/*
 * Callback that receives old and new experience, two level ints and a boolean flag.
 */
package com.daltara.app.listeners;

public interface OnExperienceChangeListener {

    public void onExperienceChange(int continueLevel, int oldExperience, int newExperience, int oldLevel, boolean newLevel);

}
