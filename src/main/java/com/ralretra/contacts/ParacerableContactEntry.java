/*
 * Parcelable holder for a contact id, display name and current phone. writeToParcel writes the
 * long id and then the two strings, and the private Parcel constructor reads them back in the same
 * order, so the two must change together. Android rebuilds instances from a parcel through
 * CREATOR.
 */
package com.ralretra.contacts;

import android.os.Parcel;
import android.os.Parcelable;

public class ParacerableContactEntry implements Parcelable {
    public static final Creator<ParacerableContactEntry> CREATOR = new EntryCreator();
    private long id;
    String displayName;
    public String currentPhone;

    /**
     * Raw Creator: createFromParcel calls the private Parcel constructor, and newArray returns a
     * typed array of the requested size.
     */
    static final class EntryCreator implements Creator {
        EntryCreator() {
        }

        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new ParacerableContactEntry(parcel);
        }

        @Override
        public final Object[] newArray(int i) {
            return new ParacerableContactEntry[i];
        }
    }

    public ParacerableContactEntry(long id, String displayName, String currentPhone) {
        this.id = id;
        this.displayName = displayName;
        this.currentPhone = currentPhone;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only a long and two strings, with no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.displayName);
        dest.writeString(this.currentPhone);
    }

    private ParacerableContactEntry(Parcel in) {
        this.id = in.readLong();
        this.displayName = in.readString();
        this.currentPhone = in.readString();
    }

    @Override
    public String toString() {
        return "ParacerableContactEntry [mId=" + this.id + ", mDisplayName=" + this.displayName + ", mCurrentPhone=" + this.currentPhone + "]";
    }
}
