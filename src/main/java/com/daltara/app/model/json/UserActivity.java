/*
 * Four mutable long time values, each with its own getter and setter. An instance made with the
 * empty constructor holds 0 in every field until a setter or deserialization assigns a value.
 */
package com.daltara.app.model.json;

public class UserActivity {
    long installTime;
    long registerTime;
    long snapTime;
    long lastActivityTime;

    public UserActivity() {
    }


    public long getInstallTime() {
        return installTime;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public long getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(long registerTime) {
        this.registerTime = registerTime;
    }

    public long getSnapTime() {
        return snapTime;
    }

    public void setSnapTime(long snapTime) {
        this.snapTime = snapTime;
    }

    public long getLastActivityTime() {
        return lastActivityTime;
    }

    public void setLastActivityTime(long lastActivityTime) {
        this.lastActivityTime = lastActivityTime;
    }
}
