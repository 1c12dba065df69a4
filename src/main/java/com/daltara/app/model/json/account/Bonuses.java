/*
 * Holds an int compensation value and a DailyBonus, both replaceable through setters. Until they
 * are assigned, compensationValue reads as 0 and dailyBonus as null.
 */
package com.daltara.app.model.json.account;

import com.daltara.app.model.json.DailyBonus;

public class Bonuses {
    private int compensationValue;
    private DailyBonus dailyBonus;

    public int getCompensationValue() {
        return compensationValue;
    }

    public void setCompensationValue(int compensationValue) {
        this.compensationValue = compensationValue;
    }

    public DailyBonus getDailyBonus() {
        return dailyBonus;
    }

    public void setDailyBonus(DailyBonus dailyBonus) {
        this.dailyBonus = dailyBonus;
    }
}
