package com.ralretra.registration.id;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import com.ralretra.connect.R;
import com.ralretra.registration.number.RegistrationNumber;
import com.ralretra.ui.dialog.AlertDialogBuilder;

/**
 * Offers SMS registration for a number the server does not know.
 */
final class NumberLoginNoAccountRunnable
  implements Runnable
{
    final NumberLoginCallback parent;
    final RegistrationNumber number;
    NumberLoginNoAccountRunnable(NumberLoginCallback parent, RegistrationNumber number)
    {
        this.parent = parent;
        this.number = number;
    }

    @Override
    public final void run()
    {
        parent.fragment.dismissProgress();

        final Activity activity = parent.fragment.activity;
        // The number is shown with a leading plus. For example, phone "15550100000" appears as
        // "+15550100000" in the dialog text.
        String phoneNumber = "+" + number.preparedNumber;
        NumberLoginRegisterClickListener callbacks = new NumberLoginRegisterClickListener(this);

        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity);
        TextView smsDialogText = (TextView) dialogBuilder.setContentLayout(R.layout.registration_dialog_number_create_ask)
                .findViewById(R.id.registration_dialog_sms_number);
        smsDialogText.setText(activity.getString(R.string.registration_we_will_send_you_an_sms, phoneNumber));
        // Only the yes button carries a listener. The no button closes the dialog without any
        // action and leaves the user on the login form.
        dialogBuilder.addButton(activity.getString(R.string.button_yes), DialogInterface.BUTTON_POSITIVE, callbacks);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setNegativeButtonText(activity.getString(R.string.button_no));
        dialogBuilder.setCanceledOnTouchOutside(true);
        dialogBuilder.setFullWidth();
        dialogBuilder.setTitleVisible();
        dialogBuilder.show();
    }
}
