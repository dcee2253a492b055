// Stand-in for Google Play services' PendingResult: a result that a call hands back later. The
// stand-ins have their result at once, so a callback set on it gets it at once.
package com.google.android.gms.common.api;

public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
