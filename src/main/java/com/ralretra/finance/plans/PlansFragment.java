/*
 * Shows a list of plans fetched from the server and opens a detail screen for the plan the user
 * taps. onCreateView inflates the layout and makes the terms row open the terms page in a zoomable
 * SimpleWebView. onViewCreated makes the fragment itself the list's item-click handler. Each
 * onResume sends a PlansRequest; its success callback builds a PlansAdapter from the response body
 * and installs it. onItemClick then reads the tapped Plan back from that adapter.
 */
package com.ralretra.finance.plans;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.ralretra.TrackedListFragment;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.dialer.SimpleWebView;
import com.ralretra.networking.request.PlansRequest;
import com.ralretra.networking.request.ResultListener;

import java.util.ArrayList;

import retrofit2.Response;

public final class PlansFragment extends TrackedListFragment implements AdapterView.OnItemClickListener {
    PlansAdapter adapter;
    Activity activity;
    private AdapterView.OnItemClickListener mItemClickListener;
    private RelativeLayout termsRow;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.plansactivity, container, false);
        termsRow = (RelativeLayout) view.findViewById(R.id.plan_terms_row);
        activity = getActivity();
        // Kept in a field so that onViewCreated can attach it once the list view exists.
        mItemClickListener = this;

        termsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                String url = getString(R.string.plan_terms_uri);
                Intent intent = new Intent(getActivity(), SimpleWebView.class);
                SimpleWebView.putUriExtra(intent, url);
                SimpleWebView.enableZoom(intent);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This is attached here rather than in onCreateView, because getListView reads the list
        // from the fragment's already created view.
        getListView().setOnItemClickListener(mItemClickListener);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The request is sent on every resume, so the list is rebuilt with fresh data each time
        // the fragment returns to the foreground.
        Log.d(getClass().getSimpleName() + " getting plans");
        (new PlansRequest(getContext())).execute(new ResultListener() {

            public final void onSuccess(Response<?> response) {
                // The unchecked cast needs the request to produce an ArrayList of Plan as its
                // body; any other body type fails here with a ClassCastException.
                adapter = new PlansAdapter((ArrayList<Plan>) response.body(), activity);
                setListAdapter(adapter);
            }

            // A failure is only logged, so the list keeps its previous adapter, or stays empty if
            // nothing has loaded yet.
            public final void onFailure(String s) {
                Log.d("Retrofit err" + s);
                Log.d(getClass().getSimpleName() + " Error getting plans " + s);
            }
        });
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The position indexes the adapter that onResume installed, so it always matches the row
        // the user tapped.
        Plan item = (Plan) getListAdapter().getItem(position);
        Intent intent = new Intent(getActivity(), PlanInfoFragmentActivity.class);
        // The plan goes to the detail activity under the key "key_plan", so Plan must be a type
        // that an Intent extra can carry.
        intent.putExtra("key_plan", item);
        startActivity(intent);
    }

    @Override
    public final String labelFor(Context context) {
        return context.getString(R.string.plan_title);
    }
}
