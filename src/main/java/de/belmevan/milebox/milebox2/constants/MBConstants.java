/*
 * Gathers app-wide constants in nested interfaces, each field implicitly public static final. They
 * cover intent action and receiver keys, notification and activity request codes, and reward and
 * boost type codes with their string forms. They also cover date patterns, font names, JSON and
 * preference keys, server error codes, the local track table schema, timing intervals and REST
 * paths. Nothing here runs; it only fixes values that other code and the server must agree on.
 */
package de.belmevan.milebox.milebox2.constants;

@SuppressWarnings("squid:S1214")
public interface MBConstants {
    /**
     * Same string that MBNetworking passes to Log.e, so filtering the log on MB shows the error
     * bodies it logs.
     */
    String TAG = "MB";

    interface ACTION {
        String PLAY_ACTION = "de.milebox.action.play";
    }

    interface RECEIVER {
        String GPS_LOCAL_TIMER = "gps_local_timer";
        String GPS_TRACKING = "gps_tracking";
    }

    interface NOTIFICATION_ID {
        int FOREGROUND_SERVICE = 1095;
    }

    interface REWARD {
        /**
         * Consecutive codes 0, 1 and 2, so one value can select one of three reward kinds in a
         * switch or a three-element array.
         */
        int PRODUCT = 0;
        int VOUCHER = 1;
        int RAFFLE_TICKET = 2;
    }

    interface MBReceiverKey {
        String AUTO_DISMISS_PUSH = "auto_dismiss_push";
        String AUTO_DISMISS_PUSH_CANCEL = "auto_dismiss_push_cancel";
        String START_ZOOM_OUT = "start_zoom_out";
    }

    interface BoostTypeString {
        /**
         * The string forms do not all follow the constant names: SMS maps to "note" and EMAIL to
         * "mail".
         */
        String FACEBOOK = "facebook";
        String EMAIL = "mail";
        String VIDEO = "video";
        String SMS = "note";
        String OFFER_WALL = "offerwall";
    }

    interface BoostTypes {
        /**
         * Codes 1001 to 1005 follow the same order as BoostTypeString. ACTIVITY_RESULT also uses
         * 1002 and 1005, so a value only has meaning together with the set it came from.
         */
        int FACEBOOK = 1001;
        int EMAIL = 1002;
        int VIDEO = 1003;
        int SMS = 1004;
        int OFFER_WALL = 1005;
    }

    interface MBDateFormat {
        /**
         * SimpleDateFormat syntax, where MM is month, mm is minutes and HH is 24-hour.
         * SIMPLE_DATE_FORMAT1 is the same pattern as DATE_FORMAT.RECEIVE_DATE_FORMAT_1.
         */
        String SIMPLE_DATE_FORMAT1 = "yyyy-MM-dd HH:mm:ss";
        String SIMPLE_DATE_FORMAT2 = "yyyy-MM-dd";
        String SIMPLE_DATE_FORMAT3 = "dd.MM.yyyy";
        String SIMPLE_DATE_FORMAT4 = "yyyy-MM-dd HH:mm";
        String SIMPLE_DATE_FORMAT5 = "dd.MM HH:mm";
        String SIMPLE_DATE_FORMAT6 = "HH:mm";
        String SIMPLE_DATE_FORMAT7 = "yyyy-MM";
    }

    interface MBTypeFace {
        String BLACK = "Montserrat-Black";
        String BOLD = "Montserrat-Bold";
        String EXTRA_BOLD = "Montserrat-ExtraBold";
        String LIGHT = "Montserrat-Light";
        String REGULAR = "Montserrat-Regular";
        String SEMIBOLD = "Montserrat-SemiBold";
        String ULTRALIGHT = "Montserrat-UltraLight";
    }

    interface JSON_KEY {
        String JSON_KEY_DATA = "data";
        String JSON_KEY_PROFILE = "profile";
        String JSON_KEY_LANGUAGE = "language";
        String JSON_KEY_POINTS = "points";
        /**
         * mb-auth-token and User-Agent are header-style names kept here alongside the body keys.
         */
        String JSON_KEY_AUTH_TOKEN = "mb-auth-token";
        String JSON_KEY_PRODUCT = "product";
        String JSON_KEY_TRACK_STATS = "track_stat";
        String JSON_KEY_TRACK = "track";
        String JSON_KEY_USER_AGENT = "User-Agent";
        String JSON_KEY_PURCHASE = "purchase";
    }

    /**
     * Codes comparable with the integer "code" field that MBNetworking reads. Since only 0 counts
     * as success there, any of these routes a 2xx reply to onFailure. 401 and 404 equal HTTP
     * statuses, with 20401, 70401 and 20404 as body variants.
     */
    interface ERROR_CODE {
        int ERROR_VALUE_REQUIRED = 70001;
        int ERROR_PROFILE_EXIST = 70002;
        int ERROR_INVALID_CREDIENTIALS = 401;
        int ERROR_INVALID_CREDIENTIALS1 = 20401;
        int ERROR_INVALID_CREDIENTIALS2 = 70401;
        int ERROR_NOT_FOUND = 404;
        int ERROR_NOT_FOUND2 = 20404;
        int ERROR_INT = 30001;
        int ERROR_FLOAT = 30002;
        int ERROR_STRING = 30003;
        int ERROR_EMAIL = 30004;
        int ERROR_UUID = 30005;
        int ERROR_DATETIME = 30006;
        int ERROR_ENUM = 30007;
        int ERROR_DATE = 30008;
        int ERROR_PASSWORD = 30009;
        int ERROR_TRACK_EXIST = 70003;
        int ERROR_POINTS_EXIST = 70005;
        int ERROR_TRACK_CALC_NOT_FOUND = 20405;
        int ERROR_UNFINISHED_TRACK = 70004;
        int ERROR_PRODUCT_EXIST = 70007;
        int ERROR_PURCHASE_EXIST = 70008;
        int ERROR_INSUFFICIENT_BALANCE = 70009;
        int ERROR_TRACK_STATS_EXIST = 70010;
        int ERROR_REQUIRED=30014;
        int ERROR_COOL_DOWN=70013;
    }

    interface DataBase {
        String DB_NAME = "track";
        int DB_VERSION = 6;
        String TABLE_TRACKS = "tracks";

        /**
         * Both tables name their id column _id, and a detail row refers to its track through
         * track_table_id.
         */
        String COLUMN_TRACKS_ID = "_id";
        String COLUMN_TRACKS_UID = "uid";
        String COLUMN_TRACKS_STARTED_AT = "started_et";
        String COLUMN_TRACKS_FINISHED_AT = "finished_et";
        String COLUMN_TRACKS_FINISH_TYPE = "finish_type";

        String TABLE_TRACK_DETAILS = "tracks_details";

        String COLUMN_TRACK_DETAILS_ID = "_id";
        String COLUMN_TRACK_DETAILS_TRACK_TABLE_ID = "track_table_id";
        String COLUMN_TRACK_DETAILS_REGISTERED_AT = "registered_at";
        String COLUMN_TRACK_DETAILS_LATITUDE = "latitude";
        String COLUMN_TRACK_DETAILS_LONGITUDE = "longitude";
        String COLUMN_TRACK_DETAILS_SPEED = "speed";
        String COLUMN_TRACK_DETAILS_ACCELERATION = "acceleration";
        String COLUMN_TRACK_DETAILS_ACCURACY = "accuracy";

        /**
         * If a row is added every DATA_ADD_INTERVAL (1000 ms) and a batch is sent every
         * DATA_SEND_INTERVAL (15000 ms), about 15 rows build up per send, under the 100-row limit.
         */
        int SEND_DATA_ROW_LIMIT = 100;
        int DATA_ADD_INTERVAL = 1000;
        int DATA_SEND_INTERVAL = 15000;

    }

    interface CACHE_NAME {
        String CACHE_USER = "cache_user";
    }

    interface DATE_FORMAT {
        /**
         * The T is quoted, so it is matched as a literal letter. The pattern has no separators:
         * eight date digits, T, then six time digits.
         */
        String RECEIVE_DATE_FORMAT = "yyyyMMdd'T'HHmmss";
        String RECEIVE_DATE_FORMAT_1 = "yyyy-MM-dd HH:mm:ss";
        String SHOW_DATE_FORMAT = "dd/MM/yyyy";
    }


    interface ACTIVITY_RESULT {
        int FACEBOOK_LOGIN_CODE = 1000;
        int OPEN_GALLERY_CODE = 1002;
        int FYBER_VIDEO = 1005;
        int FYBER_LIST = 1006;
    }

    interface DEFAULT_VALUE {
        String START_DATE = "1900-01-01";
        int FEMALE = 2;
        int MALE = 1;
        String PROVIDER_MB = "mb";
        String PROVIDER_FB = "fb";
        int MANUAL_STOP = 0;
        int AUTO_STOP = 1;
        int MAX_TRIP_SPEED_TO_SHOW_TRIP_DETAILS = 2;
        String SPEED_FILTER = "speed_filter";
        int CAPTURE_IMAGE_WEIGHT = 1000;
        int CAPTURE_IMAGE_HEIGHT = 1000;
        int PROFILE_IMAGE_SIZE = 500;
        int MIN_YEAR = 16;
        int DEFAULT_YEAR = 20;
        String IMAGE_TYPE = "image/*";
        int ERROR_SEND_COUNT = 1000;
        int LEADER_BOARD_SHOW_ITEMS_COUNT = 11;
        int LEADER_BOARD_SHOW_ITEMS_COUNT2 = 100;
        int SPLASH_TIME_OUT = 3000;
    }

    interface PREF_NAME {
        String AUTH_TOKEN = "auth_token";
        String USER_DATA = "user_data";
        String SETTINGS_AUTO_START = "settings_auto_start";
        String IS_ABLE_TO_DETECT_ACTIVITY_RECOGNITION = "is_able_to_detect_ar";
        String HEADER_LANG = "header_lang";
        /**
         * The stored key is gsm_token although the constant says GCM, so saved values live under
         * gsm_token.
         */
        String GCM_TOKEN = "gsm_token";
        String BALANCE = "balance";
        String IS_USER_LOGGED_IN = "is_user_logged_in";
        String IS_SCREEN_LOCKED = "is_screen_locked";
        String IS_START = "is_start";
        String IS_MANUAL_STOP = "is_manual_stop";
        String IS_GUEST = "is_guest";
        String GUEST_EMAIL = "guest_email";
        String TIME_OF_LAST_LOCATION_CHANGE = "time_of_last_location_change";
        String IS_TUTORIAL_SHOWED = "is_tutorial_showed";
        String STOP_NOTIFICATION_TIME = "stop_notification_time";
        String START_NOTIFICATION_TIME = "start_notification_time";
        String START_TRACKING_TIME = "start_tracking_time";
        /**
         * The key string is finish_tracking_time, not a stop_ form, so stored data uses that name.
         */
        String STOP_TRACKING_TIME = "finish_tracking_time";
        String TRACK_ID = "track_id";
        String TABLE_TRACK_ID = "table_track_id";
        String LAST_TRACK_ID = "last_track_id";
        String USER_AGENT = "user_agent";
        String SHOW_START_NOTIFICATION_COUNT = "show_start_notification_count";
        String SHOW_START_NOTIFICATION_INTERVAL = "show_start_notification_interval";
    }

    interface BUNDLE_NAME {
        String MANUAL_START = "manual_start";
        String TRACK_UID = "track_uid";
        String TUTORIAL_IS_NEED_TO_FINISH = "tutorial_is_need_to_finish";
        String BUNDLE_PRODUCT_ID = "bundle_product_id";
        String BUNDLE_HISTORY = "bundle_history";
        String IS_URL = "isURL";
        String IS_HTML = "ishtml";
        String TITLE = "title";
        String DESCRIPTION = "description";
        String BOOST_TYPE = "boost_type";
        String BOOST_LINK = "boost_link";
        String BOOST = "boost";
        String GPS_TRACKING = "gps_tracking";
        String BUNLDE_TRACK_START = "bundle_track_start";
        String SPEED = "speed";
        String STATS = "stats";
        String BACK_TO_MAIN_ACTIVITY = "back_to_main_activity";
        String IS_NEED_TO_OPEN_DIALOG = "is_need_to_open_dialog";
        String GUEST_LOGIN = "guest_login";
        String IS_FROM_GUEST = "is_from_guest";
    }

    interface INTERVALS {
        /**
         * Products stay within int range: the largest here, 120 * 60 * 1000 = 7,200,000 ms, is far
         * below 2,147,483,647.
         */
        int SHOW_START_NOTIFICATION_INTERVAL = 4 * 60 * 1000; //4 minutes
        int SHOW_START_NOTIFICATION_INTERVAL2 = 120 * 60 * 1000; //120 minutes
        int SHOW_STOP_NOTIFICATION_INTERVAL = 2 * 60 * 1000; //2 minutes
        int COUNT_DOWN_INTERVAL = 1000;
        int TRIP_DETAILS_CALCULATION_TIMER = 10 * 1000; //10 seconds
        int AUTO_DISMISS_NOTIFICATION_TIMER = 30 * 1000; //30 seconds
        /**
         * 8 * 60 * 60 * 1000 = 28,800,000 is computed in int arithmetic and only then widened to
         * long. It fits, but factors whose product passes 2,147,483,647 would overflow before the
         * widening.
         */
        long STOP_TRIP_AFTER = 8 * 60 * 60 * 1000; //8 hours
        int INTERVAL_TIME_FOR_NEXT_TRACKING = 10 * 60 * 1000; //10 minutes
        long CHECK_GPS_STATUS_INTERVAL = 5 * 1000;
        long LOCATION_STATUS_CHECK_INTERVAL = 5 * 1000;
    }

    interface TYPE_BUTTON {
        int SHOW_START_BUTTON = 1;
        int SHOW_STOP_BUTTON = 2;
    }

    interface REQUEST_URL {
        String SERVER_URL = "https://203.0.113.10";
        String SERVER_URL2 = "https://203.0.113.11";
        /**
         * Relative paths with no leading slash. Those with %s take one argument, so
         * String.format(CALCULATE_URL, 42) gives track/42/calculate. BOOST_SETTINGS and FB_POST
         * end in a slash while the others do not.
         */
        String LOGIN_URL = "membership";
        String REGISTER_URL = "profile";
        String FORGOT_URL = "profile/action/restore";
        String LEADERS_URL = "profile/action/leaders";
        String PROFILE_URL = "profile/me";
        String TRACK_URL = "track";
        String TRACK_STAT_URL = "track_stat";
        String TRACK_STAT = "track_stat/track/%s";
        String CALCULATE_URL = "track/%s/calculate";
        String GET_BALANCE = "profile/%s/balance";
        String PRODUCT_URL = "product";
        String PURCHASE_URL = "purchase";
        String ADD_POINT_URL = "point";
        String REFERAL_LINK = "profile/%s/referral_link";
        String REDEEM_URL = "redeem";
        String MAKE_PURCHASE_URL = "product/%s/purchase";
        String MAP = "point/%s/polyline";
        String FEEDBACK = "profile/%s/feedback";
        String BOOST = "boosts/%s/get";
        String BOOST_SETTINGS = "settings/boosts/";
        String FB_POST = "settings/fb-posts/";
        String FB_MARK_POSTED = "fb-posts/%s/post";
    }
}
