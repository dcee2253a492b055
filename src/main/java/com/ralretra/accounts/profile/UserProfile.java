/*
 * Holds one user's profile, filled from the server's JSON with short keys such as fn and ln, or
 * from a Parcel for passing between Android components. The Gson annotations map the same keys.
 * birthDateText is only a Gson-facing field, and refreshBirthDate turns it into birthDate. The
 * name, email and gender setters raise the changed flag once a value differs, and no method here
 * resets it.
 */
package com.ralretra.accounts.profile;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralretra.util.DateFormatter;
import com.ralretra.util.DateUtils2;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile implements Parcelable {

	@Expose
	@SerializedName("fn")
	public String		firstName			= "";
	@Expose
	@SerializedName("ln")
	public String		lastName			= "";
	@Expose
	@SerializedName("em")
	public String		email				= "";
	@Expose
	@SerializedName("co")
	public String		country				= "";
	@Expose
	@SerializedName("ci")
	public String		city				= "";
	@Expose
	@SerializedName("sx")
	public String		gender				= "";
	@Expose
	@SerializedName("tz")
	public int			timezone			= 0;
	public Date			birthDate			= new Date();
    @Expose
    @SerializedName("bd")
	protected String    birthDateText;
	public final static Boolean	DEFAULT_PROMO_FLAG		= false;
	@Expose
	@SerializedName("sp")
	public Integer		promoFlag			= 0;
	@Expose
	@SerializedName("pn")
	String				phoneNumber			= "";
	@Expose
	@SerializedName("un")
	String				username			= "";
	private boolean		initialized			= false;
	boolean				changed				= false;

	/**
	 * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
	 * every later field. birthDateText and initialized are not carried.
	 */
	public UserProfile(Parcel pc) {
		firstName = pc.readString();
		lastName = pc.readString();
		email = pc.readString();
		country = pc.readString();
		city = pc.readString();
		gender = pc.readString();
		timezone = pc.readInt();
		birthDate = new Date(pc.readLong());
		// Any promo value other than 1 was written as 0, so 2 comes back as 0.
		boolean tempPromoFlag = (pc.readByte() == 1);
		promoFlag = tempPromoFlag ? 1 : 0;
		phoneNumber = pc.readString();
		username = pc.readString();
		changed = (pc.readByte() == 1);

	}

	public UserProfile(JSONObject userProfileObject) {

		try {
			// A missing or mistyped key throws and jumps to the catch, which puts defaults into
			// the fields it lists.
			firstName = userProfileObject.getString("fn");
			// The server's literal NULL for an empty name becomes an empty string; this is the
			// reverse of nullIfEmpty in UserProfileService.
			if (firstName.equals("NULL")) {
				firstName = "";
			}
			lastName = userProfileObject.getString("ln");
			if (lastName.equals("NULL")) {
				lastName = "";
			}
			email = userProfileObject.getString("em");
			country = userProfileObject.getString("co");
			city = userProfileObject.getString("ci");
			gender = userProfileObject.getString("sx");
			timezone = userProfileObject.getInt("tz");
			try {
				// A bad date only logs; birthDate keeps its field default, the time the object was
				// built.
				birthDate = parseBirthDate(userProfileObject.getString("bd"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			promoFlag = userProfileObject.getInt("sp");
			phoneNumber = userProfileObject.getString("pn");
			username = userProfileObject.getString("un");

		} catch (JSONException e) {
			e.printStackTrace();
			firstName = "";
			lastName = "";
			email = "";
			country = "";
			city = "";
			gender = "";
			timezone = 0;
			try {
				birthDate = parseBirthDate("1900-01-01");
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			promoFlag = 0;
			username = "";
		}
	}

	public final void refreshBirthDate() {
		try {
			birthDate = parseBirthDate(birthDateText);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empty text stands for the default 1900-01-01; null is not treated as empty and goes to the
	 * formatter.
	 */
	public static Date parseBirthDate(String dateString) throws ParseException {
		DateFormatter dateFormatter = new DateFormatter("yyyy-MM-dd");
		Date date;
		if ("".equals(dateString))
			date = dateFormatter.parseDate("1900-01-01");
		else
			date = dateFormatter.parseDate(dateString);
		return date;
	}

	public final String getFullName() {
		return firstName + " " + lastName;
	}

	public final String formatBirthDate(Context context) {
		return DateUtils2.formatMediumDate(context, this.birthDate);
	}

	public final void setFullName(String fullName) {
		// Splits at the first space only: "Ana Maria Lopez" gives first "Ana", last "Maria Lopez";
		// with no space the last name becomes empty.
		String[] names = fullName.split(" ", 2);
		if (names.length > 0) {
			updateChangedFlag(this.firstName, names[0]);
			this.firstName = names[0];
		} else {
			this.firstName = "";
		}
		if (names.length > 1) {
			updateChangedFlag(this.lastName, names[1]);
			this.lastName = names[1];
		} else {
			updateChangedFlag(this.lastName, "");
			this.lastName = "";
		}
	}

	public final void setEmail(String email) {
		updateChangedFlag(this.email, email);
		this.email = email;
	}

	public final void setGender(String gender) {
		updateChangedFlag(this.gender, gender);
		this.gender = gender;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(email);
		dest.writeString(country);
		dest.writeString(city);
		dest.writeString(gender);
		dest.writeInt(timezone);
		dest.writeLong(birthDate.getTime());
		byte tempPromoFlag = (byte) (promoFlag == 1 ? 1 : 0);
		dest.writeByte(tempPromoFlag);
		dest.writeString(phoneNumber);
		dest.writeString(username);
		dest.writeByte((byte) (changed ? 1 : 0));
	}

	public static final Parcelable.Creator<UserProfile>	CREATOR	= new Parcelable.Creator<UserProfile>() {
		@Override
		public UserProfile createFromParcel(Parcel source) {
			return new UserProfile(source);
		}

		@Override
		public UserProfile[] newArray(int size) {
			return new UserProfile[size];
		}
	};

	/**
	 * Once changed is true it is not checked again, and a null new value never sets it. The
	 * comparison uses the new value's equals, so "a" against a null old value counts as a change.
	 */
	final void updateChangedFlag(Object oldValue, Object newValue) {
		if (newValue != null && !changed) {
			changed = !newValue.equals(oldValue);
		}
	}

	/**
	 * Compares by calendar day with 1900-01-01, the default used by parseBirthDate and the JSON
	 * fallback.
	 */
	public static boolean isDefaultBirthDate(Date date) {
		boolean result = false;
		try {
			result = DateUtils2.isSameDay(date, parseBirthDate("1900-01-01"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
}
