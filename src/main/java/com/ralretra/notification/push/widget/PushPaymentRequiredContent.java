/*
 * Shows a payment-required panel with a top-up button. Once inflated, it sets the button label and
 * hides the button icon. It fills the info text from the ContainerValues entry
 * "Upgrade_Popup_Call" and makes a click on the button call the TopUpListener. The panel reads
 * nothing from the Intent, so its content is fixed at inflation.
 */
package com.ralretra.notification.push.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralretra.tagmanager.ContainerValues;
import com.ralretra.connect.R;

public class PushPaymentRequiredContent extends PushNotificationContent {
    LinearLayout topUpButton;
    private TextView goButtonText;
    TextView infoText;
    Context context;

    public PushPaymentRequiredContent(Context context) {
        super(context);
        this.context = context;
    }

    public PushPaymentRequiredContent(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    public PushPaymentRequiredContent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
    }

    /**
     * Called each time the top-up button is clicked.
     */
    public interface TopUpListener {
        void onTopUp();
    }

    TopUpListener listener;
    @Override
    protected int getNotificationLayout() {
        return R.layout.push_notification_payment_required;
    }

    @Override
    public void setNotificationContentFromIntent(Intent intent) {}

    /**
     * Must be called before the top-up button can be clicked, since the click handler calls the
     * listener without checking it.
     */
    public void setListener(TopUpListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    @Override
    protected void onFinishInflate() {
        topUpButton = (LinearLayout) findViewById(R.id.push_payment_top_up_button);
        goButtonText = (TextView) findViewById(R.id.go_btn_text);
        goButtonText.setText(R.string.push_notification_payment_top_up);

        infoText = (TextView) findViewById(R.id.push_payment_info_text);

        // Subclasses can overwrite this text after calling super, as the US variant does with
        // another key.
        infoText.setText(ContainerValues.getString("Upgrade_Popup_Call"));

        ImageView img = (ImageView) findViewById(R.id.go_btn_icon);

        // Hiding the icon leaves only the text label on the top-up button.
        img.setVisibility(View.GONE);

        // Only the top-up button is checked for null here; the label, info text and icon views are
        // used directly and must be in the layout.
        if (topUpButton != null) {
            topUpButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTopUp();
                }
            });

        }

        // The parent hook runs last, after the child views have been looked up and wired.
        super.onFinishInflate();
    }

}
