/*
 * Holds string constants whose values name trip start and stop, screens for home, rewards and
 * boosters, login state and points. As interface fields they are implicitly public static final.
 */
package de.belmevan.milebox.milebox2.constants;

public interface MBAnalyticsName {
    String FIRST_LAUNCH = "firstLaunch";
    String TRIP_START = "TripStart";
    String TRIP_STOP = "TripStop";
    String START_TYPE = "StartType";
    String STOP_TYPE = "StopType";

    String HOME = "Home";
    /**
     * The REWARDS_* values use the word Voucher, so code that matches on the string must look for
     * VouchersOverview and VoucherDetail.
     */
    String REWARDS_OVERVIEW = "VouchersOverview";
    String REWARDS_DETAILS = "VoucherDetail";
    String REWARDS_NAME = "VoucherName";
    String REWARDS_ID = "VoucherID";
    String BOOSTER_OVERVIEW = "BoosterOverview";
    String BOOSTER_DETAILS = "BoosterDetail";
    String BOOSTER_NAME = "BoosterName";
    String BOOSTER_POINTS = "BoosterPoints";
    String LAUNCH = "Launch";
    String REGISTERED = "Registered";
    String LOGGED_IN = "LoggedIn";
    String LOGGED_OUT = "LoggedOut";
    String ACCOUNT_TYPE = "accountType";
    String POINTS_EARNED = "PointsEarned";

    String ANDROID_REWARDS_CATEGORY = "android_rewards_category";
    String ANDROID_START_CATEGORY = "android_start_category";
}
