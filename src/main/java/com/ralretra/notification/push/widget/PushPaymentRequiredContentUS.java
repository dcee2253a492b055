/*
 * Payment-required panel that reuses its parent's layout and wiring, then replaces the info text
 * with the ContainerValues entry "Upgrade_Popup_Call_US".
 */
package com.ralretra.notification.push.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralretra.tagmanager.ContainerValues;
import com.ralretra.connect.R;

public class PushPaymentRequiredContentUS extends PushPaymentRequiredContent {

    private TextView infoText2;

    public PushPaymentRequiredContentUS(Context context) {
        super(context);
    }

    public PushPaymentRequiredContentUS(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PushPaymentRequiredContentUS(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // The parent must run first: it sets the general text on the same view,
        // push_payment_info_text, which is then overwritten here.
        super.onFinishInflate();

        infoText2 = (TextView) findViewById(R.id.push_payment_info_text);

        infoText2.setText(ContainerValues.getString("Upgrade_Popup_Call_US"));
    }
}
