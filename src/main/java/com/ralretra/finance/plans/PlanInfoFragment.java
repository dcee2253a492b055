/*
 * Shows one plan taken from the host intent under "key_plan", lets the user buy, extend or cancel
 * it, and lists its terms. onCreateView finds the views and builds two callbacks. onViewCreated
 * then reads the plan, binds either the active-plan state or the purchase view, and starts a
 * GetPlanTask when the plan's features are not known yet. The load callback fills the term list
 * and the time left from the "tp" array. The purchase callback, shared by buy and cancel, updates
 * availability, resets the balance and reloads the plan.
 */
package com.ralretra.finance.plans;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralretra.TrackedListFragment;
import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.dialer.SimpleWebView;
import com.ralretra.finance.balance.BalanceBase;
import com.ralretra.finance.balance.BalanceManager;
import com.ralretra.finance.plans.tasks.BuyPlanTask;
import com.ralretra.finance.plans.tasks.CancelPlanTask;
import com.ralretra.finance.plans.tasks.GetPlanTask;
import com.ralretra.finance.plans.tasks.PlanCallback;
import com.ralretra.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlanInfoFragment
  extends TrackedListFragment
{
  /**
   * Context for dialogs, toasts and string lookups, taken from getActivity in onCreateView.
   */
  Context activity;
  Plan plan;
  private LinearLayout descriptionLayout;
  private TextView descriptionText;
  /**
   * Handles GetPlanTask responses; it is reused after a purchase to reload the terms and the time
   * left.
   */
  PlanCallback loadCallback;
  private TextView mBuyButton;
  private TextView priceText;
  private PlanCallback purchaseCallback;
  private RelativeLayout termsRow;
  private TextView timeLeftText;
  
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.plan_info_activity, container, false);

    mBuyButton = (TextView)view.findViewById(R.id.plan_info_row_buy_click_receiver);
    priceText = ((TextView)view.findViewById(R.id.plan_info_row_value));
    descriptionText = ((TextView)view.findViewById(R.id.plan_info_destrtipction));
    descriptionLayout = ((LinearLayout)view.findViewById(R.id.plan_info_row_layout_value_destrtiption));
    timeLeftText = ((TextView)view.findViewById(R.id.plan_info_time_left));
    this.termsRow = ((RelativeLayout)view.findViewById(R.id.plan_terms_row));
    this.activity = getActivity();
    // Sets the buy handler early because the inactive branch of onViewCreated sets none; the
    // handler reads purchaseCallback only when tapped, so assigning that field below is early
    // enough.
    setBuyClickListener();
    loadCallback = new PlanCallback() {
      public void onSuccess(String response) {
        Log.d("xxxA Single =" + response);
        try {
          // Only the "tp" array is read: the "n" of each element becomes a term row, and the first
          // element gives the time left.
          JSONArray tpArray = new JSONObject(response).getJSONArray("tp");
          ArrayList<String> terms = PlanInfoFragment.parseTerms(tpArray);
          PlanInfoFragment.this.setTermsAdapter(terms);
          // Stores the text on the plan so that later bindPlanState calls can show it without
          // another request.
          PlanInfoFragment.this.plan.timeLeft = PlanInfoFragment.formatTimeLeft(PlanInfoFragment.this.activity, tpArray);
          PlanInfoFragment.this.updateTimeLeft();
        } catch (JSONException e) {
          Log.e(e);
        }
      }

      public void onError(String response) {
      }
    };
    purchaseCallback = new PlanCallback() {
      public void onSuccess(String response) {
        try {
          Log.d("PlanInfoActivity response: " + response);
          JSONObject jsonObj = new JSONObject(response);
          int id = jsonObj.getInt("id");
          // Responses for another plan id are ignored. For a match, it confirms, rebuilds the
          // button from "av", resets the balance, stores the new expiry and reloads the plan.
          if (plan.planId == id) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("Transaction has been accomplished");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
              }
            });
            builder.show();

            plan.available = jsonObj.optBoolean("av");
            bindPlanState();

            // Выполняем обновление баланса
            VippieApplication.getCommonsManager().getBalanceManager().performAction(BalanceManager.BalanceAction.RESET);

            // expiry is stored before the reload so that updateTimeLeft, called from the load
            // callback, formats the new date.
            plan.expiry = jsonObj.getString("ex");
            new GetPlanTask(loadCallback, plan.planId).execute(new Void[0]);
          }
        } catch (JSONException e) {
          Log.e(e);
        }
      }

      public void onError(String response) {
        // Code 442 means too little money and shows a dialog. Code 999 shows a connection toast.
        // Any other code is ignored; a non-numeric "http<status>" counts as a connection error.
        switch (response.matches("\\d+") ? Integer.parseInt(response) : 999) {
          case 442:
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(getString(R.string.plan_info_not_enough_money));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
              }
            });
            builder.show();

            break;
          case 999:
            Toast.makeText(activity, getString(R.string.plan_info_cannot_connect_with_server), Toast.LENGTH_LONG).show();
          default:
            return;
        }
      }
    };
    // The terms row opens the terms URI from resources in SimpleWebView with zoom enabled.
    termsRow.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
    	  String url = getString(R.string.plan_info_terms_uri);
    	  Intent intent = new Intent(activity, SimpleWebView.class);
          SimpleWebView.putUriExtra(intent, url);
          SimpleWebView.enableZoom(intent);
          startActivity(intent);
      }
    });
    return view;
  }
  
  
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    // The host intent must carry a Plan under "key_plan", since every later step and callback
    // reads this field.
    this.plan = ((Plan)getActivity().getIntent().getExtras().getParcelable("key_plan"));
    setTitle2(plan.name);
    
    boolean isActivePlan = this.plan.active;
    // An inactive plan shows its description and start-up price, with the time-left text hidden;
    // an active plan goes through bindPlanState.
    if (isActivePlan) {
      bindPlanState();
    } else {
      mBuyButton.setVisibility(View.VISIBLE);
      descriptionLayout.setVisibility(View.VISIBLE);
      descriptionText.setVisibility(View.VISIBLE);
      descriptionText.setText(this.plan.description);
      timeLeftText.setVisibility(View.GONE);
      priceText.setText(BalanceBase.formatAmount(this.plan.startUpCost));
    }
    
    // Features already on the plan, such as those the plans list stored, fill the list directly;
    // otherwise a request fetches them along with the time left.
    if(this.plan.features == null)
    {
    	new GetPlanTask(this.loadCallback, this.plan.planId).execute(new Void[0]);
    }
    else
    {
    	setTermsAdapter(this.plan.features);
    }
    
    super.onViewCreated(view, savedInstanceState);
  }
  
  /**
   * Picks the button from promo and available. Promo and not available gives a red cancel button
   * that runs CancelPlanTask after confirmation and leaves the price text as it was. Promo and
   * available gives extend, and anything else gives buy; both are green, use the buy handler and
   * show the start-up price. For example, promo=true and available=false shows cancel.
   */
  final void bindPlanState()
  {
    if ((this.plan.promo) && (!this.plan.available)) {
      this.mBuyButton.setText(R.string.plan_info_cancel);
      this.mBuyButton.setBackgroundResource(R.color.red);
      this.mBuyButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          final CancelPlanTask task = new CancelPlanTask(purchaseCallback, plan.planId, activity);
          AlertDialog.Builder builder = new AlertDialog.Builder(activity);
          builder.setMessage("Please confirm");
          builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	task.execute(new Void[0]);
            }
          });
          builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {}
          });
          builder.show();
        }
      });
    } else {
      if ((this.plan.available) && (this.plan.promo))
        this.mBuyButton.setText(R.string.plan_info_extend);
      else {
        this.mBuyButton.setText(R.string.plan_info_buy);
      }
      this.mBuyButton.setBackgroundResource(R.color.vippie_green);
      setBuyClickListener();
      this.priceText.setText(BalanceBase.formatAmount(this.plan.startUpCost));
    }
    
    // Both branches end here: the description is hidden, and the time left is shown and refreshed.
    this.descriptionLayout.setVisibility(View.GONE);
    this.descriptionText.setVisibility(View.GONE);
    this.timeLeftText.setVisibility(View.VISIBLE);
    updateTimeLeft();
  }
  
  /**
   * With no timeLeft the text is cleared; otherwise the plan_time_left format gets the time left
   * as its first argument and expiry as its second.
   */
  final void updateTimeLeft()
  {
    if (this.plan.timeLeft == null)
    {
       this.timeLeftText.setText("");
       return;
    }
    
    String planTimeLeft = activity.getString(R.string.plan_time_left);
    this.timeLeftText.setText(String.format(planTimeLeft, new Object[] { this.plan.timeLeft, this.plan.expiry }));
  }
  
  private void setTermsAdapter(ArrayList<String> terms)
  {
    setListAdapter(new PlanInfoAdapter(this.activity, terms));
  }
  
  /**
   * Each tap builds a BuyPlanTask but runs it only when Confirm is pressed; Cancel just closes the
   * dialog.
   */
  private void setBuyClickListener() {
    this.mBuyButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        final BuyPlanTask task = new BuyPlanTask(purchaseCallback, plan.planId, activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Please confirm");
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
        	  task.execute(new Void[0]);
          }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {}
        });
        builder.show();
      }
    });
  }


@Override
public String labelFor(Context context) {
	return null;
}
  
/**
 * Formats the remaining amount of the first term as seconds or minutes.
 */
public static String formatTimeLeft(Context context, JSONArray terms) throws JSONException {
	String timeLeft = "";
    // An empty array leaves the result as the empty string.
    if (terms.length() > 0) {
        JSONObject aTerm = (JSONObject) terms.get(0);
        int asVal = aTerm.getInt("as");
        String ut = aTerm.getString("ut");
        String ft = aTerm.getString("ft");
        // The code treats "ss" as seconds and any other value as minutes; belowMinute marks a
        // seconds amount from 1 to 59.
        boolean belowMinute = false;
        if (ut.equals("ss")) {
            if (asVal < 60 && asVal != 0) {
                belowMinute = true;
            }
        }
        // When the two units differ, minutes to seconds multiplies by 60 and seconds to minutes
        // divides with integer truncation; for example, 125 seconds becomes 2.
        if (!ft.equals(ut)) {
            if (ft.equals("ss")) {
                asVal *= 60;
            } else {
                asVal /= 60;
            }
        } else if (StringUtils.isNull(ft)) {
            asVal /= 60;
        }
        // Seconds print as they are. For minutes, belowMinute adds one after truncation, so 45
        // seconds becomes 0 and then shows as "< 1" with the minutes label, while an amount of 0
        // shows as "0".
        if (ft.equals("ss")) {
            timeLeft = asVal + " " + context.getString(R.string.plan_sec);
        } else if (belowMinute) {
            timeLeft = "< " + (asVal + 1) + " " + context.getString(R.string.plan_min);
        } else {
            timeLeft = asVal + " " + context.getString(R.string.plan_min);
        }
    }
    return timeLeft;
}

/**
 * Collects the "n" string of each element in array order; an element without "n" throws
 * JSONException, which both callers catch and log.
 */
public static ArrayList<String> parseTerms(JSONArray tpArray) throws JSONException {
    ArrayList<String> terms = new ArrayList<String>();
    for (int i = 0; i < tpArray.length(); i++) {
        JSONObject tp = tpArray.getJSONObject(i);
        String term = tp.getString("n");
        terms.add(term);
    }
    return terms;
}

}
