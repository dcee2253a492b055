/*
 * Describes one purchasable plan; Gson fills it from short JSON keys, and it travels between
 * screens as a Parcelable. timeLeft and features are not JSON fields: they are filled later from a
 * separate plan request, but they still go through the parcel. writeToParcel and the Parcel
 * constructor must write and read the same fields in the same order, because the parcel stores no
 * field names.
 */
package com.ralretra.finance.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Plan implements Parcelable {
    @Expose
    @SerializedName("id")
    public int planId;
    @Expose
    @SerializedName("ds")
    public String description;
    @Expose
    @SerializedName("n")
    public String name;
    @Expose
    @SerializedName("da")
    public boolean premium;
    @Expose
    @SerializedName("pn")
    private int periodNumber;
    @Expose
    @SerializedName("sc")
    public double startUpCost;
    @Expose
    @SerializedName("pc")
    public double periodCost;
    @Expose
    @SerializedName("a")
    public boolean active;
    @Expose
    @SerializedName("av")
    boolean available;
    @Expose
    @SerializedName("pr")
    boolean promo;
    @Expose
    @SerializedName("dl")
    private String deadline;
    @Expose
    @SerializedName("ex")
    public String expiry;

    /**
     * Formatted remaining-time text shown in the UI; it stays null until a plan request has been
     * formatted.
     */
    String timeLeft;
    /**
     * Term names of the plan; null means they are not loaded yet, and the info screen uses that to
     * decide whether to fetch them.
     */
    ArrayList<String> features;

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("id ").append(planId).append(" description ").append(description).append(" name ").append(name).append(" isPremium ").append(premium).append(" period cost ").append(periodCost)
                .append("start up cost ").append(startUpCost);
        return sb.toString();
    }

    /**
     * Rebuilds a plan in exactly the order writeToParcel wrote it; each boolean comes back from a
     * single byte, where any non-zero byte means true.
     */
    protected Plan(Parcel in) {
        planId = in.readInt();
        description = in.readString();
        name = in.readString();
        periodNumber = in.readInt();
        periodCost = in.readDouble();
        startUpCost = in.readDouble();
        active = in.readByte() != 0x00;
        available = in.readByte() != 0x00;
        promo = in.readByte() != 0x00;
        deadline = in.readString();
        expiry = in.readString();
        timeLeft = in.readString();
        // A flag byte separates a null features list (0) from a present one (1), so null survives
        // the round trip instead of turning into an empty list.
        if (in.readByte() == 0x01) {
            features = new ArrayList<String>();
            in.readList(features, String.class.getClassLoader());
        } else {
            features = null;
        }
        // premium is the last value in the parcel, after the features block, so it must stay last
        // in both methods.
        premium = in.readByte() != 0x00;
    }

    public Plan() {
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(planId);
        dest.writeString(description);
        dest.writeString(name);
        dest.writeInt(periodNumber);
        dest.writeDouble(periodCost);
        dest.writeDouble(startUpCost);
        dest.writeByte((byte) (active ? 0x01 : 0x00));
        dest.writeByte((byte) (available ? 0x01 : 0x00));
        dest.writeByte((byte) (promo ? 0x01 : 0x00));
        dest.writeString(deadline);
        dest.writeString(expiry);
        dest.writeString(timeLeft);
        if (features == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(features);
        }
        dest.writeByte((byte) (premium ? 0x01 : 0x00));
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Plan> CREATOR = new Parcelable.Creator<Plan>() {
        @Override
        public Plan createFromParcel(Parcel in) {
            return new Plan(in);
        }

        @Override
        public Plan[] newArray(int size) {
            return new Plan[size];
        }
    };
}
