/*
 * Wires a number input field and a contact-pick button found in the activity's layout; subclasses
 * supply launchPicker and onContactsPicked. A click on the pick button calls launchPicker with no
 * parameters, and handleBundle calls it with a given bundle. The field reformats typed phone
 * numbers through PhoneNumberFormattingTextWatcher, and the whole panel can be shown or hidden.
 */
package com.ralretra.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ralretra.connect.R;

/**
 * A panel with an EditText where a number can be filled in. 
 */
public abstract class NumberInputPanel implements View.OnClickListener {
	
	protected Activity activity;

	/**
	 * Protected, so subclasses can read it; the default imposes no limit and setMaxLengthOne
	 * lowers it to 1.
	 */
	protected int maxLength = Integer.MAX_VALUE;

	protected View panel;

	protected EditText numberField;
	protected ImageButton pickButton;
	
	private NumberInputPanel(Activity activity, byte ignored) {
		this.activity = activity;
		panel = activity.findViewById(R.id.contact_input_panel);

		// The layout must hold the panel; it must also hold the number field and pick button, or
		// the calls below throw NullPointerException.
		if(panel == null){
			throw new IllegalArgumentException("Panel view with specified id not defined!");
		}
		
		numberField = (EditText) activity.findViewById(R.id.edt_recipient_number);
		numberField.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		
		pickButton = (ImageButton) activity.findViewById(R.id.btn_pick_contact);
		// The panel is its own click listener, so onClick below receives the pick button's clicks.
		pickButton.setOnClickListener(this);
	}
	
	public NumberInputPanel(Activity activity) {
		this(activity, (byte) 0); 
	}

	@Override
	public void onClick(View v) {

		// Clicks on any other view that uses this listener are ignored.
		if (v == pickButton) {
			launchPicker((Bundle) null);
		}
	} 
	
	public abstract void onContactsPicked(Intent intent);
	
	public final void setHintText() {
		numberField.setHint(R.string.contacts_enter_sip_uri_hint);
	}

	public final void handleBundle(Bundle bundle) {
		launchPicker(bundle);
	}

	protected abstract void launchPicker(Bundle params);

	public final EditText getNumberField() {
		return numberField;
	}

	/**
	 * @param visible whether the panel should be visible
	 */
	public final void setPanelVisible(boolean visible) {
		// GONE frees the panel's layout space, unlike INVISIBLE.
		panel.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public final void setMaxLengthOne() {
		
		maxLength = 1;
	}
}
