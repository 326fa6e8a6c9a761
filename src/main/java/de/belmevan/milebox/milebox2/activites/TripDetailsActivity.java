/*
 * Shows the details of one recorded trip, taken from a Stats object passed in the launching
 * intent's extras. onCreate calls init, which reads that object into mStats and fills the header
 * boost totals (showBoostPoints) and the stats section (showStats). showStats then adds one score
 * row per category with a ten-segment bar (showPoints, drawLines), picks a safety-index image, and
 * reverse-geocodes the start and end coordinates (getAddress). Every display method reads the
 * shared mStats field, so it must be set before they run. Trips under 2 in track distance are
 * filled in first and then partly hidden by showHalfDetails; one shared click listener handles
 * footer, header and info taps.
 */
package de.belmevan.milebox.milebox2.activites;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.Utils.TimeUtils;
import de.belmevan.milebox.milebox2.Utils.Utils;
import de.belmevan.milebox.milebox2.dialogs.MBAlertDialogManager;
import de.belmevan.milebox.milebox2.listeners.IMBOkListener;
import de.belmevan.milebox.milebox2.managers.TrackManager;
import de.belmevan.milebox.milebox2.mgframework.detector.MGConnectionDetector;
import de.belmevan.milebox.milebox2.mgframework.utils.MGDateManager;
import de.belmevan.milebox.milebox2.mgframework.utils.MGUtils;
import de.belmevan.milebox.milebox2.models.Stats;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class TripDetailsActivity extends BaseActivity {

    /**
     * Trip data parcelled under the "stats" extra key; it stays null when the activity is started
     * without extras, and then none of the stats views are filled.
     */
    private Stats mStats;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_details);

        init();
    }

    /**
     * The stats views are filled before showHalfDetails runs, so for a short trip the rows are
     * built and only then hidden.
     */
    private void init() {
        ((ImageView) findViewById(R.id.footer_road_image)).setImageResource(R.drawable.road_icon_select);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A bundle without a "stats" entry still reaches setStopTexts with mStats null, which
            // then shows "-" in both header totals.
            mStats = bundle.getParcelable("stats");
            setStopTexts();
        }
        setListeners();
        setTextValues();
        showStartOrStopButtonIfTrackingInProcess();
        // Trips with a track distance under 2 (shown as km in showStats) get the reduced layout;
        // with no stats the full layout is kept.
        if (mStats != null && mStats.getTrack_distance() < 2) {
            showHalfDetails();
        }

    }

    /**
     * Every listed view shares mOnClickListener, which dispatches on the view id; an id with no
     * matching case in the switch does nothing on click.
     */
    private void setListeners() {
        findViewById(R.id.trip_info1).setOnClickListener(mOnClickListener);
        findViewById(R.id.trip_info2).setOnClickListener(mOnClickListener);
        findViewById(R.id.trip_details_show_on_route_button).setOnClickListener(mOnClickListener);

        findViewById(R.id.footer_road).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_start).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_rewards).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_leaders).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_profile).setOnClickListener(mOnClickListener);
        findViewById(R.id.header_back).setOnClickListener(mOnClickListener);
    }

    /**
     * Applies fonts to the static labels and underlines three section headings; the detail values
     * are set later by showStats and getAddress.
     */
    private void setTextValues() {
        setFont(R.id.total_label1, "Montserrat-Bold");
        setFont(R.id.total_label2, "Montserrat-ExtraBold");
        setFont(R.id.total_label3, "Montserrat-Bold");
        setFont(R.id.me_first_points_text, "Montserrat-ExtraBold");

        setFont(R.id.trip_details_distance, "Montserrat-Bold");
        setFont(R.id.trip_details_start, "Montserrat-Regular");
        setFont(R.id.trip_details_start_text, "Montserrat-Regular");
        setFont(R.id.trip_details_end, "Montserrat-Regular");
        setFont(R.id.trip_details_end_text, "Montserrat-Regular");
        setFont(R.id.trip_details_show_on_route_button);

        setFont(R.id.trip_details_evaluation, "Montserrat-Bold");
        setFont(R.id.trip_details_route, "Montserrat-Bold");
        setFont(R.id.trip_details_sum_text, "Montserrat-Bold");
        setFont(R.id.trip_details_info_total_point, "Montserrat-ExtraBold");
        setFont(R.id.trip_details_security_text, "Montserrat-Bold");

        setFont(R.id.trip_details_insurance_text, "Montserrat-Bold");
        setFont(R.id.trip_details_info_total_point_text, "Montserrat-Bold");
        setFont(R.id.trip_details_security_index_value_text_view, "Montserrat-Light");
        setFont(R.id.trip_details_info_insurance, "Montserrat-ExtraBold");
        setFont(R.id.trip_details_hamarich_text, "Montserrat-ExtraBold");
        setFont(R.id.trip_details_haytarar_text, "Montserrat-Bold");

        setFont(R.id.trip_details_start, "Montserrat-Bold");
        setFont(R.id.trip_details_end, "Montserrat-Bold");
        setFont(R.id.trip_details_end_text, "Montserrat-Light");
        setFont(R.id.trip_details_start_text, "Montserrat-Light");

        setTextAndFont(R.id.header_text, getString(R.string.trip_details), "Montserrat-Bold");

        // The UnderlineSpan covers the whole string, from index 0 to its length, so the entire
        // heading is underlined.
        SpannableString yourRouteContent = new SpannableString(getResources().getString(R.string.your_route));
        yourRouteContent.setSpan(new UnderlineSpan(), 0, yourRouteContent.length(), 0);
        ((TextView)findViewById(R.id.trip_details_route)).setText(yourRouteContent);

        SpannableString evaluationContent = new SpannableString(getResources().getString(R.string.evaluation));
        evaluationContent.setSpan(new UnderlineSpan(), 0, evaluationContent.length(), 0);
        ((TextView)findViewById(R.id.trip_details_evaluation)).setText(evaluationContent);

        SpannableString calculationContent = new SpannableString(getResources().getString(R.string.points_calculation));
        calculationContent.setSpan(new UnderlineSpan(), 0, calculationContent.length(), 0);
        ((TextView)findViewById(R.id.trip_details_point_calculation)).setText(calculationContent);
    }

    /**
     * The header's earned total is the sum of the seven category points, the same sum showStats
     * writes to the hamarich text; the insurance boost is truncated to an int, so 12.9 shows as
     * 12.
     */
    private void setStopTexts() {
        if (mStats != null) {
            int pTotalEarnedPoint = mStats.getSpeed() + mStats.getAcceleration() + mStats.getBreaking() + mStats.getDistance() + mStats.getRoad() + mStats.getWeather() + mStats.getDay_night();
            int pInsuranceBoostPoint = (int) mStats.getInsurance_boost();
            showBoostPoints(pTotalEarnedPoint, pInsuranceBoostPoint);
        }
        else {
            // No stats means both header totals fall back to the "-" placeholder.
            showBoostPoints(0, 0);
        }

        showStats();

    }

    /**
     * Resets the header labels to trip mode: fixed sp sizes, orange for the earned total and gray
     * for the boost. A value of 0 is shown as "-" rather than "+0", e.g. earned 42 shows the plus
     * string followed by 42.
     */
    private void showBoostPoints(int pEarnedPoint, int pInsuranceBoostPoint) {

        findViewById(R.id.total_label1).setVisibility(View.VISIBLE);
        findTextView(R.id.total_label1).setText(getResources().getString(R.string.trip));
        findTextView(R.id.total_label1).setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
        findTextView(R.id.total_label2).setTextColor(getResources().getColor(R.color.mb_orange_text_color));
        findTextView(R.id.total_label2).setTextSize(TypedValue.COMPLEX_UNIT_SP,25);

        if (pEarnedPoint != 0)
            findTextView(R.id.total_label2).setText(getString(R.string.plus) + pEarnedPoint);
        else findTextView(R.id.total_label2).setText("-");

        findViewById(R.id.total_label3).setVisibility(View.VISIBLE);
        findTextView(R.id.total_label3).setText(getString(R.string.insurance_boost));
        findTextView(R.id.total_label3).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

        findTextView(R.id.me_first_points_text).setTextColor(getResources().getColor(R.color.footer_gray));
        if (pInsuranceBoostPoint != 0)
            findTextView(R.id.me_first_points_text).setText(getString(R.string.plus) + pInsuranceBoostPoint);
        else findTextView(R.id.me_first_points_text).setText("-");
        findTextView(R.id.me_first_points_text).setTextSize(TypedValue.COMPLEX_UNIT_SP,25);
    }

    /**
     * Builds the full stats section from mStats: distance, speeds, duration, seven category rows,
     * sums, insurance boost, total points, safety index, and then the start and end times and
     * addresses.
     */
    private void showStats() {
        if (mStats != null) {
            if (mStats != null) {
                findViewById(R.id.trip_details_layout).setVisibility(View.VISIBLE);

                // "%.1f" uses the default locale, so the decimal separator may be a comma; 12.345
                // becomes "12.3" or "12,3".
                String distance = String.format("%.1f", mStats.getTrack_distance());
                findTextView(R.id.trip_details_distance).setText(distance + " " + getString(R.string.km));
                // Multiplying by 3600/1000 converts metres per second to km/h, e.g. 10 m/s becomes
                // 36.0 km/h after rounding to one decimal place.
                findTextView(R.id.trip_details_max_speed).setText(Utils.round(mStats.getTop_speed() * 3600.0 / 1000.0, 1) + " " + getString(R.string.kmh));
                findTextView(R.id.trip_details_speed).setText(Utils.round(mStats.getAverage_speed() * 3600.0 / 1000.0, 1) + " " + getString(R.string.kmh));
                // The duration is scaled by 1000 before formatting, e.g. 90 becomes 90000.
                findTextView(R.id.trip_details_clock).setText(TimeUtils.converter(mStats.getDuration() * 1000));

                // Each call inflates a new row and appends it to trip_details_points_layout, so
                // the rows appear in this call order.
                showPoints(getString(R.string.speed), mStats.getSpeed(), mStats.getMax_speed());
                showPoints(getString(R.string.accelerating), mStats.getAcceleration(), mStats.getMax_acceleration());
                showPoints(getString(R.string.breaking), mStats.getBreaking(), mStats.getMax_breaking());
                showPoints(getString(R.string.distance), mStats.getDistance(), mStats.getMax_distance());
                showPoints(getString(R.string.road_type), mStats.getRoad(), mStats.getMax_road());
                showPoints(getString(R.string.weather), mStats.getWeather(), mStats.getMax_weather());
                showPoints(getString(R.string.day_night), mStats.getDay_night(), mStats.getMax_day_night());

                // Sum of the earned points across the seven categories; haytararSum below adds the
                // matching maximums in the same order.
                int hamarichSum = mStats.getSpeed() + mStats.getAcceleration() + mStats.getBreaking() + mStats.getDistance() + mStats.getRoad() + mStats.getWeather() + mStats.getDay_night();
                findTextView(R.id.trip_details_hamarich_text).setText(String.valueOf(hamarichSum));

                int haytararSum = mStats.getMax_speed() + mStats.getMax_acceleration() + mStats.getMax_breaking() + mStats.getMax_distance() + mStats.getMax_road() + mStats.getMax_weather() + mStats.getMax_day_night();
                findTextView(R.id.trip_details_haytarar_text).setText(String.valueOf(haytararSum));

                findTextView(R.id.trip_details_info_insurance).setText("+" + String.format("%.0f", mStats.getInsurance_boost()));
                findTextView(R.id.trip_details_info_total_point).setText(String.format("%.0f", mStats.getTotal_earned_points()));

                // safety_factor is scaled to a percentage, e.g. 0.63 gives 63.0, which displays as
                // "63" plus the percent string and selects the third image.
                double securityIndex = mStats.getSafety_factor() * 100.0;
                findTextView(R.id.trip_details_security_index_value_text_view).setText(String.format("%.0f", securityIndex) + getString(R.string.percent));
                setupSecurityIndex(findImageView(R.id.trip_details_security_index_image_view), securityIndex);

                getAddress(mStats);
            } else {
                MBAlertDialogManager.showWarningDialog(this, getString(R.string.no_trip_details_available), new IMBOkListener() {
                    @Override
                    public void onOk() {
                        finishActivity();
                    }
                });
            }
        }

    }

    /**
     * Maps a 0–100 percentage to one of four images in quarter-wide bands: [0,25), [25,50),
     * [50,75) and [75,100]. A value below 0 or above 100 matches no band and leaves the image
     * unchanged.
     */
    private void setupSecurityIndex(ImageView pImageView, double pSecurityIndex) {
        if (pSecurityIndex >= 0 && pSecurityIndex < 25) {
            pImageView.setImageResource(R.drawable.security_index_1);
        }
        else if (pSecurityIndex >= 25 && pSecurityIndex < 50) {
            pImageView.setImageResource(R.drawable.security_index_2);
        }
        else if (pSecurityIndex >= 50 && pSecurityIndex < 75) {
            pImageView.setImageResource(R.drawable.security_index_3);
        }
        else if (pSecurityIndex >= 75 && pSecurityIndex <= 100) {
            pImageView.setImageResource(R.drawable.security_index_4);
        }
    }

    /**
     * Computes earned as a percentage of the maximum, e.g. 7 of 20 gives 35%. The percentage is 0
     * when the maximum is 0, which avoids dividing by zero. Inflates a row showing the category
     * name, percentage, earned and maximum points, then appends it to the points list.
     */
    private void showPoints(String pText, int pPoint, int pMaxPoint) {
        float pointPercent = 0;
        if (pMaxPoint != 0) {
            pointPercent = (float) pPoint / pMaxPoint * 100;
        }

        View pointView = View.inflate(this, R.layout.trip_details_point, null);
        LinearLayout linearLayout = (LinearLayout) pointView.findViewById(R.id.trip_details_point_layout);
        // The float percentage is truncated to int before drawing, so 39.9% draws as 39.
        drawLines(linearLayout, (int) pointPercent);

        ((TextView) pointView.findViewById(R.id.trip_details_point_text)).setText(pText);
        ((TextView) pointView.findViewById(R.id.trip_details_point_number)).setText(String.format("%.0f", pointPercent) + "%");
        ((TextView) pointView.findViewById(R.id.point_hamarich_text)).setText("+"+pPoint);
        ((TextView) pointView.findViewById(R.id.point_haytarar)).setText(String.valueOf(pMaxPoint));

        setFont(pointView.findViewById(R.id.trip_details_point_text), "Montserrat-Bold");
        setFont(pointView.findViewById(R.id.trip_details_point_number), "Montserrat-Bold");
        setFont(pointView.findViewById(R.id.point_hamarich_text), "Montserrat-ExtraBold");
        setFont(pointView.findViewById(R.id.point_haytarar), "Montserrat-Regular");

        findLinearLayout(R.id.trip_details_points_layout).addView(pointView);
    }

    /**
     * Draws a ten-segment bar: pPoint/10 black segments followed by white ones up to ten. For
     * example, 35 gives 3 black and 7 white segments. A value of 100 or more gives only black
     * segments, e.g. 120 gives 12 black and no white.
     */
    private void drawLines(LinearLayout pLinearLayout, int pPoint) {
        // One LayoutParams object is shared by every segment, so the 80 by 8 pixel size set
        // through getLayoutParams applies to all of them. Only the left margin separates the
        // segments.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(getResources().getDimensionPixelSize(R.dimen.activity_extra_small_margin), 0, 0, 0);


         if (pPoint != 0) {
            pPoint = pPoint / 10;
        }

        for (int i = 0; i < pPoint; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.point_black_line);
            imageView.setLayoutParams(lp);
            imageView.getLayoutParams().height = 80;
            imageView.getLayoutParams().width = 8;
            pLinearLayout.addView(imageView);
        }
        for (int i = pPoint; i < 10; i++){
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.point_white_line);
            imageView.setLayoutParams(lp);
            imageView.getLayoutParams().height = 80;
            imageView.getLayoutParams().width = 8;
            pLinearLayout.addView(imageView);
        }
    }

    /**
     * Fills the start and end time labels, then reverse-geocodes the start and end coordinates
     * into the two address labels. Each lookup asks for at most one result and uses the device's
     * default locale.
     */
    private void getAddress(Stats pStats) {

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        Geocoder geocoder2 = new Geocoder(this, Locale.getDefault());

        // Reformats the timestamps to drop the seconds, e.g. a time of 14:05:33 becomes 14:05; the
        // pattern is parsed with Locale.ENGLISH.
        String startDate = MGDateManager.convertDaterFormatTo(pStats.getStarted_at(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", Locale.ENGLISH);
        String endDate = MGDateManager.convertDaterFormatTo(pStats.getFinished_at(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", Locale.ENGLISH);

        ((TextView) findViewById(R.id.trip_details_start)).setText(getString(R.string.start) + ": " + startDate);
        ((TextView) findViewById(R.id.trip_details_end)).setText(getString(R.string.end) + ": " + endDate);


        List<Address> addresses;
        try {

            // If the lookup throws an IOException or returns no results, the start label keeps
            // whatever text the layout gave it, and the end lookup below still runs.
            addresses = geocoder.getFromLocation(pStats.getStart_lat(), pStats.getStart_lon(), 1);

            if (addresses != null && addresses.size() > 0){

                // The text is built as the address line and postal code, then a line break, then
                // the locality and country. Each present part is followed by ", " and null parts
                // are skipped; the result passes through MGUtils.cutLastString before display.
                StringBuilder stringBuilder = new StringBuilder();
                String address = addresses.get(0).getAddressLine(0);
                if (address != null) {
                    stringBuilder.append(address).append(", ");
                }
                String postalcode = addresses.get(0).getPostalCode();
                if (postalcode != null) {
                    stringBuilder.append(postalcode).append(", ");
                }
                stringBuilder.append("\n");
                String city = addresses.get(0).getLocality();
                if (city != null) {
                    stringBuilder.append(city).append(", ");
                }
                String country = addresses.get(0).getCountryName();
                if (country != null) {
                    stringBuilder.append(country).append(", ");
                }

                findTextView(R.id.trip_details_start_text).setText(MGUtils.cutLastString(stringBuilder));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


        try {

            // Same steps as the start lookup, applied to the stop coordinates, with the result
            // written to the end label.
            addresses = geocoder2.getFromLocation(pStats.getStop_lat(), pStats.getStop_lon(), 1);

            if (addresses != null && addresses.size() > 0){

                StringBuilder stringBuilder = new StringBuilder();
                String address = addresses.get(0).getAddressLine(0);
                if (address != null) {
                    stringBuilder.append(address).append(", ");
                }
                String postalcode = addresses.get(0).getPostalCode();
                if (postalcode != null) {
                    stringBuilder.append(postalcode).append(", ");
                }
                stringBuilder.append("\n");
                String city = addresses.get(0).getLocality();
                if (city != null) {
                    stringBuilder.append(city).append(", ");
                }
                String country = addresses.get(0).getCountryName();
                if (country != null) {
                    stringBuilder.append(country).append(", ");
                }

                findTextView(R.id.trip_details_end_text).setText(MGUtils.cutLastString(stringBuilder));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                // Opens the map for the current track ID, falling back to the last track ID when
                // the current one is null or empty, regardless of case.
                case R.id.trip_details_show_on_route_button:
                    Intent intent = new Intent(TripDetailsActivity.this, MapsActivity.class);
                    String trackUid = TrackManager.getInstance().getTrackID();
                    if (trackUid == null || trackUid.equalsIgnoreCase("")) trackUid = TrackManager.getInstance().getLastTrackID();
                    intent.putExtra("track_uid", trackUid);
                    startNewActivity(intent);
                    break;

                // Both info taps open the status screen with a title and description string; the
                // two boolean flags are passed as false.
                case R.id.trip_info1:
                    openStatusActivity(getString(R.string.status_title_security_index), getString(R.string.status_desc_security_index), false, false);
                    break;

                case R.id.trip_info2:
                    openStatusActivity(getString(R.string.status_title_insurance_bonus), getString(R.string.status_desc_insurance_program),false, false);
                    break;

                // Starting a track requires connectivity; without it the no-internet dialog is
                // shown with a null listener and nothing else happens.
                case R.id.footer_start:
                    if (MGConnectionDetector.isConnectingToInternet(TripDetailsActivity.this)) {
                        startTrackView();
                    } else {
                        MBAlertDialogManager._showNoInternetDialog(TripDetailsActivity.this, null);
                    }
                    break;

                // Rewards, leaders and profile each start the target screen and then finish this
                // one, so back navigation does not return here; offline, the dialog is shown and
                // this screen stays.
                case R.id.footer_rewards:
                    if (MGConnectionDetector.isConnectingToInternet(TripDetailsActivity.this)) {
                        startNewActivity(new Intent(TripDetailsActivity.this, RewardsListActivity.class));
                        finish();
                    } else {
                        MBAlertDialogManager._showNoInternetDialog(TripDetailsActivity.this, null);
                    }
                    break;

                case R.id.footer_leaders:
                    if (MGConnectionDetector.isConnectingToInternet(TripDetailsActivity.this)) {
                        startNewActivity(new Intent(TripDetailsActivity.this, LeadersBoardActivity.class));
                        finish();
                    } else {
                        MBAlertDialogManager._showNoInternetDialog(TripDetailsActivity.this, null);
                    }
                    break;
                case R.id.footer_profile:
                    if (MGConnectionDetector.isConnectingToInternet(TripDetailsActivity.this)) {
                        startNewActivity(new Intent(TripDetailsActivity.this, MeActivity.class));
                        finish();
                    } else {
                        MBAlertDialogManager._showNoInternetDialog(TripDetailsActivity.this, null);
                    }

                    break;
                case R.id.header_back: finishActivity();
                    break;
            }
        }
    };

    /**
     * Reduced layout for short trips: shows the no-trip panel and hides the main points block, the
     * per-category rows, the overall sums, the evaluation section and the calculation heading. The
     * distance, times and addresses filled earlier stay visible unless they sit inside one of the
     * hidden layouts.
     */
    private void showHalfDetails() {
        findViewById(R.id.trip_details_no_trip_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.main_point_layout).setVisibility(View.GONE);
        findViewById(R.id.trip_details_points_layout).setVisibility(View.GONE);
        findViewById(R.id.trip_details_overall_sum_layout).setVisibility(View.GONE);
        findViewById(R.id.trip_details_evaluation_layout).setVisibility(View.GONE);
        findViewById(R.id.trip_details_point_calculation).setVisibility(View.GONE);
        findViewById(R.id.trip_details_evaluation).setVisibility(View.GONE);
    }
}
