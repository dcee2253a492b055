package com.ralretra.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralretra.connect.R;

/**
 * The status bar of the dialer screen
 */
public class StatusBar extends LinearLayout {

    /**
     * These fields are set in onFinishInflate; the setters must not be called before it.
     */
    private TextView    registerStateView;
    private TextView    accountStateView;
    private ImageView   statusIconView;

    /**
     * Only the XML constructor exists; the inflated children are present by the time
     * onFinishInflate runs.
     */
    public StatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater li = LayoutInflater.from(context);
        li.inflate(R.layout.dialer_status_bar, this);
    }

    @Override
    protected void onFinishInflate() {
        registerStateView = (TextView) findViewById(R.id.status_register);
        accountStateView = (TextView) findViewById(R.id.status_account);
        statusIconView = (ImageView) findViewById(R.id.status_vippie_presence_icon);
    }

    public void setRegisterStateText(String text) {
        registerStateView.setText(text);
    }

    public void setRegisterStateText(int resId) {
        registerStateView.setText(resId);
    }

    /**
     * status is a string resource id. Trying and not registered both show the offline icon. Any
     * other value makes the icon INVISIBLE, keeping its space; the known cases set the image
     * and make the icon visible.
     */
    public void setStatusIcon(int status) {
        statusIconView.setVisibility(View.VISIBLE);
        switch (status) {
        case R.string.account_registered:
            statusIconView.setImageResource(R.drawable.ic_online);
            break;
        case R.string.account_trying_register:
            statusIconView.setImageResource(R.drawable.ic_offline);
            break;
        case R.string.account_not_registered:
            statusIconView.setImageResource(R.drawable.ic_offline);
            break;
        default:
            statusIconView.setVisibility(View.INVISIBLE);
            break;
        }
    }

    public void setAccountStateText(String text) {
        accountStateView.setText(text);
    }

    public void setAccountStateText(int resId) {
        accountStateView.setText(resId);
    }


}
