/*
 * Dispatches launches. After starting attribution tracking, it either closes at once or
 * initializes services and storage, then picks the next screen from the stored registration and
 * intro flags. Every path finishes this activity. Registered users go to the tabs screen, which is
 * also handed the launching intent.
 */
package com.ralretra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.registration.BeginActivity;
import com.ralretra.registration.DeviceUdid;
import com.ralretra.registration.WelcomeActivity;
import com.ralretra.settings.SipSettings;
import com.ralretra.ui.tabs.TabsFragmentActivity;
import com.ralretra.util.NativeActionInterceptor;
import com.ralretra.util.ShareActionHelper;
import com.ralretra.util.StorageUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Main extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Tracking starts before the extra check, so it runs even when the activity closes at
        // once.
        AppsFlyerLib.getInstance().startTracking(this.getApplication(), getString(R.string.appsflayer_key));

        Intent in = getIntent();
        // A missing extra reads as 0 and falls through; only the value 1 finishes without starting
        // another screen.
        int extraKey = in.getIntExtra("key_extra", 0);
        switch (extraKey) {
            case 1:
                finish();
                return;
        }

        VippieApplication.initServices();
        Log.d("New device Id sip instance like: " + DeviceUdid.generateUdid());
        Log.d("New device Id for reg: " + DeviceUdid.getDeviceIdentifier(this));

        StorageUtils.initialize(this);

        SipSettings settings = VippieApplication.getSettings();

        Boolean.parseBoolean(VippieApplication.getSettings().getAppSettings().getSetting("feedback_request_shown").value);


        Intent intent;


        // For an unregistered user, the intro flag picks the welcome screen (intro not yet shown)
        // or the begin screen.
        if (!settings.isRegistered()) {
            writeVconlistFile(this);

            VippieApplication.getCommonsManager();

            if (!settings.isIntroShown()) {

                intent = new Intent(this, WelcomeActivity.class);

                startActivity(intent);
                finish();
            } else {
                startActivity(new Intent(this, BeginActivity.class));
                finish();
            }
        } else {
            settings.isIntroShown();

            intent = new Intent(this, TabsFragmentActivity.class);
            Intent intent2 = getIntent();

            // Both helpers are given the launching intent and the new tabs intent, in that order,
            // before the tabs screen starts.
            NativeActionInterceptor.interceptIntent(intent2, intent);
            ShareActionHelper.copyShareStream(intent2, intent);

            // Only share intents add NEW_TASK to the tabs intent.
            if (ShareActionHelper.isShareIntent(intent2)) {
                Log.d("Received share action in Main Activity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            startActivity(intent);
            finish();
        }

	}

	/**
	 * Writes a short fixed string to the private file "vconlist", replacing earlier contents, and
	 * closes the file even if the write fails. Returns false if opening, writing, closing or a
	 * runtime error throws, otherwise true.
	 */
	private static Boolean writeVconlistFile(Context context) {
		try
			{
				FileOutputStream fOut;
				fOut = context.openFileOutput("vconlist", Context.MODE_PRIVATE);
				if (fOut != null)
					{
						try
							{
								fOut.write("error".getBytes());
							} finally
							{
								fOut.close();
							}
					}
			} catch (FileNotFoundException e)
			{
				e.printStackTrace();
				return false;
			} catch (IOException e)
			{
				e.printStackTrace();
				return false;
			} catch (RuntimeException e)
			{
				e.printStackTrace();
				return false;
			}
		return true;
	}
}
