/*
 * Contract for getting the current balance, requesting balance actions by integer code, and
 * registering listeners for balance and bonus updates.
 */
package com.ralretra.finance.balance;

import com.ralretra.finance.balance.bonus.Bonus;

import java.util.concurrent.CopyOnWriteArrayList;

public interface BalanceManager {
    Balance getBalance();

    final class BalanceAction {
        public static final int REFRESH = 1;
        public static final int RESET = 2;

        private static final int[] ALL_ACTIONS = { REFRESH, RESET };
        /**
         * Returns a copy, so callers cannot alter the shared action array.
         */
        public static int[] values() {
            return ALL_ACTIONS.clone();
        }

        protected BalanceAction() {
        }
    }

    void performAction(int type);

    interface BalanceListener {
        void onBalanceChanged(Balance balance);
        void onBonusesChanged(CopyOnWriteArrayList<Bonus> bonuses);
    }

    void addListener(BalanceListener listener);
    void removeListener(BalanceListener listener);
}
