/*
 * Flat record of 33 values keyed by uid, track_uid and user_id: 18 ints, 3 floats, 5 doubles and 7
 * Strings. It can be handed between Android components as a Parcelable. Setters store values as
 * given, with no range or null checks. The only getter that changes its value is getSafety_factor,
 * which rounds up to two decimals. Parcelling always carries the raw fields. writeToParcel and the
 * Parcel constructor list the same fields in the same order with the same primitive types. Any
 * field added, removed or retyped must change both in step, or every later value is misread.
 */
package de.belmevan.milebox.milebox2.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Stats implements Parcelable {
    /**
     * Whole-number fields default to 0 when never set. A 0 read back cannot be told apart from a
     * value explicitly set to 0.
     */
    private int acceleration;
    private int distance;
    private int max_breaking;
    /**
     * Unlike the int distance field, this one keeps fractions. Each travels through the parcel at
     * its own width, float here and int there.
     */
    private float track_distance;
    /**
     * Holds the unrounded value. Rounding happens only in getSafety_factor, so the parcel keeps
     * full precision across a round trip.
     */
    private double safety_factor;
    private float total_earned_points;
    private int weather;
    private int breaking;
    private int max_weather;
    /**
     * All *_at fields here are plain text. Nothing in this class parses them, and a null value
     * survives parcelling unchanged.
     */
    private String updated_at;
    /**
     * A float, like track_distance and total_earned_points, so it is written and read with the
     * float methods.
     */
    private float insurance_boost;
    private int max_road;
    private int day_night;
    private int max_acceleration;
    private int max_speed;
    private String track_uid;
    private int max_distance;
    private int max_day_night;
    private int speed;
    private int road;
    private String uid;
    private int duration;
    private int top_speed;
    private int average_speed;
    private String user_id;
    /**
     * Coordinates are doubles without range checks. They default to 0.0, so an unset point looks
     * the same as one at latitude and longitude zero.
     */
    private double start_lat;
    private double stop_lat;
    private double start_lon;
    private double stop_lon;
    /**
     * Its accessors are named getPointsCount and setPoints_count, not following the field name as
     * the other accessors do.
     */
    private int points_count;
    private String started_at;
    private String finished_at;
    private String inserted_at;

    public int getAcceleration() {
        return acceleration;
    }

    public void setAcceleration(int acceleration) {
        this.acceleration = acceleration;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getMax_breaking() {
        return max_breaking;
    }

    public void setMax_breaking(int max_breaking) {
        this.max_breaking = max_breaking;
    }

    public float getTrack_distance() {
        return track_distance;
    }

    public void setTrack_distance(float track_distance) {
        this.track_distance = track_distance;
    }

    /**
     * Rounds toward positive infinity at two decimals. For example, 0.123 gives 12.3, then ceil
     * 13.0, then 0.13; -0.127 gives -12.7, then -12.0, then -0.12; 0.5 stays 0.5. NaN passes
     * through as NaN.
     */
    public double getSafety_factor() {
        return Math.ceil(safety_factor * 100) / 100;
    }

    public void setSafety_factor(double safety_factor) {
        this.safety_factor = safety_factor;
    }

    public float getTotal_earned_points() {
        return total_earned_points;
    }

    public void setTotal_earned_points(float total_earned_points) {
        this.total_earned_points = total_earned_points;
    }

    public int getWeather() {
        return weather;
    }

    public void setWeather(int weather) {
        this.weather = weather;
    }

    public int getBreaking() {
        return breaking;
    }

    public void setBreaking(int breaking) {
        this.breaking = breaking;
    }

    public int getMax_weather() {
        return max_weather;
    }

    public void setMax_weather(int max_weather) {
        this.max_weather = max_weather;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public float getInsurance_boost() {
        return insurance_boost;
    }

    public void setInsurance_boost(float insurance_boost) {
        this.insurance_boost = insurance_boost;
    }

    public int getMax_road() {
        return max_road;
    }

    public void setMax_road(int max_road) {
        this.max_road = max_road;
    }

    public int getDay_night() {
        return day_night;
    }

    public void setDay_night(int day_night) {
        this.day_night = day_night;
    }

    public int getMax_acceleration() {
        return max_acceleration;
    }

    public void setMax_acceleration(int max_acceleration) {
        this.max_acceleration = max_acceleration;
    }

    public int getMax_speed() {
        return max_speed;
    }

    public void setMax_speed(int max_speed) {
        this.max_speed = max_speed;
    }

    public String getTrack_uid() {
        return track_uid;
    }

    public void setTrack_uid(String track_uid) {
        this.track_uid = track_uid;
    }

    public int getMax_distance() {
        return max_distance;
    }

    public void setMax_distance(int max_distance) {
        this.max_distance = max_distance;
    }

    public int getMax_day_night() {
        return max_day_night;
    }

    public void setMax_day_night(int max_day_night) {
        this.max_day_night = max_day_night;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getRoad() {
        return road;
    }

    public void setRoad(int road) {
        this.road = road;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getTop_speed() {
        return top_speed;
    }

    public void setTop_speed(int top_speed) {
        this.top_speed = top_speed;
    }

    public int getAverage_speed() {
        return average_speed;
    }

    public void setAverage_speed(int average_speed) {
        this.average_speed = average_speed;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public double getStart_lat() {
        return start_lat;
    }

    public void setStart_lat(double start_lat) {
        this.start_lat = start_lat;
    }

    public double getStop_lat() {
        return stop_lat;
    }

    public void setStop_lat(double stop_lat) {
        this.stop_lat = stop_lat;
    }

    public double getStart_lon() {
        return start_lon;
    }

    public void setStart_lon(double start_lon) {
        this.start_lon = start_lon;
    }

    public double getStop_lon() {
        return stop_lon;
    }

    public void setStop_lon(double stop_lon) {
        this.stop_lon = stop_lon;
    }

    public int getPointsCount() {
        return points_count;
    }

    public void setPoints_count(int points_count) {
        this.points_count = points_count;
    }

    public String getStarted_at() {
        return started_at;
    }

    public void setStarted_at(String started_at) {
        this.started_at = started_at;
    }

    public String getFinished_at() {
        return finished_at;
    }

    public void setFinished_at(String finished_at) {
        this.finished_at = finished_at;
    }

    public String getInserted_at() {
        return inserted_at;
    }

    public void setInserted_at(String inserted_at) {
        this.inserted_at = inserted_at;
    }


    /**
     * 0 declares that the flattened form contains no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in declaration order, and the flags argument is not consulted. The Parcel
     * constructor must read back in exactly this sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.acceleration);
        dest.writeInt(this.distance);
        dest.writeInt(this.max_breaking);
        dest.writeFloat(this.track_distance);
        dest.writeDouble(this.safety_factor);
        dest.writeFloat(this.total_earned_points);
        dest.writeInt(this.weather);
        dest.writeInt(this.breaking);
        dest.writeInt(this.max_weather);
        // writeString accepts null, and readString on the other side returns null for it.
        dest.writeString(this.updated_at);
        dest.writeFloat(this.insurance_boost);
        dest.writeInt(this.max_road);
        dest.writeInt(this.day_night);
        dest.writeInt(this.max_acceleration);
        dest.writeInt(this.max_speed);
        dest.writeString(this.track_uid);
        dest.writeInt(this.max_distance);
        dest.writeInt(this.max_day_night);
        dest.writeInt(this.speed);
        dest.writeInt(this.road);
        dest.writeString(this.uid);
        dest.writeInt(this.duration);
        dest.writeInt(this.top_speed);
        dest.writeInt(this.average_speed);
        dest.writeString(this.user_id);
        // The coordinates go as start_lat, stop_lat, start_lon, stop_lon, interleaved rather than
        // grouped by point. The reads must keep that same interleaving.
        dest.writeDouble(this.start_lat);
        dest.writeDouble(this.stop_lat);
        dest.writeDouble(this.start_lon);
        dest.writeDouble(this.stop_lon);
        dest.writeInt(this.points_count);
        dest.writeString(this.started_at);
        dest.writeString(this.finished_at);
        dest.writeString(this.inserted_at);
    }

    /**
     * Leaves numbers at zero and Strings null until setters or an unparcel fill them.
     */
    public Stats() {
    }

    /**
     * Mirrors writeToParcel one read per field. Reading a float where an int was written, or
     * skipping a field, shifts every later value.
     */
    protected Stats(Parcel in) {
        this.acceleration = in.readInt();
        this.distance = in.readInt();
        this.max_breaking = in.readInt();
        this.track_distance = in.readFloat();
        // Restores the raw safety_factor; the getter applies rounding again on each call.
        this.safety_factor = in.readDouble();
        this.total_earned_points = in.readFloat();
        this.weather = in.readInt();
        this.breaking = in.readInt();
        this.max_weather = in.readInt();
        this.updated_at = in.readString();
        this.insurance_boost = in.readFloat();
        this.max_road = in.readInt();
        this.day_night = in.readInt();
        this.max_acceleration = in.readInt();
        this.max_speed = in.readInt();
        this.track_uid = in.readString();
        this.max_distance = in.readInt();
        this.max_day_night = in.readInt();
        this.speed = in.readInt();
        this.road = in.readInt();
        this.uid = in.readString();
        this.duration = in.readInt();
        this.top_speed = in.readInt();
        this.average_speed = in.readInt();
        this.user_id = in.readString();
        // Same interleaved coordinate order as the writes.
        this.start_lat = in.readDouble();
        this.stop_lat = in.readDouble();
        this.start_lon = in.readDouble();
        this.stop_lon = in.readDouble();
        this.points_count = in.readInt();
        this.started_at = in.readString();
        this.finished_at = in.readString();
        this.inserted_at = in.readString();
    }

    /**
     * CREATOR is the public static field the Parcelable mechanism looks up to rebuild Stats
     * instances, whether singly or as arrays.
     */
    public static final Parcelable.Creator<Stats> CREATOR = new Parcelable.Creator<Stats>() {
        public Stats createFromParcel(Parcel source) {
            return new Stats(source);
        }

        // Returns an array of the requested size with every slot null, for the framework to fill.
        public Stats[] newArray(int size) {
            return new Stats[size];
        }
    };
}
