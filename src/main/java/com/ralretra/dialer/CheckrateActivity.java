/*
 * Looks up the call rate for a number prefix. The prefix comes from the EXTRA_PREFIX extra or from
 * the text field, RateChecker.checkRate starts the lookup, and results come back through
 * rateListener. The listener posts each RateInfo to a Handler as message 1, and the Handler fills
 * the destination, rate and duration fields. A prefix supplied by the intent hides the input and
 * button and is checked at once; without a RateChecker the screen closes.
 */
package com.ralretra.dialer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralretra.BaseActivity;
import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.finance.service.RateChecker;
import com.ralretra.settings.SettingsStore;
import com.ralretra.ui.widget.Button;

public class CheckrateActivity extends BaseActivity {

	private String prefix;
	private TextView titleView;
	private EditText prefixInput;
	private TextView destinationView;
	private TextView rateView;
	private TextView durationView;
	private Button cancelButton;
	private Button checkrateButton;

	private RateChecker rateManager;
	private RateChecker.RateListener rateListener = new RateChecker.RateListener() {

		@Override
		public final void onRateInfo(RateChecker.RateInfo rateInfo) {
			handler.sendMessage(handler.obtainMessage(1,
					rateInfo));
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rateManager = VippieApplication.getCommonsManager().getRateChecker();

		if (rateManager == null) {
			finish();
		} else {
			setContentView(R.layout.checkrate);

			prefix = getIntent().getStringExtra("EXTRA_PREFIX");
			
			titleView = (TextView) findViewById(R.id.checkrate_title);
			titleView.setText(R.string.checkrate_title);
			
			prefixInput = (EditText) findViewById(R.id.checkrate_prefix);

			destinationView = (TextView) findViewById(R.id.checkrate_info_destination_value);
			rateView = (TextView) findViewById(R.id.checkrate_info_rate_value);
			durationView = (TextView) findViewById(R.id.checkrate_info_duration_value);
			
			checkrateButton = (Button) findViewById(R.id.checkrate_btn_checkrate);
			cancelButton = (Button) findViewById(R.id.checkrate_btn_cancel);

			checkrateButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The typed prefix replaces any prefix from the intent before each check.
					prefix = prefixInput.getText().toString();
					checkRate();
				}
			});
			
			cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});

			// Registered before the immediate check below, so that check's result reaches the
			// screen.
			rateManager.addListener(rateListener);

			if (prefix != null) {
				// wait for response
				prefixInput.setVisibility(View.GONE);
				checkrateButton.setVisibility(View.GONE);
				checkRate();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (rateManager != null) {
			// Removing the listener stops results from reaching a destroyed screen.
			rateManager.removeListener(rateListener);
			rateManager = null;
		}
	}

	protected final void checkRate() {
		// A null or empty prefix does nothing. Otherwise the fields are cleared so old results
		// don't show while waiting, and lookup errors are logged, not shown.
		if (prefix != null && prefix.length() != 0) {
			destinationView.setText(null);
			rateView.setText(null);
			durationView.setText(null);

			try {
				SettingsStore store = VippieApplication.getSettings();
				RateChecker rc = rateManager;
				store.getUserName();
				store.getPassword();
				rc.checkRate(prefix);
			} catch (Exception e) {
				Log.e(e);
			}
		}
	}

	/**
	 * Created on the main thread along with the activity, so results are applied to the views
	 * there whatever thread the listener runs on.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			// Message 1 is the only type handled; rateListener sends it with a RateInfo as obj.
			case 1:
				RateChecker.RateInfo rateInfo = (RateChecker.RateInfo) msg.obj;

				destinationView.setText(rateInfo.destination);
				rateView.setText(rateInfo.rate);
				durationView.setText(rateInfo.duration);

				break;
			}
		}
	};

}
