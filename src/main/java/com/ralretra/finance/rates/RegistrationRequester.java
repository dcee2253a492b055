/*
 * Fetches rates for a dialing code through RatesRequest and passes the parsed body to the public
 * listener. That listener must be set before any response arrives. On failure, a long toast about
 * the internet connection is posted through this object's handler.
 */
package com.ralretra.finance.rates;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.ralretra.VippieApplication;
import com.ralretra.connect.R;
import com.ralretra.networking.request.RatesRequest;
import com.ralretra.networking.request.ResultListener;

import retrofit2.Response;

public final class RegistrationRequester {
    private boolean inProgress = false;

    Context context;
    public RatesListener listener;

	/**
	 * The handler belongs to the thread that builds the requester; RatesActivity builds it in
	 * onCreate, on the main thread, so the toast shows there.
	 */
	Handler handler = new Handler() {
		
	};

    public RegistrationRequester(Context p_context) {
        this.context = p_context;
    }

    public final void requestRates(final String countryCode) {
        // Each call makes a new request, and nothing cancels one still running, so quick changes
        // of country can leave several requests open at once.
        RatesRequest p = new RatesRequest(this.context);
        p.setSettings(VippieApplication.getSettings());
        p.countryCode = countryCode;
        p.execute( new ResultListener(){

            public final void onSuccess(Response<?> response) {
                // The body is cast to RatesResponse and handed straight to the listener. This is
                // not moved to the main thread here; RatesActivity does that in its listener.
                listener.onRatesLoaded((RatesResponse) response.body());
            }

            public final void onFailure(String errMessage) {
                handler.post(new Runnable() {

                    public final void run() {
                        Toast toast = Toast.makeText(context, context.getText(R.string.registration_problem_with_internet_connection), Toast.LENGTH_LONG);
                        toast.show();
                    }

                });
            }
        });

    }
}
