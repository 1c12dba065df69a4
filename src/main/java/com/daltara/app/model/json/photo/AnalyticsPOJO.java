/*
 * Immutable pair of flags, help_pressed and retake_pressed, fixed in the constructor. With no
 * setters, a new instance is needed to change either flag.
 */
package com.daltara.app.model.json.photo;

public class AnalyticsPOJO {
    private boolean help_pressed;
    private boolean retake_pressed;


    public AnalyticsPOJO(boolean help_pressed, boolean retake_pressed) {
        this.help_pressed = help_pressed;
        this.retake_pressed = retake_pressed;
    }

    public boolean isHelp_pressed() {
        return help_pressed;
    }

    public boolean isRetake_pressed() {
        return retake_pressed;
    }
}
