/*
 * Client variant that logs in with fixed credentials through its own LoginHandler. After login it
 * hooks condition filters taken from the active session's bootstrap.
 */
package com.norvavo.android.logic;

import com.norvavo.android.protocol.model.BootstrapConfiguration;
import com.norvavo.android.session.LoginHandler;

/**
 * Market client
 */
public class MarketClient extends AbstractClient {

    LoginHandler loginHandler = new LoginHandler(this);

    @Override
    public void scheduleLogin() {
        loginHandler.login("anonymous@mail.example",
                "");
    }

    @Override
    public void finalizeLogin() {
        // Filters are hooked only when the bootstrap permission allows logging. LOCATION is always
        // skipped here, while QaClient hooks every filter.
        if (activeSession.getBootstrap().permission.canLog()) {
            for (BootstrapConfiguration.Filter filter : activeSession.getBootstrap().getConfiguration().getConditionFilter()) {
                if (filter == BootstrapConfiguration.Filter.LOCATION) {
                    continue;
                }
                conditionWatcher.hook(filter);
            }
        }
    }
}
