/*
 * Keeps the user's displayed balance as a JSON Balance in Preferences and queues changes as UserXp
 * and UserCoins database rows until they are claimed. cache() receives a new balance, compares it
 * with the stored one and, on a change, saves pending rows; claim() later takes the newest pending
 * row for an action, notifies the registered listener, writes those values into the stored balance
 * and deletes that action's rows. The stored balance is replaced directly only when it is empty or
 * no rows are pending, so the display lags behind new balances until claims run.
 */
package com.daltara.app.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.orm.SugarRecord;
import com.daltara.app.R;
import com.daltara.app.entities.UserCoins;
import com.daltara.app.entities.UserXp;
import com.daltara.app.listeners.OnCoinsChangeListener;
import com.daltara.app.listeners.OnExperienceChangeListener;
import com.daltara.app.model.json.Balance;

import java.util.List;

public class BalanceProvider {
    /**
     * Created lazily on first call and then kept; later calls ignore their context argument.
     */
    private static BalanceProvider instance;

    public static BalanceProvider getInstance(Context context) {
        if (instance == null) {
            instance = new BalanceProvider(context);
        }

        return instance;
    }

    private final Preferences preferences;
    private OnCoinsChangeListener mOnCoinsChangeListeners;
    private OnExperienceChangeListener mOnExperienceChangeListener;

    private BalanceProvider(Context context) {
        preferences = Preferences.getInstance(context.getApplicationContext());
    }

    /**
     * Returns true only when pending rows were written. Equality is tested on the JSON text, so a
     * difference in any field, bonus included, counts as a change.
     */
    public boolean cache(Balance balance, BalanceProvider.Action action) {
        String balances = new Gson().toJson(balance);
        String display = preferences.get(R.string.pref_balance, "");

        boolean isUpdated = false;

        // With nothing stored yet, the new balance is stored and announced at once and then
        // treated as the display, so the check below finds no difference and writes no rows.
        if (display.isEmpty()) {
            preferences.set(R.string.pref_balance, balances);

            if (mOnCoinsChangeListeners != null) {
                mOnCoinsChangeListeners.onCoinsChange(balance.getCoins(), balance.getCoins());
            }

            if (mOnExperienceChangeListener != null) {
                mOnExperienceChangeListener.onExperienceChange(
                        balance.getLevel(),
                        balance.getXp(),
                        balance.getMaxXp(),
                        balance.getBonus(),
                        false
                );
            }

            display = balances;
        }

        // A STATE action never queues rows. Coins are split: for coins 150 and bonus 20, a row of
        // 130 is saved under the given action and, because the bonus is non-zero, a row of 150
        // under LEVEL_UP.
        if (!display.equals(balances) && action != BalanceProvider.Action.STATE) {
            new UserXp(
                    balance.getXp(),
                    balance.getMaxXp(),
                    balance.getLevel(),
                    balance.getBonus(),
                    action
            ).save();

            new UserCoins(balance.getCoins() - balance.getBonus(), action).save();

            if (balance.getBonus() != 0) {
                new UserCoins(balance.getCoins(), Action.LEVEL_UP).save();
            }

            isUpdated = true;
        }

        // The stored balance is overwritten and announced only when both tables are empty; while
        // any row is pending, the old display is kept for claim() to advance.
        boolean existUnclaimedXp = SugarRecord.count(UserXp.class, "", null) != 0;
        boolean existUnclaimedCoins = SugarRecord.count(UserCoins.class, "", null) != 0;

        if (!existUnclaimedXp && !existUnclaimedCoins) {
            preferences.set(R.string.pref_balance, balances);

            if (mOnCoinsChangeListeners != null) {
                mOnCoinsChangeListeners.onCoinsChange(balance.getCoins(), balance.getCoins());
            }

            if (mOnExperienceChangeListener != null) {
                mOnExperienceChangeListener.onExperienceChange(
                        balance.getLevel(),
                        balance.getXp(),
                        balance.getMaxXp(),
                        balance.getBonus(),
                        false
                );
            }
        }

        return isUpdated;
    }

    /**
     * Does nothing when no balance is stored. Each branch runs only if its listener is set, so
     * with no listener the rows stay pending. The bonus in the saved balance is always reset to 0.
     */
    public void claim(Type type, Action action) {
        Balance display = new Gson().fromJson(preferences.get(R.string.pref_balance, ""), Balance.class);

        if (display != null) {
            Balance updated = new Balance();
            updated.setCoins(display.getCoins());
            updated.setBonus(0);
            updated.setLevel(display.getLevel());
            updated.setXp(display.getXp());
            updated.setMaxXp(display.getMaxXp());

            if (type == Type.XP && mOnExperienceChangeListener != null) {
                // Only the newest row for this action (highest ID, limit 1) is used; older rows
                // for the same action are deleted with it below without being announced.
                List<UserXp> userXpList = UserXp.find(
                        UserXp.class,
                        "ACTION = ?",
                        new String[]{String.valueOf(action)},
                        null,
                        "ID DESC",
                        "1"
                );

                if (userXpList.size() != 0) {
                    UserXp userXp = userXpList.get(0);

                    // The listener is called, with true as the last argument where cache() passes
                    // false, only when XP or level differ from the display; the rows are deleted
                    // either way.
                    if ((display.getXp() != userXp.getXp()) || (display.getLevel() != userXp.getLevel())) {
                        mOnExperienceChangeListener.onExperienceChange(
                                userXp.getLevel(),
                                userXp.getXp(),
                                userXp.getXpMax(),
                                userXp.getBonus(),
                                true
                        );

                        updated.setBonus(0);
                        updated.setLevel(userXp.getLevel());
                        updated.setXp(userXp.getXp());
                        updated.setMaxXp(userXp.getXpMax());
                    }

                    UserXp.deleteAll(UserXp.class, "ACTION = ?", String.valueOf(action));
                }
            }

            if (type == Type.COINS && mOnCoinsChangeListeners != null) {
                List<UserCoins> userCoinsList = UserCoins.find(
                        UserCoins.class,
                        "ACTION = ?",
                        new String[]{String.valueOf(action)},
                        null,
                        "ID DESC",
                        "1"
                );

                if (userCoinsList.size() != 0) {
                    UserCoins userCoins = userCoinsList.get(0);
                    mOnCoinsChangeListeners.onCoinsChange(display.getCoins(), userCoins.getCoins());
                    updated.setCoins(userCoins.getCoins());

                    UserCoins.deleteAll(UserCoins.class, "ACTION = ?", String.valueOf(action));
                }
            }

            preferences.set(R.string.pref_balance, new Gson().toJson(updated));
        }
    }

    /**
     * LEVEL_UP and DAILY are skipped here, so their rows are claimed only through claim(Action) or
     * claim(Type, Action).
     */
    public void claim(Type type) {
        for (Action action : Action.values()) {
            if (action != Action.LEVEL_UP && action != Action.DAILY) {
                claim(type, action);
            }
        }
    }

    public void claim(Action action) {
        claim(Type.COINS, action);
        claim(Type.XP, action);
    }

    /**
     * Returns an empty Balance rather than null when nothing is stored.
     */
    public Balance get() {
        Balance balance = new Gson().fromJson(preferences.get(R.string.pref_balance, ""), Balance.class);

        if (balance == null) {
            balance = new Balance();
        }

        return balance;
    }

    /**
     * Claims match a row's ACTION column against the constant's name, so renaming a constant
     * changes which stored rows are found; claim(Type) iterates every constant, so a new one is
     * included there unless excluded.
     */
    public enum Action {
        PURCHASE,
        DAILY,
        CASH_OUT,
        STATE,
        LEVEL_UP,
        SURVEY,
        SPIN,
        OTHER,
        UPLOADED,
        REFERRED_REWARD,
        REFERRER_REWARD,
        SCAN_BARCODE,
    }

    public enum Type {
        COINS,
        XP,
        BOTH,
    }

    /**
     * Holds a single listener; a new call replaces the previous one, and null stops coin
     * notifications and leaves coin rows unclaimed.
     */
    public void setOnCoinsChangeListeners(OnCoinsChangeListener onCoinsChangeListeners) {
        this.mOnCoinsChangeListeners = onCoinsChangeListeners;
    }

    public void setOnExperienceChangeListener(OnExperienceChangeListener onExperienceChangeListener) {
        this.mOnExperienceChangeListener = onExperienceChangeListener;
    }
}
