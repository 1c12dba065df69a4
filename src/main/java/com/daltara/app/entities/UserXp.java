/*
 * Keeps, as a Sugar ORM row, the xp, xpMax, level and bonus values that a balance action produced,
 * along with the action itself; only getters read them back.
 */
package com.daltara.app.entities;

import com.orm.SugarRecord;
import com.daltara.app.utils.BalanceProvider;

public class UserXp extends SugarRecord {
	int xp;
	int xpMax;
	int level;
	int bonus;
	BalanceProvider.Action action;

	public UserXp() {}

	public UserXp(int xp, int xpMax, int level, int bonus, BalanceProvider.Action action) {
		this.xp = xp;
		this.xpMax = xpMax;
		this.level = level;
		this.bonus = bonus;
		this.action = action;
	}

	public int getXp() {
		return xp;
	}

	public int getXpMax() {
		return xpMax;
	}

	public int getLevel() {
		return level;
	}

	public int getBonus() {
		return bonus;
	}
}
