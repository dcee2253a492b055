package com.ralretra.component;

import com.ralretra.VippieApplication;
import com.ralretra.finance.balance.BalanceManager;
import com.ralretra.finance.balance.BalanceManagerImpl;
import com.ralretra.finance.service.HttpRateChecker;
import com.ralretra.finance.service.RateChecker;
import com.ralretra.sip.SipManager2;
import com.ralretra.util.geolocation.LocationReceiver;

/**
 * Process-wide singleton, built on the first getInstance() and injected from the application's
 * component. Each service is created on its first request and shared afterwards.
 */
public final class AppComponents implements Components {
    private static AppComponents instance;

    /**
     * Package-private so AppComponentsInjector can assign it.
     */
    SipManager2 sipService;

    private BalanceManager balanceManager;
    private RateChecker rateChecker;
    private LocationReceiver locationReceiver;

    private AppComponents() {
    }

    public static synchronized AppComponents getInstance() {
        if (instance == null) {
            instance = new AppComponents();
            VippieApplication.getInstance().components.inject(instance);
        }
        return instance;
    }

    @Override
    public synchronized BalanceManager getBalanceManager() {
        if (balanceManager == null) {
            balanceManager = new BalanceManagerImpl();
        }
        return balanceManager;
    }

    @Override
    public synchronized RateChecker getRateChecker() {
        if (rateChecker == null) {
            rateChecker = new HttpRateChecker();
        }
        return rateChecker;
    }

    /**
     * The receiver registers itself for location broadcasts when it is created.
     */
    @Override
    public synchronized LocationReceiver getLocationReceiver() {
        if (locationReceiver == null) {
            locationReceiver = new LocationReceiver();
        }
        return locationReceiver;
    }
}
