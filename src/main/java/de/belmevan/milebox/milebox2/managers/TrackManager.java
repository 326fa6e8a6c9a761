/*
 * Singleton that keeps the current track id, the last track id and the tracking flag in
 * MGPrefsCacheManager under "track_id", "last_track_id" and "is_start", with no fields of its own.
 * The getters return null or false when nothing has been stored. GPSTrackerManager reads the track
 * id when opening a track row and clears it when its stop countdown ends.
 */
package de.belmevan.milebox.milebox2.managers;

import de.belmevan.milebox.milebox2.mgframework.cache.MGPrefsCacheManager;

public class TrackManager {
    /**
     * Singleton
     */
    private static TrackManager ourInstance = new TrackManager();

    public static TrackManager getInstance() {
        return ourInstance;
    }

    private TrackManager() {
    }

    public void setTrackID(String pID){
        MGPrefsCacheManager.getInstance().putInCashe("track_id", pID);
    }

    public String getTrackID(){
        return MGPrefsCacheManager.getInstance().getStringFromCashe("track_id", null);
    }

    public void setLastTrackID(String trackID) {
        MGPrefsCacheManager.getInstance().putInCashe("last_track_id", trackID);
    }

    public String getLastTrackID() {
        return MGPrefsCacheManager.getInstance().getStringFromCashe("last_track_id", null);
    }

    public boolean isTrackingInProcess() {
        return MGPrefsCacheManager.getInstance().getBooleanFromCashe("is_start", false);
    }

    public void setTrackingInProcess(boolean pFlag) {
        MGPrefsCacheManager.getInstance().putInCashe("is_start", pFlag);
    }
}
