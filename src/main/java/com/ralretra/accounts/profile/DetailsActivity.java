/*
 * Profile-editing screen that receives a UserProfile parcel under "extraUserProfile" and fills the
 * name, city, gender, birthday and country controls from it. The gender popup and birthday dialog
 * write straight into the profile. Names, city and the spinner position are copied back only in
 * finish(), which returns the profile as a RESULT_OK extra under the same key. The date dialog's
 * buttons set birthdayAction before calling onDateSet, which branches on that value. Without a
 * profile, the spinner is hidden, a toast is shown and finish() reports cancellation.
 */
package com.ralretra.accounts.profile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralretra.BaseActionBarActivity;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DetailsActivity extends BaseActionBarActivity implements DatePickerDialog.OnDateSetListener {
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private LinearLayout sexSection;
    private TextView sexValue;
    private TextView birthdayValue;
    /**
     * Set to this in onCreate and used for the inflater, toasts and formatting.
     */
    Context context;
    private Spinner countrySpinner;
    /**
     * Spinner adapter whose item text holds the country code in square brackets; findCountryIndex
     * and finish both rely on that format.
     */
    private ProfileSpinnerAdapter presence;
    /**
     * Null until the gender field is first tapped; finish and onBackPressed dismiss it when
     * present.
     */
    PopupWindow sexPopup;
    private EditText cityEdit;
    /**
     * Spinner position read by finish to derive the country code; 0, the first entry, is the
     * fallback.
     */
    int selectedCountryIndex = 0;
    // Last date dialog button pressed: -1 set, -2 delete, -3 cancel, 999 none yet
    int birthdayAction = 999;
    /**
     * Edited in place and returned from finish; null when the intent lacks the extra.
     */
    UserProfile profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_activity);
        context = this;
        firstNameEdit = (EditText) findViewById(R.id.profile_first_name_val);
        lastNameEdit = (EditText) findViewById(R.id.profile_last_name_val);
        sexSection = (LinearLayout) findViewById(R.id.profile_sex_section);
        sexValue = (TextView) findViewById(R.id.profile_sex_val);
        birthdayValue = (TextView) findViewById(R.id.profile_birthday_val);
        countrySpinner = (Spinner) findViewById(R.id.details_country_spiner);
        cityEdit = (EditText) findViewById(R.id.profile_city_val);
        profile = getIntent().getParcelableExtra("extraUserProfile");
        if (profile != null) {
            this.presence = new ProfileSpinnerAdapter(this);
            this.countrySpinner.setAdapter(this.presence);
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String countryIso = profile.country;
            Log.d("Recieved countryIso: " + countryIso);
            // An empty stored country falls back to the SIM country, upper-cased to match the
            // bracketed codes. If the SIM gives an empty string too, findCountryIndex returns 0.
            if ("".equals(countryIso)) {
                countryIso = tm.getSimCountryIso().toUpperCase(Locale.ROOT);
            }
            this.selectedCountryIndex = findCountryIndex(countryIso);
            countrySpinner.setSelection(this.selectedCountryIndex);
            countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public final void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                    DetailsActivity.this.selectedCountryIndex = pos;
                    hideKeyboard();
                }

                @Override
                public final void onNothingSelected(AdapterView<?> adapterView) {
                    // Nothing selected resets to the first entry, so finish still reads a valid
                    // item.
                    DetailsActivity.this.selectedCountryIndex = 0;
                }
            });
            // The literal "NULL" marks an unset value, so such fields keep their layout text. A
            // Java null here would throw instead.
            if (!(profile.firstName.equals("NULL"))) {
                firstNameEdit.setText(profile.firstName);
            }
            if (!(profile.lastName.equals("NULL"))) {
                lastNameEdit.setText(profile.lastName);
            }
            if (!(profile.city.equals("NULL"))) {
                cityEdit.setText(profile.city);
            }
            if (!(profile.gender.equals("NULL"))) {
                updateSexText();
            }
            // Runs even without a saved birthday, so the default date shows as a blank field.
            updateBirthdayText();
            sexValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    DetailsActivity.this.hideKeyboard();
                    // Inflated without a parent; -1 for width and height makes the popup fill the
                    // screen.
                    View layout = ((LayoutInflater) DetailsActivity.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sex_choose, null);
                    DetailsActivity.this.sexPopup = new PopupWindow(layout,-1,-1);
                    DetailsActivity.this.sexPopup.setTouchable(true);
                    DetailsActivity.this.sexPopup.setOutsideTouchable(true);
                    DetailsActivity.this.sexPopup.setFocusable(true);
                    // A background drawable is set so touches outside the popup can dismiss it.
                    DetailsActivity.this.sexPopup.setBackgroundDrawable(new BitmapDrawable());
                    final ImageView m = (ImageView) layout.findViewById(R.id.profile_sex_m_radio);
                    final ImageView w = (ImageView) layout.findViewById(R.id.profile_sex_w_radio);
                    String gender = DetailsActivity.this.profile.gender;
                    // Pre-checks the radio for the current gender; any value other than "f" or "m"
                    // leaves both unchecked.
                    if (gender.equals("f")) {
                        w.setImageResource(R.drawable.radiobutton_normal_checked);
                    } else if (gender.equals("m")) {
                        m.setImageResource(R.drawable.radiobutton_normal_checked);
                    }
                    LinearLayout linearLayout = (LinearLayout) layout.findViewById(R.id.profile_sex_w);
                    LinearLayout linearLayout2 = (LinearLayout) layout.findViewById(R.id.profile_sex_m);
                    linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            // Writes the gender to the profile at once; finish later re-derives it
                            // from the label that updateSexText sets here.
                            DetailsActivity.this.profile.setGender("f");
                            DetailsActivity.this.updateSexText();
                            DetailsActivity.this.sexPopup.dismiss();
                        }
                    });
                    linearLayout2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            DetailsActivity.this.profile.setGender("m");
                            DetailsActivity.this.updateSexText();
                            DetailsActivity.this.sexPopup.dismiss();
                        }
                    });
                    DetailsActivity.this.sexPopup.showAtLocation(v, Gravity.CENTER, 0, 0);
                }
            });
            birthdayValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    int selectedMonth;
                    int selectedDay;
                    int selectedYear;
                    DetailsActivity.this.hideKeyboard();
                    Date bdDate = DetailsActivity.this.profile.birthDate;
                    // A missing or default birthday opens the picker on today. Otherwise the Date
                    // getters give the year as an offset from 1900 and a zero-based month, which
                    // matches DatePickerDialog's months.
                    if (bdDate == null || UserProfile.isDefaultBirthDate(bdDate)) {
                        Calendar calendar = Calendar.getInstance();
                        selectedYear = calendar.get(Calendar.YEAR);
                        selectedMonth = calendar.get(Calendar.MONTH);
                        selectedDay = calendar.get(Calendar.DATE);
                    } else {
                        selectedYear = bdDate.getYear() + 1900;
                        selectedMonth = bdDate.getMonth();
                        selectedDay = bdDate.getDate();
                    }
                    // Resets any choice left from an earlier dialog; with 999, onDateSet falls to
                    // its default branch and changes nothing.
                    DetailsActivity.this.birthdayAction = 999;
                    // The activity is its own date listener, so every button path ends in
                    // onDateSet.
                    final DatePickerDialog dialog = new DatePickerDialog(DetailsActivity.this, DetailsActivity.this, selectedYear, selectedMonth, selectedDay);
                    // This records the choice and calls onDateSet, which stores the default date
                    // when it sees -2.
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, DetailsActivity.this.getText(R.string.date_delete), new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            DetailsActivity.this.birthdayAction = -2;
                            // The zero date values are ignored because the -2 branch stores a
                            // fixed date.
                            DetailsActivity.this.onDateSet(((DatePickerDialog) dialog).getDatePicker(), 0, 0, 0);
                        }
                    });
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, DetailsActivity.this.getText(R.string.date_set), new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int which) {
                            // The action must be recorded before onDateSet is called, or the call
                            // would hit the default branch and save nothing.
                            DetailsActivity.this.birthdayAction = -1;
                            DatePicker datePicker = dialog.getDatePicker();
                            if (datePicker != null) {
                                DetailsActivity.this.onDateSet(dialog.getDatePicker(), datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                            }
                        }
                    });
                    dialog.setButton(DialogInterface.BUTTON_NEUTRAL, DetailsActivity.this.getText(R.string.date_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // Cancel only records the choice, so the profile keeps its birthday.
                            DetailsActivity.this.birthdayAction = -3;
                        }
                    });
                    dialog.show();
                }
            });
            return;
        }
        if (countrySpinner != null) {
            countrySpinner.setVisibility(View.INVISIBLE);
        }
        Toast.makeText(context, getString(R.string.profile_problem_details), Toast.LENGTH_LONG).show();
    }

    /**
     * Only "f" and "m" change the label; any other value leaves the previous text in place.
     */
    final void updateSexText() {
        if (profile != null) {
            String gender = profile.gender;
            if (gender.equals("f")) {
                sexValue.setText(getString(R.string.profile_sex_female));
            } else if (gender.equals("m")) {
                sexValue.setText(getString(R.string.profile_sex_male));
            }
        }
    }

    /**
     * Shows the formatted birthday only when one is set and is not the default date. A null date,
     * the default date or a formatting exception all leave the field blank.
     */
    private void updateBirthdayText() {
        boolean isBirthDateUpdated = false;
        if (profile != null) {
            final Date currentDate = profile.birthDate;
            if (currentDate != null) {
                try {
                    if (!UserProfile.isDefaultBirthDate(currentDate)) {
                        String formattedBirthDate = profile.formatBirthDate(context);
                        birthdayValue.setText(formattedBirthDate);
                        isBirthDateUpdated = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!isBirthDateUpdated) {
                birthdayValue.setText("");
            }
        }
    }

    /**
     * Finds the first adapter item whose text contains the bracketed code; "DE" matches an item
     * containing "[DE]". An empty code or no match gives 0, the first item.
     */
    private int findCountryIndex(String countryIso) {
        String searchable = "[" + countryIso + "]";
        if (!"".equals(countryIso)) {
            for (int i = 0; i < presence.getCount(); i++) {
                if (presence.getItem(i).toString().contains(searchable)) {
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    public void finish() {
        if (profile != null) {
            String currFirstName = firstNameEdit.getText().toString();
            profile.updateChangedFlag(profile.firstName, currFirstName);
            profile.firstName = currFirstName;
            String currLastName = lastNameEdit.getText().toString();
            profile.updateChangedFlag(profile.lastName, currLastName);
            profile.lastName = currLastName;
            String selectedGender = sexValue.getText().toString();
            // Maps the shown label back to a code: the female label gives "f", the male label
            // gives "m", and anything else, such as an empty label, gives "".
            profile.setGender(selectedGender.equals(getString(R.string.profile_sex_female)) ? "f" : selectedGender.equals(getString(R.string.profile_sex_male)) ? "m" : "");
            String selectedItem = this.presence.getItem(selectedCountryIndex).toString();
            // Takes the text between the first "[" and the first "]", so an item "Germany [DE]"
            // yields "DE". Every spinner item must contain both brackets, or substring throws.
            String countryIso = selectedItem.substring(selectedItem.indexOf("[") + 1, selectedItem.indexOf("]"));
            profile.updateChangedFlag(profile.country, countryIso);
            profile.country = countryIso;
            String currCity = cityEdit.getText().toString();
            profile.updateChangedFlag(profile.city, currCity);
            profile.city = currCity;
            Intent returnIntent = new Intent();
            returnIntent.putExtra("extraUserProfile", this.profile);
            setResult(Activity.RESULT_OK, returnIntent);
        } else {
            new Intent();
            // Without a profile, the caller receives RESULT_CANCELED and no data.
            setResult(Activity.RESULT_CANCELED, null);
        }
        // Dismissed here so the popup window does not outlive the activity.
        if (this.sexPopup != null) {
            this.sexPopup.dismiss();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open gender popup first; a second press leaves the screen.
        if (this.sexPopup != null) {
            if (this.sexPopup.isShowing()) {
                this.sexPopup.dismiss();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Acts only on the button recorded in birthdayAction, so cancel (-3) and no button (999)
        // leave the profile unchanged.
        switch (this.birthdayAction) {
            case -2:
                // A deleted birthday is stored as the default date
                saveBirthday("1900-01-01");
                updateBirthdayText();
                return;
            case -1:
                Calendar calendarNow = new GregorianCalendar();
                Calendar calendarBirth = Calendar.getInstance();
                // The birth calendar keeps the current time of day, and its month is zero-based
                // like the picker's.
                calendarBirth.set(year, monthOfYear, dayOfMonth);
                if (calendarBirth.after(calendarNow)) {
                    // A future date is refused with a toast, and the stored birthday stays as it
                    // was.
                    Toast.makeText(this.context, R.string.details_activity_birht_date_in_future_error, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    // The +1 turns the zero-based month into a calendar month, with no zero
                    // padding: year Y, month 0 and day 5 become "Y-1-5".
                    saveBirthday(String.valueOf(year) + "-" + String.valueOf(monthOfYear + 1) + "-" + String.valueOf(dayOfMonth));
                    updateBirthdayText();
                    return;
                }
            default:
                return;
        }
    }

    private void saveBirthday(String birthday) {
        try {
            // A parse failure only prints the trace, leaving birthDate and the changed flag
            // untouched.
            Date date = UserProfile.parseBirthDate(birthday);
            // The flag is updated before the assignment so it compares the old date with the new
            // one.
            profile.updateChangedFlag(profile.birthDate, date);
            profile.birthDate = date;
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public final String getTitleText() {
        return getString(R.string.more_my_profile_details);
    }
}
