/*
 * Lists plans in a ListView: active plans get green styling and a time-left line, inactive ones
 * white styling with that line hidden. For an active plan whose time left is not known yet,
 * getView starts a GetPlanTask. Its callback formats the time left and stores it, with the term
 * names, on the Plan, so later binds and the info screen skip the request. The callback writes the
 * text only if the row still shows that plan, which it checks by comparing the plan against the
 * tag of the time-left view.
 */
package com.ralretra.finance.plans;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.finance.plans.tasks.GetPlanTask;
import com.ralretra.finance.plans.tasks.PlanCallback;
import com.ralretra.ui.widget.TextLengthDependantTextView;
import com.ralretra.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlansAdapter extends BaseAdapter {
	List<Plan> plans;
	Context context;
	LayoutInflater inflater;

	public PlansAdapter(List<Plan> plans, Context context) {
		this.plans = plans;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return plans.size();
	}

	@Override
	public Object getItem(int location) {
		return plans.get(location);
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Plan plan = plans.get(position);

		final PlanRowHolder holder;
		// A new row inflates the layout, caches its child views in a PlanRowHolder and calls
		// setMaxSizeInDP(20) on the title and description; a recycled row reuses the holder from
		// its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.plans_list_row, null);
			holder = new PlanRowHolder();
			holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.main_plan_row);
			holder.titleText = (TextLengthDependantTextView) convertView.findViewById(R.id.plans_row_title);
			holder.descriptionText = (TextLengthDependantTextView) convertView.findViewById(R.id.plans_row_description);
			holder.arrowImage = (ImageView) convertView.findViewById(R.id.plans_row_arrow);
			holder.timeLeftText = (TextView) convertView.findViewById(R.id.plans_row_time_left);
			holder.activeLabel = (TextView) convertView.findViewById(R.id.plans_row_text_active);
			holder.descriptionText.setMaxSizeInDP(20);
			holder.titleText.setMaxSizeInDP(20);
			convertView.setTag(holder);
		} else {
			holder = (PlanRowHolder) convertView.getTag();
		}

		holder.descriptionText.setText(plan.description);
		holder.titleText.setText(plan.name);
		// Tags the row with this plan so that a late response for a plan previously bound to this
		// recycled row can tell it is stale.
		holder.timeLeftText.setTag(plan);

		if (plan.active) {
			holder.rowLayout.setBackground(context.getResources().getDrawable(R.drawable.button_shadow_green));
			holder.arrowImage.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_right_active));
			holder.titleText.setTextColor(context.getResources().getColor(R.color.plans_text_active));
			holder.descriptionText.setTextColor(context.getResources().getColor(R.color.plans_text_active));
			holder.activeLabel.setVisibility(View.VISIBLE);
			holder.timeLeftText.setVisibility(View.VISIBLE);
			// Clears any text left over from a recycled row until the time left is known.
			holder.timeLeftText.setText("");

			String t = plan.timeLeft;
			// A request starts each time an active row with no stored time left is bound, until a
			// response stores a value on the plan.
			if (StringUtils.isNull(plan.timeLeft)) {
				new GetPlanTask(
						new PlanCallback() {

							@Override
							public void onSuccess(String response) {
								String timeLeft = "";
								ArrayList<String> features = null;
								try {
									Log.d("GetSinglePlanAsyncTask response: " + response);
                                    JSONObject jsonObject = new JSONObject(response);
                                    JSONArray tpArray = jsonObject.getJSONArray("tp");
                                    timeLeft = PlanInfoFragment.formatTimeLeft(context, tpArray);
					                // Shows the text only while the holder still shows this plan.
					                if (holder.timeLeftText.getTag() == plan) {
					                    setTimeLeft(holder, timeLeft, plan.expiry);
					                }
                                    features = PlanInfoFragment.parseTerms(tpArray);
								} catch (JSONException e) {
									Log.e(e);
								}
                                // Stored even when parsing failed, in which case timeLeft is ""
                                // and features stays null; these values reach the plan whichever
                                // row is showing now.
                                plan.timeLeft = timeLeft;
                                plan.features = features;
                                Log.d("PlansAdapter Time left : "+timeLeft);
							}

							@Override
							public void onError(String response) {
							}

						},
						plan.planId).execute(new Void[0]);
			} else {
				setTimeLeft(holder, t, plan.expiry);
			}
		} else {
			// An inactive row sets the white background and hides the active label and the
			// time-left line, undoing the styling of a recycled active row.
			holder.rowLayout.setBackgroundResource(R.drawable.button_shadow_white);
			holder.arrowImage.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_right));
			holder.titleText.setTextColor(context.getResources().getColor(R.color.plans_text_inactive));
			holder.descriptionText.setTextColor(context.getResources().getColor(R.color.plans_text_inactive));
			holder.activeLabel.setVisibility(View.GONE);
			holder.timeLeftText.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Child views of one row, looked up once per inflated row.
	 */
	final class PlanRowHolder {
		RelativeLayout rowLayout;
		TextLengthDependantTextView titleText;
		TextLengthDependantTextView descriptionText;
		ImageView arrowImage;
		TextView timeLeftText;
		TextView activeLabel;
	}

	/**
	 * Fills the plan_time_left format with the time left and then the expiry, in the same argument
	 * order as PlanInfoFragment.updateTimeLeft.
	 */
	final void setTimeLeft(PlanRowHolder holder, String t, String expiration) {
		final String timeLeft = context.getString(R.string.plan_time_left);
		holder.timeLeftText.setText(String.format(timeLeft, new Object[] { t, expiration }));
	}

}
