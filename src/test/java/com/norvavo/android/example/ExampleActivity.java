package com.norvavo.android.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.norvavo.android.Applause;
import com.norvavo.android.config.Configuration;

/**
 * The example host's own activity: starts an SDK session with the example's key, in the mode its
 * intent names (QA unless "mode" says MARKET; reporting against test cycles when "utest" is set), against the server that the property sdk.server.url
 * names (the SDK's default server when unset).
 */
public class ExampleActivity extends Activity {

    public static final String QA_KEY = "5eed0001";
    public static final String MARKET_KEY = "5eed0002";

    boolean started;
    TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = new TextView(this);
        setContentView(status);
        Applause.Mode mode = Applause.Mode.valueOf(getIntent().hasExtra("mode") ? getIntent().getStringExtra("mode") : "QA");
        Configuration configuration = new Configuration.Builder(this)
                .withAPIKey(mode == Applause.Mode.QA ? QA_KEY : MARKET_KEY).build();
        configuration.mode = mode;
        configuration.withUTest = getIntent().getBooleanExtra("utest", false);
        configuration.serverURL = System.getProperty("sdk.server.url", configuration.serverURL);
        started = Applause.startNewSession(this, configuration);
        status.setText("Example host, SDK session in " + mode + " mode: " + (started ? "started" : "not started"));
    }
}
