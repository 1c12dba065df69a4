/*
 * Holds a streak count and a long start value. Note that getTime returns streakStartDate, not the
 * current time.
 */
package com.daltara.app.model.json;

public class DailyBonus {

    int streak;
    long streakStartDate;


    public int getStreak() {
        return streak;
    }

    public long getTime() {
        return streakStartDate;
    }
}
