package de.belmevan.milebox.milebox2.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One trip: a row of the local tracks table, or the track of a calculate response. Field names
 * follow the JSON keys; track_table_id is the local row id and is never sent.
 */
public class Track implements Parcelable {
    private String uid;
    private String started_at;
    private String finished_at;
    private int finish_type;
    /**
     * Not in the JSON, so a parsed track keeps 0 until it is set from the table.
     */
    private long track_table_id;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getStarted_at() {
        return started_at;
    }

    public void setStarted_at(String started_at) {
        this.started_at = started_at;
    }

    /**
     * An empty string while the trip is still being recorded.
     */
    public String getFinished_at() {
        return finished_at;
    }

    public void setFinished_at(String finished_at) {
        this.finished_at = finished_at;
    }

    public int getFinish_type() {
        return finish_type;
    }

    public void setFinish_type(int finish_type) {
        this.finish_type = finish_type;
    }

    public long getTrack_table_id() {
        return track_table_id;
    }

    public void setTrack_table_id(long track_table_id) {
        this.track_table_id = track_table_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads them.
        dest.writeString(this.uid);
        dest.writeString(this.started_at);
        // writeString keeps null and the empty string apart, so an unfinished trip still reads
        // back as "".
        dest.writeString(this.finished_at);
        dest.writeInt(this.finish_type);
        // Parcelled too, so the receiving screen still has the local row id.
        dest.writeLong(this.track_table_id);
    }

    public Track() {
    }

    /**
     * Reads must match writeToParcel field by field, in order and type. A new field has to be
     * added to both.
     */
    protected Track(Parcel in) {
        this.uid = in.readString();
        this.started_at = in.readString();
        this.finished_at = in.readString();
        this.finish_type = in.readInt();
        this.track_table_id = in.readLong();
    }

    public static final Parcelable.Creator<Track> CREATOR = new Parcelable.Creator<Track>() {
        public Track createFromParcel(Parcel source) {
            return new Track(source);
        }

        public Track[] newArray(int size) {
            return new Track[size];
        }
    };
}
