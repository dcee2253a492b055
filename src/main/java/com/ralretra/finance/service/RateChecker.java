package com.ralretra.finance.service;

/**
 * Rate checking feature.
 */
public interface RateChecker {
    /**
     * Check rate for a specific number.
     *
     * @param destination Destination number to check rate to.
     */
    void checkRate(String destination);

    void addListener(RateListener rateListener);

    void removeListener(RateListener rateListener);

    interface RateListener {
        /**
         * Called when rate response is received.
         *
         * @param rateInfo Destination details
         */
        void onRateInfo(RateInfo rateInfo);
    }

    /**
     * Immutable value handed to listeners. The constructor is package-private, so only classes in
     * this package can create one.
     */
    final class RateInfo {

        public final String destination;
        /**
         * Call rate for this destination.
         */
        public final String rate;
        /**
         * Call duration for this destination.
         */
        public final String duration;
        /**
         * SMS rate for this destination.
         */
        public final String smsRate;
        public final String prefix;

        /**
         * duration is always null for objects built here, because the constructor takes no
         * duration argument.
         */
        RateInfo(String destination, String rate, String smsRate, String prefix) {
            this.destination = destination;
            this.rate = rate;
            this.duration = null;
            this.prefix = prefix;
            this.smsRate = smsRate;
        }

        @Override
        public final String toString() {
            return "RateInfo [mDestination=" + destination + ", mRate=" + rate
                + ", mSmsRate=" + smsRate + ", mDuration=" + duration
                + ", mPrefix=" + prefix + "]";
        }
    }
}
