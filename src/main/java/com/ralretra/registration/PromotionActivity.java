/*
 * Shows a promotion screen whose heading and body come from the ContainerValues keys
 * "Promo_Heading" and "Promo_Content". The exit button and Back both open Main with CLEAR_TOP and
 * finish this screen. When it pauses while finishing, it stores "was_promotion" as true, and each
 * resume pushes a Tag Manager ScreenView event named "Promotion".
 */
package com.ralretra.registration;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.ralretra.Main;
import com.ralretra.VippieApplication;
import com.ralretra.tagmanager.ContainerValues;
import com.ralretra.connect.R;
import com.ralretra.settings.AppSettings;

public class PromotionActivity extends AppCompatActivity {

    private FloatingActionButton exitButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        // The no-title window feature is requested before the content view is set, which the
        // window requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.free_trial);
        exitButton = (FloatingActionButton) findViewById(R.id.trial_exit);
        exitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                openMainScreen();
            }
        });
        final TextView headingTextView = (TextView) findViewById(R.id.promo_heading);
        headingTextView.setText(ContainerValues.getString("Promo_Heading"));
        final TextView contentTextView = (TextView) findViewById(R.id.promo_content);
        contentTextView.setText(ContainerValues.getString("Promo_Content"));
    }

    @Override
    public void onBackPressed() {
        openMainScreen();
    }

    @Override
    protected void onPause() {
        // isFinishing limits the flag to pauses where the screen is closing, so leaving it briefly
        // does not record "was_promotion".
        if (isFinishing()) {
            final AppSettings settings = VippieApplication.getSettings().getAppSettings();
            settings.setBooleanValue("was_promotion", true);
            settings.writeToFile();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TagManager.getInstance(this).getDataLayer().pushEvent("ScreenView", DataLayer.mapOf("ScreenName", "Promotion"));
    }

    private void openMainScreen() {
        final Intent mainIntent = new Intent(PromotionActivity.this, Main.class);
        // CLEAR_TOP clears any activities above an existing Main instance; this screen then
        // finishes.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);
        finish();
    }
}
