/*
 * Runs the identify request off the calling thread and hands the outcome back through uiHandler.
 * identify starts a thread that calls run, and run calls the API synchronously. It then posts
 * either onIdentifyFinished or onIdentifyFailed, so the listener never runs on the worker thread.
 * The fields must be set before identify is called.
 */
package com.norvavo.android.logic;

import android.os.Handler;

import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.protocol.ApiInterface;
import com.norvavo.android.protocol.identify.IdentifyRequest;
import com.norvavo.android.protocol.identify.IdentifyResponse;
import com.norvavo.android.protocol.model.Permission;

/**
 * Identify handling for qa mode
 */
public class QaIdentifyHandler implements Runnable {
    Handler uiHandler;
    IdentifyFinishedListener identifyFinishedListener;
    IdentifyRequest identifyRequest;
    ApiInterface apiInterface;

    public interface OnIdentifyFinishedListener {
        void onIdentifyFinished(IdentifyResponse response);

        void onIdentifyFailed(IdentifyResponse response);
    }

    public QaIdentifyHandler() {
        DaggerInjector.get().inject(this);
    }

    public void identify() {
        // Every call starts a separate thread, so two calls send two requests and post two
        // results.
        Thread identifyThread = new Thread(this);
        identifyThread.setName("ApplauseIdentify");
        identifyThread.start();
    }

    @Override
    public void run() {
        try {
            dispatchIdentifyFinished(apiInterface.identify(identifyRequest));
        } catch (ApiInterface.ApiException e) {
            // Only ApiException is caught. On that failure the default response is given FULL
            // permission before being reported, so the failure path carries a FULL bootstrap
            // permission.
            IdentifyResponse identifyResponse = IdentifyResponse.getDefault();
            identifyResponse.getBootstrap().permission = Permission.FULL;
            dispatchIdentifyFailed(identifyResponse);
        }
    }

    private void dispatchIdentifyFinished(final IdentifyResponse response) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                identifyFinishedListener.onIdentifyFinished(response);
            }
        });
    }

    void dispatchIdentifyFailed(final IdentifyResponse response) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                identifyFinishedListener.onIdentifyFailed(response);
            }
        });
    }
}
