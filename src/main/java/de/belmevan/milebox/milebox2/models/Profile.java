package de.belmevan.milebox.milebox2.models;

/**
 * One leaderboard row: the rank and the user holding it.
 */
public class Profile {
    private int position;
    /**
     * Named after the JSON key, though it holds a User.
     */
    private User profile;

    public int getPosition() {
        return position;
    }

    public User getProfile() {
        return profile;
    }
}
