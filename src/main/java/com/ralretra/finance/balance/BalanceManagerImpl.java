/*
 * Keeps the latest balance fetched over the network and passes updates on to registered listeners.
 * performAction and getBalance both lead into refreshBalance, whose success callback stores the
 * new Balance under lock and then notifies listeners; the balance field is the state that callback
 * and getBalance share.
 */
package com.ralretra.finance.balance;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.finance.balance.bonus.Bonus;
import com.ralretra.finance.balance.bonus.BonusList;
import com.ralretra.networking.model.BalanceInfo;
import com.ralretra.networking.request.BalanceRequest;
import com.ralretra.networking.request.ResultListener;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import retrofit2.Response;

public final class BalanceManagerImpl implements BalanceManager {

    final Integer lock = 0;

    Balance balance = null;
    private BonusList bonuses = new BonusList();
    /**
     * A copy-on-write set ignores duplicate listeners, and each notification loop iterates a
     * snapshot, so listeners added or removed mid-loop only affect later rounds.
     */
    private CopyOnWriteArraySet<BalanceListener> listeners = new CopyOnWriteArraySet<>();

    @Override
    public final void addListener(BalanceListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public final void removeListener(BalanceListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * REFRESH and RESET start a network refresh. Unknown values do nothing.
     */
    @Override
    public final void performAction(int balanceAction) {
        switch (balanceAction) {
            case BalanceAction.REFRESH:
                refreshBalance();
                break;
            case BalanceAction.RESET:
                refreshBalance();
                break;
            default:
                break;
        }
    }

    private void refreshBalance() {
        Log.d("Balance checking...");
        BalanceRequest requestManager = new BalanceRequest();
        requestManager.setSettings(VippieApplication.getSettings());
        requestManager.execute(new ResultListener() {
            @Override
            public void onSuccess(Response<?> response) {
                BalanceInfo result = (BalanceInfo) response.body();
                Log.d("Balance response successful " + result);
                // Listeners hear about bonuses before the balance.
                if (result.bonuses != null) {
                    // Each response gets its own copy of the bonus list; when the response carries
                    // no bonuses, listeners get no bonus callback.
                    CopyOnWriteArrayList<Bonus> bonuses = new CopyOnWriteArrayList<>(result.bonuses);
                    for (BalanceListener listener : listeners) {
                        listener.onBonusesChanged(bonuses);
                    }
                }
                // Constructing a Balance also rewrites the stored currency settings, so the
                // formatting helpers already use the new currency when listeners run.
                Balance balance = new Balance(result.type, result.value, result.currency);
                synchronized (lock) {
                    BalanceManagerImpl.this.balance = balance;
                }
                for (BalanceListener listener : listeners) {
                    listener.onBalanceChanged(balance);
                }
            }

            // Errors are only logged; the previously stored balance is kept and no listener is
            // called.
            @Override
            public void onFailure(String error) {
                Log.e("Balance error " + error);
            }
        });

    }

    @Override
    public final Balance getBalance() {
        // A missing balance starts a refresh, but this still returns the current value, which
        // stays null until a refresh has succeeded.
        if (balance == null) {
            refreshBalance();
        }
        synchronized (lock) {
            return balance;
        }
    }
}
