/*
 * Data holder for one record with position, speed, acceleration, safety factor, status and
 * identifier strings, all set through plain setters without checks. getMiliseconds is the only
 * computed member. It parses the registered_at text into epoch milliseconds and returns 0 when
 * that text does not parse. _created_at is stored but plays no part in that conversion.
 */
package de.belmevan.milebox.milebox2.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MBMap {
    private double latitude;
    private double longitude;
    /**
     * Kept as text only; getMiliseconds reads registered_at instead.
     */
    private String _created_at;
    private int status;
    private String track_uid;
    private double speed;
    private String user_uid;
    private double acceleration;

    /**
     * Must follow the pattern yyyy-MM-dd HH:mm:ss for getMiliseconds to convert it.
     */
    private String registered_at;
    private double safety_factor;
    private String uid;

    public double getAcceleration() {
        return acceleration;
    }

    public void setAcceleration(double acceleration) {
        this.acceleration = acceleration;
    }

    public double getSafety_factor() {
        return safety_factor;
    }

    public void setSafety_factor(double safety_factor) {
        this.safety_factor = safety_factor;
    }

    public String getUser_uid() {
        return user_uid;
    }

    public void setUser_uid(String user_uid) {
        this.user_uid = user_uid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRegistered_at() {
        return registered_at;
    }

    public void setRegistered_at(String registered_at) {
        this.registered_at = registered_at;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String get_created_at() {
        return _created_at;
    }

    public void set_created_at(String _created_at) {
        this._created_at = _created_at;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTrack_uid() {
        return track_uid;
    }

    public void setTrack_uid(String track_uid) {
        this.track_uid = track_uid;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    /**
     * registered_at must be non-null, since only ParseException is caught. A result of 0 is also
     * what a parse failure gives, so it cannot be told apart from the epoch itself.
     */
    public long getMiliseconds() {
        long timeInMilliseconds = 0;
        // A new formatter is built on each call, so no formatter state is shared between calls.
        // The text is read in the device's default time zone, so the same string maps to different
        // millisecond values in different zones.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date mDate;
        try {
            // Parsing starts at the first character and may ignore trailing text after the matched
            // pattern, such as a fraction of a second.
            mDate = sdf.parse(registered_at);
            timeInMilliseconds = mDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeInMilliseconds;
    }
}
