package com.norvavo.android.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavo.android.R;
import com.norvavo.android.common.AppInfo;
import com.norvavo.android.db.DbInterface;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.session.TestCycle;

import java.util.List;

/**
 * Lets the tester pick the test cycle the session reports against. The choice is stored for the
 * session, and the tutorial follows if it is due.
 */
@SuppressLint("ViewConstructor")
public class TestCycleDialog extends ApplauseDialog {

	AppInfo appInfo;

	DbInterface dbInterface;

	public TestCycleDialog(Context context) {
		super(context, R.layout.applause_dialog_test_cycle);
		DaggerInjector.get().inject(this);
	}

	/**
	 * A null or empty list (no cycles could be fetched) shows a notice instead of the choice.
	 */
	public void show(List<TestCycle> testCycles) {
		TextView title = (TextView) findViewById(R.id.applause_test_cycle_title);
		title.setText(getContext().getString(R.string.applause_test_cycle_title, appInfo.getName()));
		LinearLayout container = (LinearLayout) findViewById(R.id.applause_test_cycle_container);
		container.removeAllViews();
		View emptyNotice = findViewById(R.id.applause_test_cycle_empty);
		boolean empty = testCycles == null || testCycles.isEmpty();
		emptyNotice.setVisibility(empty ? View.VISIBLE : View.GONE);
		if (!empty) {
			LayoutInflater inflater = LayoutInflater.from(context);
			for (final TestCycle testCycle : testCycles) {
				Button button = (Button) inflater.inflate(R.layout.applause_test_cycle_item, container, false);
				button.setText(testCycle.getName());
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						choose(testCycle);
					}
				});
				container.addView(button);
			}
		}
		findViewById(R.id.applause_generic_dialog_negative_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		show();
	}

	void choose(TestCycle testCycle) {
		dbInterface.updateTestCycle(testCycle);
		dismiss();
		DaggerInjector.get().getTutorialDialog().showIfNeeded();
	}
}
