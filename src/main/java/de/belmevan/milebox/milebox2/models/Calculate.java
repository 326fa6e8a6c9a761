/*
 * Parcelable pair of a Track and a Stats, so the two can be handed together between Android
 * components. writeToParcel and the Parcel constructor handle the fields in the same order, track
 * then stats, and CREATOR rebuilds an instance from that stream. Either field may stay null after
 * the no-argument constructor.
 */
package de.belmevan.milebox.milebox2.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Calculate implements Parcelable {

    private Track track;
    private Stats stats;

    public Track getTrack() {
        return track;
    }

    public void setTrack(Track track) {
        this.track = track;
    }

    public Stats getStats() {
        return stats;
    }

    public void setStats(Stats stats) {
        this.stats = stats;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Track is written first, and the constructor must read it first.
        dest.writeParcelable(this.track, 0);
        dest.writeParcelable(this.stats, 0);
    }

    public Calculate() {
    }

    /**
     * Each class's own loader lets readParcelable find its CREATOR. A null written here reads back
     * as null.
     */
    protected Calculate(Parcel in) {
        this.track = in.readParcelable(Track.class.getClassLoader());
        this.stats = in.readParcelable(Stats.class.getClassLoader());
    }

    public static final Parcelable.Creator<Calculate> CREATOR = new Parcelable.Creator<Calculate>() {
        public Calculate createFromParcel(Parcel source) {
            return new Calculate(source);
        }

        public Calculate[] newArray(int size) {
            return new Calculate[size];
        }
    };
}
