package com.ralretra.registration.id;

import android.content.Intent;

import com.ralretra.registration.fragment.SingleActivityRegistration;
import com.ralretra.ui.dialog.Dialog2;
import com.ralretra.ui.dialog.DialogCallbacks;

final class NumberLoginRegisterClickListener
  implements DialogCallbacks.DialogClickListener {
  final NumberLoginNoAccountRunnable parent;

  NumberLoginRegisterClickListener(NumberLoginNoAccountRunnable parent) {
    this.parent = parent;
  }

  /**
   * Yes starts registration for the number in SingleActivityRegistration and finishes this
   * activity. Unlike onSmsPending, no registration state is added, so registration starts from the
   * number alone.
   */
  @Override
  public final void onClick(Dialog2 dialog, Object... objects) {
    Intent intent = com.ralretra.registration.number.RegistrationFragment.putRegistrationNumber
        (SingleActivityRegistration.withRegistrationType(new Intent(parent.parent.fragment.activity, SingleActivityRegistration.class)),
            parent.number);
    parent.parent.fragment.activity.startActivity(intent);
    parent.parent.fragment.activity.finish();
  }
}
