/*
 * Holds one boost with getters only, so its fields are filled either by mapping the server's JSON
 * or by the Parcel constructor. writeToParcel and the Parcel constructor must keep the same order
 * and types, six strings then one int. The parcel stores values without names, so a mismatch
 * shifts every value that follows it.
 */
package de.belmevan.milebox.milebox2.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A way to earn extra points; id is one of MBConstants.BoostTypeString. Parcelable so the details
 * screen receives it as an extra.
 */
public class Boost implements Parcelable {
    private String id;
    private String icon;
    private String title;
    private String description;
    private String details_title;
    private String details_text;
    private int points;

    public String getId() {
        return id;
    }

    /**
     * Image URL.
     */
    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDetails_title() {
        return details_title;
    }

    public String getDetails_text() {
        return details_text;
    }

    public int getPoints() {
        return points;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and an int, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads them.
        dest.writeString(this.id);
        dest.writeString(this.icon);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.details_title);
        dest.writeString(this.details_text);
        dest.writeInt(this.points);
    }

    /**
     * Every field starts as null or 0 until JSON mapping fills it.
     */
    public Boost() {
    }

    protected Boost(Parcel in) {
        this.id = in.readString();
        this.icon = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.details_title = in.readString();
        this.details_text = in.readString();
        this.points = in.readInt();
    }

    /**
     * The platform looks up this static CREATOR to rebuild a Boost from a parcel, for example when
     * the details screen reads its extra.
     */
    public static final Parcelable.Creator<Boost> CREATOR = new Parcelable.Creator<Boost>() {
        public Boost createFromParcel(Parcel source) {
            return new Boost(source);
        }

        public Boost[] newArray(int size) {
            // Returns an array of nulls of the given size for the platform to fill.
            return new Boost[size];
        }
    };
}
