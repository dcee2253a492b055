/*
 * Sells calling minutes. The minutes fragment is the root and reports purchases back here, and a
 * balance update pushes a balance screen as its child. That screen starts from the amount it was
 * given. It then subscribes to the balance manager, asks it to reset, and rewrites its value text
 * on every balance change until it is destroyed.
 */
package com.ralretra.finance.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralretra.VippieApplication;
import com.ralretra.connect.R;
import com.ralretra.finance.balance.Balance;
import com.ralretra.finance.balance.BalanceManager;
import com.ralretra.finance.balance.bonus.Bonus;

import java.util.concurrent.CopyOnWriteArrayList;

public class PremiumStorePurchaseActivity extends PremiumStoreActivity
implements StoreFragment.PurchaseListener {
    
    private Handler handler2=new Handler();
    
    @Override
    public final Fragment createFragment() {
	// Builds the root and records it as currentFragment, which popFragment and result forwarding
	// both read.
	MinutesFragment fragment = new MinutesFragment();
	fragment.setPurchaseListener(this);
	currentFragment = fragment;
	return fragment;
    }
    
    @Override
    public final String getTitleText() {
	return getString(R.string.store_international_minutes_title);
    }
    
    @Override
    public final void onPurchaseCompleted() {
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Results are forwarded to the current fragment, so the visible store screen receives them.
	currentFragment.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public final void onBalanceUpdated(final String balance) {
	
	// Posted via handler2, which is created along with the activity, so the fragment swap runs on
	// that handler's looper.
	handler2.post(new Runnable() {
	    public void run() {
		BalanceFragment fragment = new BalanceFragment();
		fragment.amount = balance;
		showFragment(fragment, true);
	    }
	});
	
    }
    
    public static final class BalanceFragment extends CreditThankYouFragment {
	
	private BalanceManager balanceManager;
	/**
	 * Placeholder that onBalanceUpdated overwrites before the fragment is shown.
	 */
	String amount = "$ 0.00";
	
	@Override
	public final View onCreateView(LayoutInflater inflater,
		ViewGroup container, Bundle savedInstanceState) {
	    View fragmentLayout = super.onCreateView(inflater, container,
		    savedInstanceState);
	    valueText.setText(amount);
		return fragmentLayout;
	}

	@Override
	public final void onAttach(Activity activity) {
	    super.onAttach(activity);
	    balanceManager = VippieApplication.getCommonsManager()
		    .getBalanceManager();
	    if (balanceManager != null) {
		balanceManager.addListener(balanceListener);
		// onAttach runs before onCreateView, so the current balance is queued as a message rather
		// than written to valueText here. The text is set only when the message is handled.
		balanceManager.performAction(BalanceManager.BalanceAction.RESET);
		Balance balance = balanceManager.getBalance();
		if (balance != null) {
		    balanceHandler.sendMessage(balanceHandler.obtainMessage(
			    BALANCE_UPDATE, balance.formattedAmount));
		}
	    }
	}
	
	@Override
	public final void onDestroy() {
	    // Unregistering here stops balance changes from reaching a destroyed fragment.
	    if (balanceManager != null) {
		balanceManager.removeListener(balanceListener);
		balanceManager = null;
	    }
	    super.onDestroy();
	}
	
	private static final int BALANCE_UPDATE = 1;
	
	private Handler balanceHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
		switch (msg.what) {
		    case BALANCE_UPDATE:
			String amount = (String) msg.obj;
			valueText.setText(amount);
			break;
		}
	    }
	};
	
	private BalanceManager.BalanceListener balanceListener = new BalanceManager.BalanceListener() {
	    @Override
	    public void onBonusesChanged(CopyOnWriteArrayList<Bonus> bonuses) {
		
	    }
	    
	    @Override
	    public void onBalanceChanged(Balance balance) {
		balanceHandler.sendMessage(balanceHandler.obtainMessage(
			BALANCE_UPDATE, balance.formattedAmount));
	    }
	};
    }
    
}
