package com.ralretra.dialer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralretra.BaseFragment;
import com.ralretra.PhoneCaller;
import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.sip.SipContactsSyncManager;
import com.ralretra.sip.SipManager2;
import com.ralretra.sip.SipUri;

/**
 * Base of the dialpad tab: injection, the tab's layout, the options menu and placing a call for a
 * dialed number (the fragment form of BaseDialerActivity.dial).
 */
public abstract class DialerFragment extends BaseFragment {

    SipManager2 callService;
    PhoneCaller phoneCaller;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills callService and phoneCaller before any view uses them.
        VippieApplication.getInstance().components.inject(this);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialer_fragment, container, false);
    }

    /**
     * Emergency numbers go to the device's phone; any other number is placed as an audio call to
     * "int" + the normalized number, keeping the dialed number as the display part.
     */
    final void dialNumber(String number) {
        if (EmergencyNumbers.isEmergencyNumber(number)) {
            phoneCaller.call(number);
        } else {
            String remoteSipAddress = "int" + SipContactsSyncManager.normalizeNumber(number);
            Log.d("DialerFragment: dialNumber " + remoteSipAddress);
            callService.setDefaultUri(SipUri.obtain(remoteSipAddress, "", number, ""));
        }
    }
}
