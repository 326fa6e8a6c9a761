/*
 * Turns app actions into Google Analytics events, with a fixed category and action for each method
 * and the method's argument as the label where it has one. The instance is created eagerly and
 * reached through getInstance. Every method ends in one of the static sendEvent overloads, which
 * fetch the shared tracker from MBApplication on each call. So nothing here can be sent until the
 * application has built that tracker.
 */
package de.belmevan.milebox.milebox2.Utils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.belmevan.milebox.milebox2.MBApplication;
import de.belmevan.milebox.milebox2.constants.MBAnalyticsName;

public class GoogleAnalyticsTracker implements MBAnalyticsName {

    private static GoogleAnalyticsTracker ourInstance = new GoogleAnalyticsTracker();

    public static GoogleAnalyticsTracker getInstance() {
        return ourInstance;
    }

    private GoogleAnalyticsTracker() {

    }

    /**
     * The boolean becomes the label "true" or "false".
     */
    public void lauchApp(boolean isFristTime){
        sendEvent("Launch", "firstLaunch",String.valueOf(isFristTime));
    }

    public void home(){
        sendEvent("android_start_category","Home");
    }

    public void registrationID(String regID) {
        sendEvent("Registered","Registered",regID);
    }

    public void registrationSuccess(String userType){
        sendEvent("Registered", "accountType",userType);
    }

    public void login(String userType) {
        sendEvent("LoggedIn","accountType",userType);
    }

    public void logout(String userType) {
        sendEvent("LoggedOut","accountType",userType);
    }

    public void startTrip(String automatic) {
        sendEvent("TripStart","StartType",automatic);
    }

    /**
     * Two events are sent, and both use the same argument as their label.
     */
    public void stopTrip(String automatic) {
        sendEvent("TripStop","StopType",automatic);
        sendEvent("TripStop","PointsEarned",automatic);
    }

    public void boost() {
        sendEvent("android_rewards_category","BoosterOverview");
    }

    /**
     * BoosterPoints is always sent with the fixed label "50", whatever booster is named.
     */
    public void boostDetails(String name) {
        sendEvent("android_rewards_category","BoosterDetail",name);
        sendEvent("android_rewards_category","BoosterPoints","50");
    }

    /**
     * Sends the same fixed "50" points event as boostDetails, after a BoosterName event.
     */
    public void boostActivationSuccess(String name) {
        sendEvent("android_rewards_category","BoosterName",name);
        sendEvent("android_rewards_category","BoosterPoints","50");
    }

    public void rewards() {
        sendEvent("android_rewards_category","VouchersOverview");
    }

    public void rewardsDetails(String id, String name) {
        sendEvent("android_rewards_category","VoucherID",id);
        sendEvent("android_rewards_category","VoucherName",name);
    }

    /**
     * Sends the same ID and name pair as rewardsDetails, under the same category and actions.
     */
    public void rewardActivationSuccess(String id, String name) {
        sendEvent("android_rewards_category","VoucherID",id);
        sendEvent("android_rewards_category","VoucherName",name);
    }

    /**
     * Builds one event hit from category, action and label and hands it to the tracker for
     * sending.
     */
    public static void sendEvent(String category, String action,String label){
        Tracker t = MBApplication.tracker();
        t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    /**
     * Same as the three-argument form, but the hit carries no label.
     */
    public static void sendEvent(String category, String action){
        Tracker t = MBApplication.tracker();
        t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
    }

}
