/*
 * Shows the app's start-trip and stop-trip prompts when driving is detected, and sends the
 * broadcasts that other components use around those prompts. The two detection methods first check
 * a minimum interval since the last prompt of their kind, using timestamps in the preferences
 * cache, and the current track ID from TrackManager. Only then do they call showNotification. That
 * method starts the tracking service, wires the yes, no and dismiss actions to start or stop
 * receivers, wakes the screen and posts the notification. Every method reaches Android through
 * MBApplication.getAppContext(), so the application must have finished onCreate before any of them
 * runs.
 */
package de.belmevan.milebox.milebox2.Utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.MBApplication;
import de.belmevan.milebox.milebox2.activites.MainActivity;
import de.belmevan.milebox.milebox2.constants.MBConstants;
import de.belmevan.milebox.milebox2.managers.TrackManager;
import de.belmevan.milebox.milebox2.mgframework.cache.MGPrefsCacheManager;
import de.belmevan.milebox.milebox2.mgframework.utils.MGUtils;
import de.belmevan.milebox.milebox2.receivers.OnDismissNotificationStartListener;
import de.belmevan.milebox.milebox2.receivers.OnDismissNotificationStopListener;
import de.belmevan.milebox.milebox2.receivers.SwitchStartListener;
import de.belmevan.milebox.milebox2.receivers.SwitchStopListener;
import de.belmevan.milebox.milebox2.service.DBTrackingService;

public class NotificationHelper {

    /**
     * These strings are resolved once, when the class is loaded, so a later change of locale does
     * not change the button labels.
     */
    static String ACTION_YES = MBApplication.getAppContext().getResources().getString(R.string.yes_button);
    static String ACTION_NO = MBApplication.getAppContext().getResources().getString(R.string.no_button);

    /**
     * Shows the start prompt at most once per interval, and only when no track ID is set.
     */
    public static void showNotificationWhenDetectingCarMoving() {
        MGUtils.sendEvent( "Trying to show notification after detected start" );

        Context _context = MBApplication.getAppContext();

        MGUtils.sendEvent( "Notification start detected4==>>==>trackID=" + TrackManager.getInstance().getTrackID() );

        long currentTimeStamp = System.currentTimeMillis();
        // With nothing stored yet, the saved time is 0, so the difference equals the current epoch
        // time and the interval check passes.
        long saved = MGPrefsCacheManager.getInstance().getLongFromCache( "start_notification_time", 0 );
        MGUtils.sendEvent( "Notification start detected3==>>==>difftime=" + ( currentTimeStamp - saved ) );

        // The interval can be overridden through the preferences cache; the constant is used only
        // when no value is stored.
        int timeInterval = MGPrefsCacheManager.getInstance().getIntFromCashe( "show_start_notification_interval", MBConstants.INTERVALS.SHOW_START_NOTIFICATION_INTERVAL );

        // Example: with an interval of 600000 ms and a start prompt last shown at 1000000, a call
        // at 1500000 gives 500000 and shows nothing.
        if( ( currentTimeStamp - saved >= timeInterval ) ) {

            if( TrackManager.getInstance().getTrackID() == null || TrackManager.getInstance().getTrackID().equalsIgnoreCase( "" ) ) {
                showNotification( _context.getString( R.string.start_track_title ), _context.getString( R.string.start_track_message ), true );

                MGUtils.sendEvent( "Notification showed (car started to drive)" );

                int shownTimes = MGPrefsCacheManager.getInstance().getIntFromCashe( "show_start_notification_count", 0 );
                shownTimes++;
                MGPrefsCacheManager.getInstance().putInCashe( "show_start_notification_count", shownTimes );
                // The timestamp is written only after a prompt is shown, so rejected calls do not
                // push the next allowed prompt further back.
                MGPrefsCacheManager.getInstance().putInCashe( "start_notification_time", System.currentTimeMillis() );
            }
        }
    }

    /**
     * Mirrors the start check, with the track-ID test inverted: the stop prompt needs a non-empty
     * track ID.
     */
    public static void showNotificationWhenDetectingCarStopping() {
        MGUtils.sendEvent( "Trying to show notification after detected stop" );
        Context _context = MBApplication.getAppContext();

        MGUtils.sendEvent( "Notification stop detected4==>trackID=" + TrackManager.getInstance().getTrackID() );

        long currentTimeStamp = System.currentTimeMillis();
        long saved = MGPrefsCacheManager.getInstance().getLongFromCache( "stop_notification_time", 0 );
        MGUtils.sendEvent( "Notification stop detected3==>difftime=" + ( currentTimeStamp - saved ) );

        // Unlike the start case, this interval is read only from the constant, never from the
        // preferences.
        if( ( currentTimeStamp - saved >= MBConstants.INTERVALS.SHOW_STOP_NOTIFICATION_INTERVAL ) ) {

            if( TrackManager.getInstance().getTrackID() != null && !TrackManager.getInstance().getTrackID().equalsIgnoreCase( "" ) ) {

                showNotification( _context.getString( R.string.stop_track_title ),
                        _context.getString( R.string.stop_track_message ), false );
                MGUtils.sendEvent( "Notification showed (car stopped)" );

                // Only the stop timestamp is stored; stop prompts keep no count.
                MGPrefsCacheManager.getInstance().putInCashe( "stop_notification_time", System.currentTimeMillis() );

            }
        }
    }

    /**
     * isStart selects the start or the stop receivers for all three intents; title and message are
     * shown as they are given.
     */
    private static void showNotification( String title, String message, boolean isStart ) {
        Context _context = MBApplication.getAppContext();

        // The tracking service is started before the notification is posted, on every call.
        _context.startService( new Intent( _context, DBTrackingService.class ) );

        Intent closeNotificationIntent;

        if( isStart ) {
            closeNotificationIntent = new Intent( _context, SwitchStartListener.class );
        } else {
            closeNotificationIntent = new Intent( _context, SwitchStopListener.class );
        }

        closeNotificationIntent.setAction( "no" );
        // The "yes" and "no" intents share request code 0, and their different actions keep the
        // two PendingIntents apart. FLAG_UPDATE_CURRENT reuses a matching PendingIntent and
        // refreshes its extras.
        PendingIntent no = PendingIntent.getBroadcast( _context, 0, closeNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT );

        NotificationCompat.Action closeAction = new NotificationCompat.Action( R.drawable.btn_close_gray, ACTION_NO, no );

        Intent openNotificationIntent;

        if( isStart ) {
            openNotificationIntent = new Intent( _context, SwitchStartListener.class );
        } else {
            openNotificationIntent = new Intent( _context, SwitchStopListener.class );
        }

        openNotificationIntent.setAction( "yes" );
        PendingIntent yes = PendingIntent.getBroadcast( _context, 0, openNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT );

        NotificationCompat.Action showAction = new NotificationCompat.Action( R.drawable.ic_tick, ACTION_YES, yes );

        Intent dismissNotificationInten;

        if( isStart ) {
            dismissNotificationInten = new Intent( _context, OnDismissNotificationStartListener.class );
        } else {
            dismissNotificationInten = new Intent( _context, OnDismissNotificationStopListener.class );
        }

        // Fires when the notification is dismissed. It has no action of its own and is created
        // with no flags.
        PendingIntent pendingIntentDeleted = PendingIntent.getBroadcast( _context, 0, dismissNotificationInten, 0 );

        // Lollipop and later get the white notification icon, and older versions get the launcher
        // icon.
        boolean useWhiteIcon = ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP );
        Uri defaultSoundUri = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION );
        // The ongoing flag keeps the user from swiping the prompt away. Maximum priority and
        // BigTextStyle show the full message, and the actions are added yes first, then no.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder( _context )
                        .setWhen( System.currentTimeMillis() )
                        .setAutoCancel( true )
                        .setSmallIcon( useWhiteIcon ? R.drawable.ic_notification_icon : R.mipmap.ic_launcher )
                        .setContentTitle( title )
                        .setColor( MBApplication.getAppContext().getResources().getColor( R.color.mb_yellow ) )
                        .addAction( showAction )
                        .setOngoing( true )
                        .setContentText( message )
                        .setPriority( android.app.Notification.PRIORITY_MAX )
                        .setStyle( new NotificationCompat.BigTextStyle().bigText( message ) )
                        .setDeleteIntent( pendingIntentDeleted )
                        .addAction( closeAction );

        mBuilder.setSound( defaultSoundUri );

        PowerManager pm = (PowerManager) _context.getSystemService( Context.POWER_SERVICE );
        PowerManager.WakeLock wakeLock = pm.newWakeLock(
                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.ON_AFTER_RELEASE |
                        PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MCWakeLock" );
        // Wakes the screen so the prompt is seen; the lock is released after the 30 s in which
        // the prompt waits for an answer.
        wakeLock.acquire( 30000 );

        NotificationManager mNotificationManager = (NotificationManager) _context.getSystemService( Context.NOTIFICATION_SERVICE );
        // The fixed ID 100 means a new prompt, start or stop, replaces any prompt still shown.
        mNotificationManager.notify( 100, mBuilder.build() );

        // Other components learn that a prompt was posted from this broadcast, and its isStart
        // extra tells them which kind.
        sendBroadCastToDisableAutoDismissNotification( isStart );
    }


    /**
     * Removes every notification this app has posted, not only the prompt with ID 100.
     */
    public static void cancelNotification() {
        Context context = MBApplication.getAppContext();
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
        mNotificationManager.cancelAll();
    }

    public static void openMainActivity() {
        Context _context = MBApplication.getAppContext();
        Intent mainIntent = new Intent( MBApplication.getAppContext(), MainActivity.class );

        // 2 = tracking in progress (offer stop), 1 = no tracking (offer start)
        if( TrackManager.getInstance().isTrackingInProcess() ) {
            mainIntent.putExtra( "bundle_track_start", MBConstants.TYPE_BUTTON.SHOW_STOP_BUTTON );
        } else {
            mainIntent.putExtra( "bundle_track_start", MBConstants.TYPE_BUTTON.SHOW_START_BUTTON );
        }

        mainIntent.putExtra( "manual_start", false );

        // The activity is started from the application context, not from an activity, so Android
        // requires FLAG_ACTIVITY_NEW_TASK here.
        mainIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        _context.startActivity( mainIntent );
    }

    /**
     * Only sends the "auto_dismiss_push_cancel" broadcast; no timer is touched in this class.
     */
    public static void cancelCountDownTimer() {
        sendBroadCastToDisableAutoDismissNotificationCancel();
    }

    /**
     * Sends an implicit broadcast with action "auto_dismiss_push" through the application context.
     */
    public static void sendBroadCastToDisableAutoDismissNotification( boolean isStart ) {
        MGUtils.sendEvent( "timer background log3" );
        Intent auto_dismiss_push = new Intent( "auto_dismiss_push" );
        if( isStart ) {
            auto_dismiss_push.putExtra( "isStart", true );
        } else {
            auto_dismiss_push.putExtra( "isStart", false );
        }

        MBApplication.getAppContext().sendBroadcast( auto_dismiss_push );
    }

    public static void sendBroadCastToDisableAutoDismissNotificationCancel() {
        MGUtils.sendEvent( "timer background log4" );
        Intent auto_dismiss_push = new Intent( "auto_dismiss_push_cancel" );
        MBApplication.getAppContext().sendBroadcast( auto_dismiss_push );
    }


    /**
     * Sends the "start_zoom_out" broadcast with no extras.
     */
    public static void sendBroadCastWhenPressedStopTrackingFromNotification() {
        MGUtils.sendEvent( "stop tracking sending broadcast" );
        Intent startZoomOutIntent = new Intent( "start_zoom_out" );
        MBApplication.getAppContext().sendBroadcast( startZoomOutIntent );
    }

    /**
     * Posts the stop prompt directly, without the interval check, the track-ID check or any
     * analytics event.
     */
    public static void test() {
        Context _context = MBApplication.getAppContext();
        showNotification( _context.getString( R.string.stop_track_title ),
                _context.getString( R.string.stop_track_message ),
                false );
    }
}
