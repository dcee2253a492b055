/*
 * Holds one user returned by the user search service, built from a JSON object with short keys and
 * passed between components as a Parcelable. The JSON constructor and the Parcel constructor fill
 * the same eleven fields, and writeToParcel writes them in the order the Parcel constructor reads
 * them. getDisplayPhone picks a number to show, and the static loadAvatar decodes an avatar file
 * into an ImageView through the avatar updater.
 */
package com.ralretra.contacts.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.contacts.avatar2.AvatarUpdaterFactory;
import com.ralretra.util.camera.StreamUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class FoundUser implements Parcelable {

    // login identificador de cuenta.
    public String login = "-1";
    String firstName = "";
    String lastName = "";
    public String email = "";
    String userName = "";
    private String os = "";
    public String phoneNumber = "";
    public String country = "";
    public String city = "";
    private String timeSpan = "";
    /**
     * Set from the "fe" key and true only when that value is exactly "1"; search code uses it to
     * decide whether an avatar file can be fetched or shown.
     */
    boolean fileExist = false;

    /**
     * Every key is read with getString, so a missing key throws JSONException and no object is
     * made; the search parser skips such entries.
     */
    public FoundUser(JSONObject o) throws JSONException {
        login = o.getString("l");
        firstName = o.getString("fn");
        lastName = o.getString("ln");
        email = o.getString("em");
        userName = o.getString("un");
        os = o.getString("os");
        phoneNumber = o.getString("pn");
        country = o.getString("co");
        city = o.getString("ci");
        timeSpan = o.getString("ts");
        fileExist = "1".equals(o.getString("fe"));
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them, then the flag byte; a
     * change to one side must be made on the other.
     */
    protected FoundUser(Parcel in) {
        this.login = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.email = in.readString();
        this.userName = in.readString();
        this.os = in.readString();
        this.phoneNumber = in.readString();
        this.country = in.readString();
        this.city = in.readString();
        this.timeSpan = in.readString();
        this.fileExist = in.readByte() != 0;
    }

    public static final Creator<FoundUser> CREATOR = new Creator<FoundUser>() {
        @Override
        public FoundUser createFromParcel(Parcel in) {
            return new FoundUser(in);
        }

        @Override
        public FoundUser[] newArray(int size) {
            return new FoundUser[size];
        }
    };

    @Override
    public String toString() {
        return "FoundUser [login=" + login + ", firstName=" + firstName + ", lastName=" + lastName + ", email=" + email + ", userName="
                + userName + ", os=" + os + ", phoneNumber=" + phoneNumber + ", country=" + country + ", city=" + city + ", timeSpan="
                + timeSpan + ", fileExist=" + fileExist + "]";
    }

    /**
     * Falls back to userName when the phone is empty, and adds a leading plus when it is missing:
     * "34600111222" gives "+34600111222", while "+34600111222" is returned as it is.
     */
    public final String getDisplayPhone() {
        String actualPhone = null;
        if (TextUtils.isEmpty(phoneNumber)) {
            actualPhone = userName;
        }
        else if (!TextUtils.isEmpty(phoneNumber) && !phoneNumber.startsWith("+")) {
            actualPhone = "+" + phoneNumber;
        }
        else {
            actualPhone = phoneNumber;
        }
        return actualPhone;
    }

    /**
     * A failed decode gives a null bitmap, which setAvatar turns into the default avatar; a
     * missing file shows the round contact icon instead. The circle background is set first, so it
     * sits under either result.
     */
    public static void loadAvatar(Context context, ImageView imageView, String path) {
        try {
            imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.avatar_bg_circle));

            Log.d("xxx trying to load avatar in full size");

            BufferedInputStream bis;
            bis = new BufferedInputStream(new FileInputStream(path));

            Bitmap avatarBitmap;
            try {
                avatarBitmap = BitmapFactory.decodeStream(bis);
            } finally {
                // Closing in finally releases the file even when decoding throws.
                StreamUtils.closeQuietly(bis);
            }

            AvatarUpdaterFactory.create().setAvatar(imageView, avatarBitmap);

        } catch (FileNotFoundException e) {
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_contact_round));
            Log.e("FoundUser error loading avatar", e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(login);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(userName);
        dest.writeString(os);
        dest.writeString(phoneNumber);
        dest.writeString(country);
        dest.writeString(city);
        dest.writeString(timeSpan);
        dest.writeByte((byte) (fileExist ? 1 : 0));
    }
}
