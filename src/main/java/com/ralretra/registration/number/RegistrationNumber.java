/*
 * Immutable, Parcelable record of what a user registers with: country ISO and code, the raw number
 * and its prefixed form, an email flag and optional social IDs. Three constructors cover email
 * registration, a plain number, and a number with Facebook and Google IDs. The parcel constructor
 * and writeToParcel use one shared field order, so they must change together.
 */
package com.ralretra.registration.number;

import android.os.Parcel;
import android.os.Parcelable;

public class RegistrationNumber implements Parcelable {

    public final String countryIso;
    public final String countryCode;
    public final String rawNumber;
    public final String preparedNumber;
    public final boolean isEmailRegister;
    public final String facebookId;
    public final String googleId;

    /**
     * Email registration: the number fields and social IDs are empty strings and isEmailRegister
     * is true.
     */
    public RegistrationNumber(final String countryIso, final String countryCode) {
        this.countryIso = countryIso;
        this.countryCode = countryCode;
        rawNumber = "";
        isEmailRegister = true;
        preparedNumber = "";
        facebookId = "";
        googleId = "";
    }

    public RegistrationNumber(final String countryIso, final String countryCode, final String number) {
        this.countryIso = countryIso;
        this.countryCode = countryCode;
        rawNumber = number;
        isEmailRegister = false;
        // Plain concatenation with no separator, e.g. code 44 and number 7700900123 give
        // 447700900123.
        preparedNumber = countryCode + number;
        facebookId = "";
        googleId = "";
    }

    public RegistrationNumber(final String countryIso, final String countryCode, final String number, final String facebookId, final String googleId) {
        this.countryIso = countryIso;
        this.countryCode = countryCode;
        rawNumber = number;
        isEmailRegister = false;
        // Same concatenation; unlike the other constructors, the social IDs are kept exactly as
        // passed, which may be null.
        preparedNumber = countryCode + number;
        this.facebookId = facebookId;
        this.googleId = googleId;
    }

    protected RegistrationNumber(final Parcel in) {
        countryIso = in.readString();
        countryCode = in.readString();
        rawNumber = in.readString();
        preparedNumber = in.readString();
        // The flag travels as one byte written as 1 or 0, and any nonzero byte reads back as true.
        isEmailRegister = (in.readByte() != 0);
        facebookId = in.readString();
        googleId = in.readString();
    }

    public static final Creator<RegistrationNumber> CREATOR = new Creator<RegistrationNumber>() {
        @Override
        public final RegistrationNumber createFromParcel(final Parcel in) {
            return new RegistrationNumber(in);
        }

        @Override
        public final RegistrationNumber[] newArray(final int size) {
            return new RegistrationNumber[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(countryIso);
        dest.writeString(countryCode);
        dest.writeString(rawNumber);
        dest.writeString(preparedNumber);
        dest.writeByte((byte) (isEmailRegister ? 1 : 0));
        dest.writeString(facebookId);
        dest.writeString(googleId);
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("RegistrationNumber [countryIso=").append(countryIso).append(", countryCode=")
                .append(countryCode).append(", rawNumber=").append(rawNumber).append(", preparedNumber=")
                .append(preparedNumber).append(", isEmailRegister=").append(isEmailRegister).append("]");
        return builder.toString();
    }

}
