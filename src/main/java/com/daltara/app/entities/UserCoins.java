/*
 * Records an earned coin amount together with the balance action that caused it, as a Sugar ORM
 * row.
 */
package com.daltara.app.entities;

import com.orm.SugarRecord;
import com.daltara.app.utils.BalanceProvider;

public class UserCoins extends SugarRecord {
	int coins;
	BalanceProvider.Action action;

	public UserCoins() {}

	public UserCoins(int coins, BalanceProvider.Action action) {
		this.coins = coins;
		this.action = action;
	}

	public int getCoins() {
		return coins;
	}
}
