/*
 * Holds five int counters, coins, xp, maxXp, level and bonus, each zero until set, with a plain
 * getter and setter apiece.
 */
package com.daltara.app.model.json;

/**
 * The user's balances as the server sends them, and as BalanceProvider caches them.
 */
public class Balance {
    private int coins;
    private int xp;
    /**
     * Nothing here keeps xp at or below maxXp or keeps any counter non-negative; each setter
     * stores whatever it gets.
     */
    private int maxXp;
    private int level;
    private int bonus;

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public int getXp() {
        return xp;
    }

    public void setXp(int xp) {
        this.xp = xp;
    }

    public int getMaxXp() {
        return maxXp;
    }

    public void setMaxXp(int maxXp) {
        this.maxXp = maxXp;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getBonus() {
        return bonus;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }
}
