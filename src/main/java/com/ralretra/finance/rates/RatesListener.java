/*
 * Callback through which RegistrationRequester passes on the parsed rates reply.
 */
package com.ralretra.finance.rates;

public interface RatesListener {
    void onRatesLoaded(RatesResponse res);
}
