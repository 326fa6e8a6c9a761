/*
 * Shows the user's rides as a three-level expandable list: months, the rides in a month, and a
 * scored detail panel for one ride. After the user profile loads, a request with month_only=1
 * fills mMonths and builds one collapsible row per month. Expanding a month fetches that month's
 * rides once into mStatsList and builds newest-first ride rows beneath it. Expanding a ride
 * inflates a detail panel from its Stats, or, when the ride has no scored points and was inserted
 * at most 30 seconds ago, first fetches a recalculation for its track. The expanded state of each
 * row lives in a Boolean tag on its arrow image, and mCompletedRequestList keeps a month from
 * being fetched twice.
 */
package de.belmevan.milebox.milebox2.activites;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.Utils.TimeUtils;
import de.belmevan.milebox.milebox2.Utils.Utils;
import de.belmevan.milebox.milebox2.api_client.MBNetworking;
import de.belmevan.milebox.milebox2.dialogs.MBAlertDialogManager;
import de.belmevan.milebox.milebox2.listeners.IMBCalculateListener;
import de.belmevan.milebox.milebox2.listeners.IMBListener;
import de.belmevan.milebox.milebox2.listeners.IMBOkListener;
import de.belmevan.milebox.milebox2.mgframework.detector.MGConnectionDetector;
import de.belmevan.milebox.milebox2.mgframework.parser.MGJsonParser;
import de.belmevan.milebox.milebox2.mgframework.utils.MGDateManager;
import de.belmevan.milebox.milebox2.mgframework.utils.MGUtils;
import de.belmevan.milebox.milebox2.models.Calculate;
import de.belmevan.milebox.milebox2.models.Months;
import de.belmevan.milebox.milebox2.models.Stats;

import java.io.IOException;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class MyRidesActivity extends BaseActivity {

    /**
     * Month keys from the first-level response, each in yyyy-MM form; set in getDataFirstLevel and
     * read by createTopLevelLayouts.
     */
    private Months mMonths;
    /**
     * Read from the back_to_main_activity intent extra; stays false when the extra or the whole
     * extras bundle is missing, so back then behaves normally.
     */
    private boolean isNeedToGoMainActivity;
    /**
     * Rides of the most recently fetched month; each successful second-level response replaces it
     * and createMiddleLevelLayout sorts and renders it right away, so it holds one month at a
     * time.
     */
    private List<Stats> mStatsList;
    /**
     * Month keys already requested; an entry stays after success, so a month's rides are built
     * into its child layout once and later expansions only make that layout visible again.
     */
    private List<String> mCompletedRequestList = new ArrayList<>();
    /**
     * Shared handler for the header and footer buttons; each footer destination opens only when
     * MGConnectionDetector reports a connection, otherwise the no-internet dialog appears and the
     * screen stays.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {

                case R.id.footer_start:
                    if (MGConnectionDetector.isConnectingToInternet(MyRidesActivity.this)) {
                        startTrackView();
                    } else {
                        MBAlertDialogManager._showNoInternetDialog(MyRidesActivity.this, null);
                    }
                    break;
                case R.id.footer_road:
                    if (MGConnectionDetector.isConnectingToInternet(MyRidesActivity.this)) {
                        openRoadActivity();
                    } else {
                        MBAlertDialogManager._showNoInternetDialog(MyRidesActivity.this, null);
                    }
                    break;
                case R.id.footer_rewards:
                    if (MGConnectionDetector.isConnectingToInternet(MyRidesActivity.this)) {
                        openRewardsActivity();
                    } else {
                        MBAlertDialogManager._showNoInternetDialog(MyRidesActivity.this, null);
                    }
                    break;
                case R.id.footer_leaders:
                    if (MGConnectionDetector.isConnectingToInternet(MyRidesActivity.this)) {
                        openLeaderBoardActivity();
                    } else {
                        MBAlertDialogManager._showNoInternetDialog(MyRidesActivity.this, null);
                    }
                    break;
                // Header back goes through finishActivity, not through the onBackPressed override
                // below.
                case R.id.header_back:
                    finishActivity();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_rides);
        init();
    }

    @Override
    public void onBackPressed() {
        // When opened with back_to_main_activity set, back replaces this screen with a new
        // MainActivity instead of returning to whatever launched it.
        if (isNeedToGoMainActivity) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reads the extra, marks the Me tab, starts the profile load, then wires listeners and texts;
     * the month fetch runs only from the profile callback's onOk, so rows are built later than
     * this method.
     */
    private void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isNeedToGoMainActivity = bundle.getBoolean("back_to_main_activity");
        }
        ((ImageView) findViewById(R.id.footer_profile_image)).setImageResource(R.drawable.me_icon_select);
        findTextView(R.id.footer_me_text).setTextColor(getResources().getColor(R.color.mb_orange_text_color));
        getUserData();
        setListeners();
        setTextAndValues();

        showStartOrStopButtonIfTrackingInProcess();
    }

    private void setListeners() {
        findViewById(R.id.header_back).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_road).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_start).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_rewards).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_leaders).setOnClickListener(mOnClickListener);
    }

    private void setTextAndValues() {
        setTextAndFont(R.id.header_text, getString(R.string.my_rides), "Montserrat-Bold");
        setTextAndFont(R.id.my_rides_no_rides_available, getString(R.string.my_rides_no_rides_available), "Montserrat-Bold");
    }

    private void getUserData() {
        // The month list is requested only from onOk, so nothing loads unless the profile callback
        // reports success.
        getUserProfile(new IMBOkListener() {
            @Override
            public void onOk() {
                getDataFirstLevel();
            }
        }, true);
    }

    private void createTopLevelLayouts() {
        // Clears earlier month rows so a repeated call rebuilds the list instead of appending
        // duplicates.
        LinearLayout parent = (LinearLayout) findViewById(R.id.my_rides_top_level_layout);
        parent.removeAllViews();

        if (mMonths.getMonths() != null) {
            for (final String months : mMonths.getMonths()) {
                final View view = LayoutInflater.from(this).inflate(R.layout.my_rides_parent_item, null, false);
                setFont(view.findViewById(R.id.parent_month_text_view), "Montserrat-ExtraBold");

                // months has the form "yyyy-MM"
                int month = getMonthNumber(months, 1);
                // Index 0 of the split is the year and index 1 the month; a month part of 07 gives
                // 7, which getMonth turns into the seventh month name.
                int year = getMonthNumber(months, 0);

                ((TextView) view.findViewById(R.id.parent_month_text_view)).setText(getMonth(month) + " " + year);
                // The arrow's tag stores whether this month is expanded; it starts collapsed and
                // the click handler flips it.
                view.findViewById(R.id.parent_arrow_image_view).setTag(Boolean.valueOf(false));

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Collapsing hides the child container but keeps its rows, so re-expanding
                        // can show them without another request.
                        if ((Boolean) v.findViewById(R.id.parent_arrow_image_view).getTag()) {
                            ((ImageView) v.findViewById(R.id.parent_arrow_image_view)).setImageResource(R.drawable.right_arrow);
                            v.findViewById(R.id.parent_arrow_image_view).setTag(Boolean.valueOf(false));
                            v.findViewById(R.id.parent_childes).setVisibility(View.GONE);
                        } else {
                            // getDataSecondLevel requests only the first time for this month, or
                            // again after a failed try; the container is shown at once and fills
                            // when the response arrives.
                            getDataSecondLevel(months, (LinearLayout) v.findViewById(R.id.parent_childes));
                            v.findViewById(R.id.parent_childes).setVisibility(View.VISIBLE);
                            v.findViewById(R.id.parent_arrow_image_view).setTag(Boolean.valueOf(true));
                            ((ImageView) v.findViewById(R.id.parent_arrow_image_view)).setImageResource(R.drawable.down_arrow);
                        }
                    }
                });

                parent.addView(view);
            }
        } else {
            // Reached only when the months list is null; the dialog's OK closes the screen.
            MBAlertDialogManager.showWarningDialog(this, getString(R.string.no_rides_available), new IMBOkListener() {
                @Override
                public void onOk() {
                    finishActivity();
                }
            });
        }
    }

    /**
     * Builds one row per ride of mStatsList into a month's child container, after clearing it.
     */
    private void createMiddleLevelLayout(LinearLayout pLayout) {
        pLayout.removeAllViews();

        // Sorts the shared list in place, newest start time first; see StatsComparator.
        Collections.sort(mStatsList, new StatsComparator());
        for (final Stats stats : mStatsList) {

            final View view = LayoutInflater.from(this).inflate(R.layout.my_rides_sub_item, null, false);
            setFont(view.findViewById(R.id.sub_date_text_view), "Montserrat-Regular");
            setFont(view.findViewById(R.id.sub_km_text_view), "Montserrat-Regular");
            setFont(view.findViewById(R.id.sub_points_text_view), "Montserrat-Regular");
            // The server's yyyy-MM-dd HH:mm:ss start time is rewritten as dd.MM HH:mm with the
            // English locale; the year is dropped because the row already sits under its month.
            String date = MGDateManager.convertDaterFormatTo(stats.getStarted_at(),
                    "yyyy-MM-dd HH:mm:ss", "dd.MM HH:mm", Locale.ENGLISH);

            ((TextView) view.findViewById(R.id.sub_date_text_view)).setText(date);

            // Distance is rounded to one decimal by Utils.round and joined to the km string with
            // no space.
            String distance = String.valueOf(Utils.round(stats.getTrack_distance(), 1));
            ((TextView) view.findViewById(R.id.sub_km_text_view)).setText(distance + getResources().getString(R.string.km));
            // Earned points are rounded up before printing, so 12.1 shows as 13 and 12.0 as 12.
            String points = String.format("%.0f", Math.ceil(stats.getTotal_earned_points()));
            ((TextView) view.findViewById(R.id.sub_points_text_view)).setText(points + " " + getResources().getString(R.string.points));
            // Same Boolean-tag toggle as the month rows, stored on this ride's arrow.
            view.findViewById(R.id.sub_arrow_image_view).setTag(Boolean.valueOf(false));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if ((Boolean) v.findViewById(R.id.sub_arrow_image_view).getTag()) {
                        ((ImageView) v.findViewById(R.id.sub_arrow_image_view)).setImageResource(R.drawable.right_arrow);
                        v.findViewById(R.id.sub_arrow_image_view).setTag(Boolean.valueOf(false));
                        v.findViewById(R.id.sub_childes).setVisibility(View.GONE);
                    } else {
                        // Rides that already have scored points open straight from the list's
                        // Stats, with no request.
                        if (stats.getPointsCount() > 0) {
                            getThreeLevelData((LinearLayout) v.findViewById(R.id.sub_childes), stats);
                            v.findViewById(R.id.sub_childes).setVisibility(View.VISIBLE);
                            v.findViewById(R.id.sub_arrow_image_view).setTag(Boolean.valueOf(true));
                            ((ImageView) v.findViewById(R.id.sub_arrow_image_view)).setImageResource(R.drawable.down_arrow);
                        } else if (isOn30sec(stats.getInserted_at())) {
                            getCalculatedData(stats.getTrack_uid(), new IMBCalculateListener() {
                                @Override
                                public void onComplete(Calculate calculate) {
                                    // This local stats shadows the list entry; the calculated
                                    // Stats takes its start and finish times from the track object
                                    // because the detail panel and getAddress read them from
                                    // Stats.
                                    Stats stats = calculate.getStats();
                                    stats.setStarted_at(calculate.getTrack().getStarted_at());
                                    stats.setFinished_at(calculate.getTrack().getFinished_at());
                                    getThreeLevelData((LinearLayout) v.findViewById(R.id.sub_childes), stats);
                                    v.findViewById(R.id.sub_childes).setVisibility(View.VISIBLE);
                                    v.findViewById(R.id.sub_arrow_image_view).setTag(Boolean.valueOf(true));
                                    ((ImageView) v.findViewById(R.id.sub_arrow_image_view)).setImageResource(R.drawable.down_arrow);
                                }
                            });
                        }
                    }

                }
            });

            // Rides without scored points show the info icon in place of the arrow.
            if (stats.getPointsCount() <= 0) {
                if (isOn30sec(stats.getInserted_at())) {
                    ((ImageView) view.findViewById(R.id.sub_arrow_image_view)).setImageResource(R.drawable.ic_info);
                } else {
                    ((ImageView) view.findViewById(R.id.sub_arrow_image_view)).setImageResource(R.drawable.ic_info);
                }
            }
            pLayout.addView(view);
        }
    }

    /**
     * Tells whether a server timestamp lies at most 30 seconds before now. The text is parsed in
     * the device's default time zone and the difference is cut to whole seconds, so 30.9 s gives
     * 30 and counts while 31.2 s gives 31 and does not; a timestamp in the future gives a negative
     * count and also counts.
     */
    private boolean isOn30sec(String pTime) {
        Date insertedAt = null;
        try {
            insertedAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(pTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long currentTime = new Date().getTime();
        long inserted = insertedAt.getTime();
        int elapsedSeconds = (int) ((currentTime - inserted) / 1000);

        return elapsedSeconds <= 30;
    }

    /**
     * Replaces a ride's child container with a freshly inflated detail panel on each expansion, so
     * point rows and addresses are rebuilt rather than stacked.
     */
    private void createThirdLevelView(LinearLayout pLayout, final Stats pStats) {
        pLayout.removeAllViews();
        View view = LayoutInflater.from(this).inflate(R.layout.activity_trip_details1, null, false);
        setFonts(view);

        // The map screen gets only the track uid, as the track_uid extra.
        view.findViewById(R.id.trip_details_show_on_route_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyRidesActivity.this, MapsActivity.class);
                intent.putExtra("track_uid", pStats.getTrack_uid());
                startNewActivity(intent);
            }
        });

        // Both info taps call openStatusActivity with a title and description string and the same
        // two false flags; no ride data is passed.
        view.findViewById(R.id.trip_info1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStatusActivity(getString(R.string.status_title_security_index),
                        getString(R.string.status_desc_security_index), false, false);
            }
        });

        view.findViewById(R.id.trip_info2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStatusActivity(getString(R.string.status_title_insurance_bonus),
                        getString(R.string.status_desc_insurance_program), false, false);
            }
        });

        // Underlines the whole label by spanning from 0 to its length.
        SpannableString content = new SpannableString(getResources().getString(R.string.your_route));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        ((TextView) view.findViewById(R.id.trip_details_route)).setText(content);

        SpannableString content1 = new SpannableString(getResources().getString(R.string.evaluation));
        content1.setSpan(new UnderlineSpan(), 0, content1.length(), 0);
        ((TextView) view.findViewById(R.id.trip_details_evaluation)).setText(content1);

        // Fills the boost header, statistics, category bars and addresses of this panel.
        setStopTexts(pStats, view);

        // Rides shorter than 2, in the unit the panel labels km, keep only the no-trip notice and
        // basic fields; scoring, evaluation and totals are hidden.
        if (pStats.getTrack_distance() < 2) {
            showHalfDetails(view);
        }
        pLayout.addView(view);
    }

    /**
     * Assigns typefaces by name; some views are set twice and the later call wins, so
     * trip_details_start ends up Montserrat-Bold and trip_details_start_text Montserrat-Light.
     */
    private void setFonts(View view) {
        setFont(view.findViewById(R.id.total_label1), "Montserrat-Bold");
        setFont(view.findViewById(R.id.total_label2), "Montserrat-ExtraBold");
        setFont(view.findViewById(R.id.total_label3), "Montserrat-Bold");
        setFont(view.findViewById(R.id.me_first_points_text), "Montserrat-ExtraBold");
        setFont(view.findViewById(R.id.trip_details_distance), "Montserrat-Bold");
        setFont(view.findViewById(R.id.trip_details_start), "Montserrat-Regular");
        setFont(view.findViewById(R.id.trip_details_start_text), "Montserrat-Regular");
        setFont(view.findViewById(R.id.trip_details_end), "Montserrat-Regular");
        setFont(view.findViewById(R.id.trip_details_end_text), "Montserrat-Regular");
        // Uses the setFont overload that takes no font name.
        setFont(view.findViewById(R.id.trip_details_show_on_route_button));
        setFont(view.findViewById(R.id.trip_details_evaluation), "Montserrat-Bold");
        setFont(view.findViewById(R.id.trip_details_route), "Montserrat-Bold");
        setFont(view.findViewById(R.id.trip_details_sum_text), "Montserrat-Bold");
        setFont(view.findViewById(R.id.trip_details_info_total_point), "Montserrat-ExtraBold");
        setFont(view.findViewById(R.id.trip_details_security_text), "Montserrat-Bold");
        setFont(view.findViewById(R.id.trip_details_insurance_text), "Montserrat-Bold");
        setFont(view.findViewById(R.id.trip_details_info_total_point_text), "Montserrat-Bold");
        setFont(view.findViewById(R.id.trip_details_security_index_value_text_view), "Montserrat-Light");
        setFont(view.findViewById(R.id.trip_details_info_insurance), "Montserrat-ExtraBold");
        setFont(view.findViewById(R.id.trip_details_hamarich_text), "Montserrat-ExtraBold");
        setFont(view.findViewById(R.id.trip_details_haytarar_text), "Montserrat-Bold");
        setFont(view.findViewById(R.id.trip_details_start), "Montserrat-Bold");
        setFont(view.findViewById(R.id.trip_details_end), "Montserrat-Bold");
        setFont(view.findViewById(R.id.trip_details_end_text), "Montserrat-Light");
        setFont(view.findViewById(R.id.trip_details_start_text), "Montserrat-Light");
        setFont(view.findViewById(R.id.trip_details_point_calculation), "Montserrat-Bold");
    }

    /**
     * Fills the panel header: total_label1 and total_label2 show the trip's earned points in
     * orange at 25sp, total_label3 and me_first_points_text show the insurance boost in gray.
     */
    private void showBoostPoints(int pEarnedPoint, int pInsuranceBoostPoint, View pView) {
        pView.findViewById(R.id.total_label1).setVisibility(View.VISIBLE);
        ((TextView) pView.findViewById(R.id.total_label1)).setText(getResources()
                .getString(R.string.trip));
        ((TextView) pView.findViewById(R.id.total_label1)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

        ((TextView) pView.findViewById(R.id.total_label2)).setTextColor(getResources()
                .getColor(R.color.mb_orange_text_color));
        ((TextView) pView.findViewById(R.id.total_label2)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        // Zero shows a dash; any other value follows the plus string, so 42 becomes the plus
        // string then 42.
        if (pEarnedPoint != 0) {
            ((TextView) pView.findViewById(R.id.total_label2)).setText(getString(R.string.plus)
                    + pEarnedPoint);
        } else {
            ((TextView) pView.findViewById(R.id.total_label2)).setText("-");
        }
        pView.findViewById(R.id.total_label3).setVisibility(View.VISIBLE);
        ((TextView) pView.findViewById(R.id.total_label3)).setText(getString(R.string.insurance_boost));
        ((TextView) pView.findViewById(R.id.total_label3)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        ((TextView) pView.findViewById(R.id.me_first_points_text))
                .setTextColor(getResources().getColor(R.color.footer_gray));
        if (pInsuranceBoostPoint != 0) {
            ((TextView) pView.findViewById(R.id.me_first_points_text)).setText(getString(R.string.plus)
                    + pInsuranceBoostPoint);
        } else {
            ((TextView) pView.findViewById(R.id.me_first_points_text)).setText("-");
        }
        ((TextView) pView.findViewById(R.id.me_first_points_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
    }

    /**
     * The header total is the sum of the seven category points, and the insurance boost is cast to
     * int, dropping the fraction (12.7 gives 12). A null Stats shows both as dashes, and showStats
     * then reports the missing details.
     */
    private void setStopTexts(Stats pStats, View pView) {
        if (pStats != null) {
            int totalPoints = (pStats.getSpeed() + pStats.getAcceleration()
                    + pStats.getBreaking() + pStats.getDistance() + pStats.getRoad()
                    + pStats.getWeather() + pStats.getDay_night());
            showBoostPoints(totalPoints, (int) pStats.getInsurance_boost(), pView);
        } else {
            showBoostPoints(0, 0, pView);
        }
        showStats(pStats, pView);
    }

    private void showStats(Stats pStats, View pView) {
        if (pStats != null) {
            // Distance keeps one decimal in the default locale with a space before km; speeds are
            // scaled by 3600/1000, so 10 becomes 36.0 km/h; duration is multiplied by 1000 before
            // TimeUtils.converter.
            String distance = String.format("%.1f", pStats.getTrack_distance());
            ((TextView) pView.findViewById(R.id.trip_details_distance)).setText(distance + " " + getString(R.string.km));
            ((TextView) pView.findViewById(R.id.trip_details_max_speed)).setText(Utils.round(pStats.getTop_speed() * 3600.0 / 1000.0, 1) + " " + getString(R.string.kmh));
            ((TextView) pView.findViewById(R.id.trip_details_speed)).setText(Utils.round(pStats.getAverage_speed() * 3600.0 / 1000.0, 1) + " " + getString(R.string.kmh));
            ((TextView) pView.findViewById(R.id.trip_details_clock)).setText(TimeUtils.converter(pStats.getDuration() * 1000));

            // Each call appends a row to trip_details_points_layout, so the seven category rows
            // appear in call order.
            showPoints(getString(R.string.speed), pStats.getSpeed(),
                    pStats.getMax_speed(), pView);
            showPoints(getString(R.string.accelerating), pStats.getAcceleration(),
                    pStats.getMax_acceleration(), pView);
            showPoints(getString(R.string.breaking), pStats.getBreaking(),
                    pStats.getMax_breaking(), pView);
            showPoints(getString(R.string.distance), pStats.getDistance(),
                    pStats.getMax_distance(), pView);
            showPoints(getString(R.string.road_type), pStats.getRoad(),
                    pStats.getMax_road(), pView);
            showPoints(getString(R.string.weather), pStats.getWeather(),
                    pStats.getMax_weather(), pView);
            showPoints(getString(R.string.day_night), pStats.getDay_night(),
                    pStats.getMax_day_night(), pView);

            // Maximum possible points across the seven categories, shown beside the earned sum
            // below.
            int allMax = (pStats.getMax_speed() + pStats.getMax_acceleration()
                    + pStats.getMax_breaking() + pStats.getMax_distance()
                    + pStats.getMax_road() + pStats.getMax_weather() + pStats.getMax_day_night());
            ((TextView) pView.findViewById(R.id.trip_details_haytarar_text)).setText(String
                    .valueOf(allMax));
            // Same sum as the header total in setStopTexts.
            int allPoints = (pStats.getSpeed() + pStats.getAcceleration()
                    + pStats.getBreaking() + pStats.getDistance() + pStats.getRoad()
                    + pStats.getWeather() + pStats.getDay_night());
            ((TextView) pView.findViewById(R.id.trip_details_hamarich_text)).setText(String
                    .valueOf(allPoints));
            ((TextView) pView.findViewById(R.id.trip_details_info_insurance))
                    .setText("+" + String.format("%.0f", pStats.getInsurance_boost()));
            ((TextView) pView.findViewById(R.id.trip_details_info_total_point))
                    .setText(String.format("%.0f", pStats.getTotal_earned_points()));
            // The safety factor is scaled by 100, so 0.62 becomes 62, prints as 62 plus the
            // percent string and selects the third security image.
            double safetyFactor = pStats.getSafety_factor() * 100.0;
            ((TextView) pView.findViewById(R.id.trip_details_security_index_value_text_view))
                    .setText(String.format("%.0f", safetyFactor) + getString(R.string.percent));

            setupSecurityIndex((ImageView) pView.findViewById(R.id.trip_details_security_index_image_view), safetyFactor);
            getAddress(pStats, pView);
        } else {
            // A null Stats ends in a warning whose OK closes the whole screen.
            MBAlertDialogManager.showWarningDialog(this, getString(R.string.no_trip_details_available), new IMBOkListener() {
                @Override
                public void onOk() {
                    finishActivity();
                }
            });
        }
    }

    /**
     * Picks one of four images by quarter: [0,25), [25,50), [50,75) and [75,100]. Values below 0
     * or above 100 set no image, so the view keeps what it had.
     */
    private void setupSecurityIndex(ImageView pImageView, double pSecurityIndex) {
        if (pSecurityIndex >= 0 && pSecurityIndex < 25) {
            pImageView.setImageResource(R.drawable.security_index_1);
        } else if (pSecurityIndex >= 25 && pSecurityIndex < 50) {
            pImageView.setImageResource(R.drawable.security_index_2);
        } else if (pSecurityIndex >= 50 && pSecurityIndex < 75) {
            pImageView.setImageResource(R.drawable.security_index_3);
        } else if (pSecurityIndex >= 75 && pSecurityIndex <= 100) {
            pImageView.setImageResource(R.drawable.security_index_4);
        }
    }

    private void getAddress(Stats pStats, View pView) {
        // Separate geocoders for the start and stop points, both in the device locale, so place
        // names come back in its language.
        Geocoder geocoderFrom = new Geocoder(this, Locale.getDefault());
        Geocoder geocoderTo = new Geocoder(this, Locale.getDefault());

        // A missing start or finish time hides that row instead of showing an empty value.
        if (pStats.getStarted_at() != null) {
            String startDate = MGDateManager.convertDaterFormatTo(
                    pStats.getStarted_at(),
                    "yyyy-MM-dd HH:mm:ss",
                    "HH:mm",
                    Locale.ENGLISH);
            ((TextView) pView.findViewById(R.id.trip_details_start)).setText(getString(R.string.start) + ": " + startDate);
        } else {
            pView.findViewById(R.id.trip_details_start).setVisibility(View.GONE);
        }
        if (pStats.getFinished_at() != null) {
            String endDate = MGDateManager.convertDaterFormatTo(
                    pStats.getFinished_at(),
                    "yyyy-MM-dd HH:mm:ss",
                    "HH:mm",
                    Locale.ENGLISH);
            ((TextView) pView.findViewById(R.id.trip_details_end)).setText(getString(R.string.end) + ": " + endDate);
        } else {
            pView.findViewById(R.id.trip_details_end).setVisibility(View.GONE);
        }

        // Only the first match is used. The text is address line, postal code, a line break, then
        // locality and country, each followed by a comma and space and skipped when null; the line
        // break is added even when both parts before it are missing. The built text then goes
        // through MGUtils.cutLastString.
        try {
            List<Address> addresses = geocoderFrom.getFromLocation(pStats.getStart_lat(), pStats.getStart_lon(), 1);
            if (addresses != null && addresses.size() > 0) {
                StringBuilder stringBuilder = new StringBuilder();

                String addressLine = addresses.get(0).getAddressLine(0);
                if (addressLine != null) {
                    stringBuilder.append(addressLine).append(", ");
                }

                String postalCode = addresses.get(0).getPostalCode();
                if (postalCode != null) {
                    stringBuilder.append(postalCode).append(", ");
                }

                stringBuilder.append("\n");

                String locality = addresses.get(0).getLocality();
                if (locality != null) {
                    stringBuilder.append(locality).append(", ");
                }

                String country = addresses.get(0).getCountryName();
                if (country != null) {
                    stringBuilder.append(country).append(", ");
                }

                String from = MGUtils.cutLastString(stringBuilder);
                ((TextView) pView.findViewById(R.id.trip_details_start_text)).setText(from);
            }
        } catch (IOException e) {
            // A geocoder I/O failure leaves the start text as the layout had it and still lets the
            // stop lookup run.
            e.printStackTrace();
        }

        // Same construction for the stop coordinates, written to the end text.
        try {
            List<Address> addresses = geocoderTo.getFromLocation(pStats.getStop_lat(), pStats.getStop_lon(), 1);
            if (addresses != null && addresses.size() > 0) {
                StringBuilder stringBuilder = new StringBuilder();

                String addressLine = addresses.get(0).getAddressLine(0);
                if (addressLine != null) {
                    stringBuilder.append(addressLine).append(", ");
                }

                String postalCode = addresses.get(0).getPostalCode();
                if (postalCode != null) {
                    stringBuilder.append(postalCode).append(", ");
                }

                stringBuilder.append("\n");

                String locality = addresses.get(0).getLocality();
                if (locality != null) {
                    stringBuilder.append(locality).append(", ");
                }

                String country = addresses.get(0).getCountryName();
                if (country != null) {
                    stringBuilder.append(country).append(", ");
                }

                String to = MGUtils.cutLastString(stringBuilder);
                ((TextView) pView.findViewById(R.id.trip_details_end_text)).setText(to);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one category row where the percentage drives both bars and label, e.g. 3 of 4 points
     * gives 75.0, seven black bars and the text 75%.
     */
    private void showPoints(String pText, int pPoint, int pMaxPoint, View pView) {
        View view = View.inflate(this, R.layout.trip_details_point, null);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.trip_details_point_layout);
        float floatPercent = 0;
        // A zero maximum leaves the percentage at 0 instead of dividing by zero.
        if (pMaxPoint != 0) {
            floatPercent = (float) pPoint / pMaxPoint * 100;
        }
        // The int cast drops the fraction before counting bars, e.g. 66.7 becomes 66.
        drawLines(linearLayout, (int) floatPercent);
        ((TextView) view.findViewById(R.id.trip_details_point_text)).setText(pText);
        ((TextView) view.findViewById(R.id.trip_details_point_number)).setText(String.
                format("%.0f", floatPercent) + "%");
        ((TextView) view.findViewById(R.id.point_hamarich_text)).setText("+" + pPoint);
        ((TextView) view.findViewById(R.id.point_haytarar)).setText(String.valueOf(pMaxPoint));

        setFont(view.findViewById(R.id.trip_details_point_text), "Montserrat-Bold");
        setFont(view.findViewById(R.id.trip_details_point_number), "Montserrat-Bold");
        setFont(view.findViewById(R.id.point_hamarich_text), "Montserrat-ExtraBold");
        setFont(view.findViewById(R.id.point_haytarar), "Montserrat-Regular");

        ((LinearLayout) pView.findViewById(R.id.trip_details_points_layout)).addView(view);
    }

    /**
     * For a percentage from 0 to 100, draws ten bars: the tens digit in black and the rest white,
     * e.g. 73 gives 7 black and 3 white, 100 gives ten black, 9 gives none black.
     */
    private void drawLines(LinearLayout pLinearLayout, int pPoint) {
        // One LayoutParams object is shared by every bar, so the height 80 and width 8 writes
        // below land on that same object and apply to all bars, in pixels.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(getResources().getDimensionPixelSize(R.dimen.activity_extra_small_margin), 0, 0, 0);
        if (pPoint != 0) {
            // Integer division drops the units digit.
            pPoint = pPoint / 10;
        }
        for (int i = 0; i < pPoint; i++) {
            ImageView view = new ImageView(this);
            view.setImageResource(R.drawable.point_black_line);
            view.setLayoutParams(lp);
            view.getLayoutParams().height = 80;
            view.getLayoutParams().width = 8;
            pLinearLayout.addView(view);
        }
        for (int i = pPoint; i < 10; i++) {
            ImageView view = new ImageView(this);
            view.setImageResource(R.drawable.point_white_line);
            view.setLayoutParams(lp);
            view.getLayoutParams().height = 80;
            view.getLayoutParams().width = 8;
            pLinearLayout.addView(view);
        }
    }

    /**
     * Fetches only the month keys under a progress dialog; a response without any month shows the
     * no-rides label and hides the list, while a failure only removes the dialog.
     */
    private void getDataFirstLevel() {
        if (MGConnectionDetector.isConnectingToInternet(this)) {
            showProgressDialog(this);
            MBNetworking.makeGetRequest(Utils.getRequestUrl("track_stat") +
                    "?month_only=1", true, new IMBListener() {
                @Override
                public void onComplete(int statusCode, JSONObject response) {
                    hideProgressDialog(MyRidesActivity.this);
                    // Parses the data object into Months; mMonths is then read by
                    // createTopLevelLayouts.
                    mMonths = MGJsonParser.parseJsonObject(response, "data", Months.class);

                    // A missing or empty months list shows that there are no rides.
                    if (mMonths != null && mMonths.getMonths() != null && mMonths.getMonths().size() > 0) {
                        createTopLevelLayouts();
                    } else {
                        findViewById(R.id.my_rides_no_rides_available).setVisibility(View.VISIBLE);
                        findViewById(R.id.my_rides_top_level_layout).setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(int statusCode, JSONObject errorMessage) {
                    hideProgressDialog(MyRidesActivity.this);
                }
            });
        } else {
            MBAlertDialogManager._showNoInternetDialog(this, null);
        }
    }

    /**
     * Requests one month's rides with its yyyy-MM key as the month query parameter and renders
     * them into that month's container.
     */
    private void getDataSecondLevel(final String pDate, final LinearLayout pLayout) {
        if (MGConnectionDetector.isConnectingToInternet(this)) {
            if (isNotYetRequested(pDate)) {
                // The month is marked as requested before the network call; a failed request
                // unmarks it so the next expansion fetches it again. An empty response still
                // blocks any later fetch for that month.
                mCompletedRequestList.add(pDate);
                showProgressDialog(this);
                MBNetworking.makeGetRequest(Utils.getRequestUrl("track_stat") +
                        "?month=" + pDate, true, new IMBListener() {
                    @Override
                    public void onComplete(int statusCode, JSONObject response) {

                        hideProgressDialog(MyRidesActivity.this);
                        // Replaces the shared list with this month's track_stat array; an empty or
                        // missing array leaves the container empty.
                        mStatsList = MGJsonParser.parseJsonArray(response, "data", "track_stat", Stats.class);

                        if (mStatsList != null && mStatsList.size() > 0) {
                            createMiddleLevelLayout(pLayout);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, JSONObject errorMessage) {
                        hideProgressDialog(MyRidesActivity.this);
                        mCompletedRequestList.remove(pDate);
                    }
                });
            }
        } else {
            MBAlertDialogManager._showNoInternetDialog(this, null);
        }
    }

    /**
     * Pass-through to createThirdLevelView, used by both the direct and the recalculated expand
     * paths.
     */
    private void getThreeLevelData(LinearLayout pLayout, Stats pStats) {
        createThirdLevelView(pLayout, pStats);
    }

    /**
     * Maps 1 to 12 onto month names of the default locale; the DateFormatSymbols array is
     * zero-based, hence month - 1, so 3 gives the third name.
     */
    public String getMonth(int month) {
        return new DateFormatSymbols().getMonths()[month - 1];
    }

    /**
     * Splits on hyphens and parses the chosen part; parseInt drops a leading zero, and a
     * non-numeric part throws NumberFormatException.
     */
    private int getMonthNumber(String pDate, int which) {
        String[] parts = pDate.split("-");
        return Integer.parseInt(parts[which]);
    }

    /**
     * Returns false if the given month has already been requested.
     */
    private boolean isNotYetRequested(String pDate) {
        // Linear scan with case-insensitive equality over the requested keys.
        for (String date : mCompletedRequestList) {
            if (date.equalsIgnoreCase(pDate)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Short-trip layout: shows the no-trip notice and hides the points header, category rows,
     * overall sum, evaluation block and calculation label.
     */
    private void showHalfDetails(View pView) {
        pView.findViewById(R.id.trip_details_no_trip_layout).setVisibility(View.VISIBLE);
        pView.findViewById(R.id.main_point_layout).setVisibility(View.GONE);
        pView.findViewById(R.id.trip_details_points_layout).setVisibility(View.GONE);
        pView.findViewById(R.id.trip_details_overall_sum_layout).setVisibility(View.GONE);
        pView.findViewById(R.id.trip_details_evaluation_layout).setVisibility(View.GONE);
        pView.findViewById(R.id.trip_details_point_calculation).setVisibility(View.GONE);
        pView.findViewById(R.id.trip_details_evaluation).setVisibility(View.GONE);
    }

    /**
     * Fetches a server-side calculation for one track; String.format puts the uid into the %s of
     * the track/%s/calculate path.
     */
    private void getCalculatedData(String trackID, final IMBCalculateListener listener) {
        showProgressDialog(this);
        String url = String.format(Utils.getRequestUrl("track/%s/calculate"), trackID);
        MBNetworking.makeGetRequest(url, true, new IMBListener() {
            @Override
            public void onComplete(int statusCode, JSONObject response) {
                Calculate calculate = MGJsonParser.parseJsonObject(response,
                        "data", Calculate.class);
                // The parsed Calculate reaches the listener before the progress dialog is hidden,
                // so the detail panel is built while the dialog is still up.
                listener.onComplete(calculate);
                hideProgressDialog(MyRidesActivity.this);
            }

            @Override
            public void onFailure(int statusCode, JSONObject errorMessage) {
                hideProgressDialog(MyRidesActivity.this);
                // On failure only a warning with an empty OK action appears, and the ride row
                // stays collapsed because its tag is never set.
                MBAlertDialogManager.showWarningDialog(MyRidesActivity.this,
                        getString(R.string.we_are_not_able_to_synchronize_your_trip), new IMBOkListener() {
                            @Override
                            public void onOk() {
                            }
                        });
            }
        });
    }

    /**
     * Orders rides newest first by comparing the second argument's start time to the first's, so a
     * ride started later sorts ahead of an earlier one.
     */
    class StatsComparator implements Comparator<Stats> {
        @Override
        public int compare(Stats stats1, Stats stats2) {
            return getDate(stats2.getStarted_at()).compareTo(getDate(stats1.getStarted_at()));
        }

        /**
         * Parses the server's start time format in the default time zone.
         */
        private Date getDate(String pDate) {
            Date startedAt = null;

            try {
                startedAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(pDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return startedAt;
        }
    }
}
