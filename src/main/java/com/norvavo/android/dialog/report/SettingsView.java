package com.norvavo.android.dialog.report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvavo.android.R;
import com.norvavo.android.auth.AuthStorage;
import com.norvavo.android.common.AppInfo;
import com.norvavo.android.config.Configuration;
import com.norvavo.android.dialog.tutorial.TutorialDialog;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.protocol.ApiResponseCache;
import com.norvavo.android.ui.util.PreferencesStore;

/**
 * Settings pane of the report dialog: upload over cellular, the tutorial, log out, and the
 * versions and server in use.
 */
public class SettingsView extends ScrollView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	TutorialDialog tutorialDialog;

	Configuration configuration;

	PreferencesStore preferencesStore;

	AuthStorage authStorage;

	AppInfo appInfo;

	ApiResponseCache apiResponseCache;

	ReportDialog dialog;

	public SettingsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			DaggerInjector.get().inject(this);
		}
	}

	void setDialog(ReportDialog dialog) {
		this.dialog = dialog;
		CheckBox cellularUpload = (CheckBox) findViewById(R.id.applause_settings_cellular_upload);
		cellularUpload.setChecked(preferencesStore.uploadViaCellular());
		cellularUpload.setOnCheckedChangeListener(this);
		((TextView) findViewById(R.id.applause_settings_user)).setText(authStorage.getUsername());
		((TextView) findViewById(R.id.applause_settings_version)).setText(getContext().getString(
				R.string.applause_login_app_version, appInfo.getVersion().getName(), appInfo.getVersion().getNumber()));
		((TextView) findViewById(R.id.applause_settings_server)).setText(configuration.serverURL);
		findViewById(R.id.applause_settings_back_btn).setOnClickListener(this);
		findViewById(R.id.applause_settings_tutorial).setOnClickListener(this);
		findViewById(R.id.applause_settings_logout).setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		preferencesStore.setUploadViaCellular(isChecked);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.applause_settings_back_btn) {
			dialog.showSettings(false);
		} else if (v.getId() == R.id.applause_settings_tutorial) {
			// Only one SDK dialog shows at a time.
			dialog.dismiss();
			tutorialDialog.show();
		} else if (v.getId() == R.id.applause_settings_logout) {
			authStorage.clean();
			dialog.dismiss();
			DaggerInjector.get().getNavigationCenter().showLoginDialog(apiResponseCache.getIdentifyResponse());
		}
	}
}
