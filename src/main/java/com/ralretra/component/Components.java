package com.ralretra.component;

import com.ralretra.finance.balance.BalanceManager;
import com.ralretra.finance.service.RateChecker;
import com.ralretra.util.geolocation.LocationReceiver;

/**
 * The app-wide services that screens look up through VippieApplication.getCommonsManager().
 */
public interface Components {

    BalanceManager getBalanceManager();

    RateChecker getRateChecker();

    LocationReceiver getLocationReceiver();
}
