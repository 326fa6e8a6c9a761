package de.belmevan.milebox.milebox2.models;

/**
 * One GPS point of the local tracks_details table. Every value is kept as the text stored in the
 * table; id is the row id.
 */
public class TrackDetails {
    /**
     * Kept as text, so values reach callers exactly as stored, with no float rounding. Parse them
     * before doing arithmetic.
     */
    private String id;
    private String speed;
    private String acceleration;
    private String lat;
    private String lng;
    private String accuracy;
    private String reg_at;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getAcceleration() {
        return acceleration;
    }

    public void setAcceleration(String acceleration) {
        this.acceleration = acceleration;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * The time the point was registered, sent as "registered_at".
     */
    public String getReg_at() {
        return reg_at;
    }

    public void setReg_at(String reg_at) {
        this.reg_at = reg_at;
    }
}
