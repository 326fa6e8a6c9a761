/*
 * Holds the fixed message texts that DBTracks and DBTrackDetails pass to MGUtils.sendEvent, often
 * with values appended after the text. Those classes implement this interface, so they use these
 * names unqualified; as interface fields every one is implicitly public, static and final.
 */
package de.belmevan.milebox.milebox2.constants;

public interface MBFirebaseTesting {
    String URL = "https://debugger.example/";


    String POINT_SYNCHED = "Points synced with server";
    String POINT_NOT_SYNCHED = "Points not synced with server. it will do again later";
    String DELETED_SYNCED_DATA = "deleted synched data from local db";

    String SYNC_SERVICE_STOPED = "Sync service stopped";
    String SYNC_SERVICE_STARTED = "Sync service is running";

    String PRESSED_START_BUTTON_MANUALLY = "pressed start button manually";
    String PRESSED_STOP_BUTTON_MANUALLY = "pressesd stop button manually";

    String DELETE_EMPTY_DATA_TRACK_TABLE_ID = "deleted data by track table id";

    /**
     * Several values start with a space, such as this one and most auto start and stop texts, so
     * any text concatenated in front of them stays separated by it.
     */
    String SPEED_CHANGED = " speed changed";

    /**
     * DBTracks.updateTrackFinishAtAndFinishType sends FINISHED_AT_UPDATED1 followed by the finish
     * time, the updated row count, the manual-stop flag and the track row id.
     */
    String FINISHED_AT_UPDATED1 = "finished_at updated1";
    String FINISHED_AT_UPDATED2 = "finished_at updated2";
    String AUTO_START_DETECTED = " Auto start detected";
    String AUTO_STOP_DETECTED = " Auto stop detected";
    String AUTO_START_YES = "Auto start detected and pressed yes button";
    String AUTO_STOP_YES = " Auto stop detected and pressed yes button";
    String AUTO_START_NO = " Auto start detected and pressed no button";
    String AUTO_STOP_NO = " Auto stop detected and pressed no button";
    String AUTO_START_DISSMISSED = " Auto start detected but dismissed after 30 sec";
    String AUTO_STOP_DISSMISSED = " Auto stop detected but dismissed after 30 sec";
    String STOP_TRACKING = "stop tracking";
    String STOP_TRACKING_BROADCAST = "stop tracking sending broadcast";
    String STOP_TRACKING_BROADCAST_RECEIVED = "stop tracking received broadcast";
    String STOP_TRACKING_VIEW = "stop tracking view";

    /**
     * DBTrackDetails.addTrackDetail sends POINT_ADDED_TO_DB with speed, latitude and longitude
     * appended for each point it inserts.
     */
    String POINT_ADDED_TO_DB = "Points added to database";
    String START_GETTING_LOCATION_UPDATES = " Start receiving location updates (green light is blinking)";
    String STOP_AFTER_8_HOURS = "stopped after 8 hours";

    String AUTO_TRACKING_STARTED = "Detected auto start from Valterex";
    String AUTO_TRACKING_STOPED = "Detected auto stop form Valterex";

    String STOP_TIMER_TO_ADD_DB = "stop timer to value to db";
    String TRACK_SENDER_LOG2 = "TrackSender track is not null";

    String CALL_TRIP_DETAILS = "trying to call trip details";
    String CALL_TRIP_CALCULATED = "Trip  calculated";
    String CALL_TRIP_CALCULATED_WITH_0 = "Trip  calculated but stats is 0s";
    String CALL_TRIP_FAILED = "Trip not calculated in 7 sec";
    String SHOW_NOTIFICATION_STARRT1 = "Trying to show notification after detected start";
    String SHOW_NOTIFICATION_STOP1 = "Trying to show notification after detected stop";
    String SHOW_NOTIFICATION_STARRT2 = "Notification showed (car started to drive)";
    String SHOW_NOTIFICATION_STOP2 = "Notification showed (car stopped)";
    String SHOW_NOTIFICATION_STARRT3 = "Notification start detected3==>>";
    String SHOW_NOTIFICATION_STOP3 = "Notification stop detected3";
    String SHOW_NOTIFICATION_STARRT4 = "Notification start detected4==>>";
    String SHOW_NOTIFICATION_STOP4 = "Notification stop detected4";
    /**
     * DBTrackDetails.getTrackDetails sends these in order: LOG1 with the track id before the
     * query, LOG2 after it, LOG3 when a cursor came back, LOG4 with the row count when there are
     * rows, LOG6 with the list size and then LOG5 before returning the list, and LOG7 from its
     * finally block on every exit once the cursor is non-null.
     */
    String GET_TRACK_DETAILS_LOG1 = "GET track details log1";
    String GET_TRACK_DETAILS_LOG2 = "GET track details log2";
    String GET_TRACK_DETAILS_LOG3 = "GET track details log3";
    String GET_TRACK_DETAILS_LOG4 = "GET track details log4";
    String GET_TRACK_DETAILS_LOG5 = "GET track details log5";
    String GET_TRACK_DETAILS_LOG6 = "GET track details log6";
    String GET_TRACK_DETAILS_LOG7 = "GET track details log7";
    String SENDING_DATA1 = "Points sending to the server right now1";
    String SENDING_DATA2 = "Points sending to the server right now2";
    String SENDING_DATA3 = "Points sending to the server right now3";
    String TIMER_BACKGROUND_LOG1 = "timer background log1";
    String TIMER_BACKGROUND_LOG2 = "timer background log2";
    String TIMER_BACKGROUND_LOG3 = "timer background log3";
    String TIMER_BACKGROUND_LOG4 = "timer background log4";
    String NOTIFICATION_DISMISS_ALERT1 = "notifcation dissmiss alert1";
    String NOTIFICATION_DISMISS_ALERT2 = "notifcation dissmiss alert2";
    String NOTIFICATION_DISMISS_ALERT3 = "notifcation dissmiss alert3";
    /**
     * TRACK_DETAILS_LOG_SIZE2 ends in a colon and a space, so a number appended to it reads as the
     * size.
     */
    String TRACK_DETAILS_LOG_SIZE1 = "Current track details ";
    String TRACK_DETAILS_LOG_SIZE2 = "Current track details size is: ";

}
