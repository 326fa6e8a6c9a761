/*
 * Shows one recorded track as a route on a Google map, with footer buttons that lead to other
 * screens. onCreate asks for the map asynchronously. Once onMapReady delivers it, the track uid
 * from the intent extras is used to fetch an encoded polyline from the server. The polyline is
 * decoded, drawn, marked at both ends and framed by the camera. The map field is assigned only in
 * onMapReady, so the whole download-and-draw chain starts from that callback and never before it.
 * Footer buttons check connectivity first and show a no-internet dialog when offline.
 */
package de.belmevan.milebox.milebox2.activites;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.Utils.Utils;
import de.belmevan.milebox.milebox2.api_client.MBNetworking;
import de.belmevan.milebox.milebox2.dialogs.MBAlertDialogManager;
import de.belmevan.milebox.milebox2.listeners.IMBListener;
import de.belmevan.milebox.milebox2.mgframework.detector.MGConnectionDetector;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MapsActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Set only in onMapReady; decodePath, addMarkersToMap and calculateBoundingBox all draw on it,
     * so they are reached only through the request that onMapReady starts.
     */
    private GoogleMap mMap;
    /**
     * Taken from the "track_uid" intent extra in onMapReady; it stays null when the intent carries
     * no extras at all.
     */
    private String mTrackUID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        init();
    }

    private void init() {
        // The fragment is declared in the layout; getMapAsync later calls onMapReady on this
        // activity, and that call is what starts loading the track.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        ((ImageView)findViewById(R.id.footer_road_image)).setImageResource(R.drawable.road_icon_select);
        setListeners();
    }

    private void setListeners() {
        findViewById(R.id.map_close).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_road).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_start).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_rewards).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_leaders).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_profile).setOnClickListener(mOnClickListener);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.map_close:
                    // Close only finishes this activity, returning to whatever is below it on the
                    // back stack.
                    finish();
                    break;
                case R.id.footer_start:
                    if (MGConnectionDetector.isConnectingToInternet(MapsActivity.this))
                        startTrackView();
                    else
                        MBAlertDialogManager._showNoInternetDialog(MapsActivity.this, null);
                    break;
                case R.id.footer_rewards:
                    if (MGConnectionDetector.isConnectingToInternet(MapsActivity.this)) {
                        // Rewards, leaders and profile start the next screen and then finish this
                        // one; the start button launches tracking but keeps the map open.
                        startNewActivity(new Intent(MapsActivity.this, RewardsListActivity.class));
                        finish();
                    } else
                        MBAlertDialogManager._showNoInternetDialog(MapsActivity.this, null);
                    break;
                case R.id.footer_leaders:
                    if (MGConnectionDetector.isConnectingToInternet(MapsActivity.this)) {
                        startNewActivity(new Intent(MapsActivity.this, LeadersBoardActivity.class));
                        finish();
                    } else
                        MBAlertDialogManager._showNoInternetDialog(MapsActivity.this, null);
                    break;
                case R.id.footer_profile:
                    if (MGConnectionDetector.isConnectingToInternet(MapsActivity.this)) {
                        startNewActivity(new Intent(MapsActivity.this, MeActivity.class));
                        finish();
                    } else
                        MBAlertDialogManager._showNoInternetDialog(MapsActivity.this, null);
                    break;
            }
        }
    };

    /**
     * Builds the path from the uid (for uid "abc" it is "point/abc/polyline") and passes it
     * through Utils.getRequestUrl. On success the encoded path goes to decodePath; on failure a
     * no_points toast is shown. When offline, no request is sent and only the no-internet dialog
     * appears.
     */
    private void getData() {
        if (MGConnectionDetector.isConnectingToInternet(this)) {
            HashMap<String, String> params = new HashMap<>();
            MBNetworking.makeGetRequest(Utils.getRequestUrl(String.format("point/%s/polyline", mTrackUID)), params, true, new IMBListener() {
                @Override
                public void onComplete(int statusCode, JSONObject response) {
                    try {
                        // The encoded route sits at data.track_path; a missing object or key
                        // throws JSONException, which is printed, and nothing is drawn.
                        String path = response.getJSONObject("data").getString("track_path");
                        decodePath(path);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, JSONObject errorMessage) {
                    Toast.makeText(MapsActivity.this, getString(R.string.no_points), Toast.LENGTH_SHORT).show();
                }
            });
        } else
            MBAlertDialogManager._showNoInternetDialog(this, null);
    }

    private void decodePath(String path) {
        // Decodes the standard encoded polyline format; an empty string yields an empty list,
        // for which there is no route to draw.
        List<LatLng> decodedPath = PolyUtil.decode(path);
        if (decodedPath.isEmpty()) {
            Toast.makeText(MapsActivity.this, getString(R.string.no_points), Toast.LENGTH_SHORT).show();
            return;
        }
        PolylineOptions polylineOptions = new PolylineOptions();
        // Draws the route as a 20-pixel-wide line in the speedometer_green color, then places the
        // end markers and moves the camera.
        polylineOptions.width(20);
        polylineOptions.color(getResources().getColor(R.color.speedometer_green));
        mMap.addPolyline(polylineOptions.addAll(decodedPath));
        addMarkersToMap(decodedPath);
    }

    private void addMarkersToMap(List<LatLng> decodedPath) {
        // The first decoded point gets the driving_end icon and the last gets pin_map. decodePath
        // has already returned on an empty list, so index 0 exists; for a single-point path both
        // markers land on the same spot.
        mMap.addMarker(new MarkerOptions()
                .position(new LatLng(decodedPath.get(0).latitude, decodedPath.get(0).longitude)).icon(BitmapDescriptorFactory.fromResource(R.drawable.driving_end)));
        mMap.addMarker(new MarkerOptions()
                .position(new LatLng(decodedPath.get(decodedPath.size() - 1).latitude, decodedPath.get(decodedPath.size() - 1).longitude))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_map)));
        calculateBoundingBox(decodedPath);
    }

    private void calculateBoundingBox(List<LatLng> decodedPath) {
        // Every decoded point is included, so the bounds are the smallest box holding the whole
        // route; the camera then animates to fit it with 100 pixels of padding.
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        for (LatLng m : decodedPath) {
            b.include(m);
        }
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(b.build(), 100);
        mMap.animateCamera(cu);
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Reads the track uid from the intent extras and loads the track's polyline.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map must be stored before getData runs, because the response handler draws on it.
        this.mMap = googleMap;
        Bundle b = getIntent().getExtras();
        if (b != null)
            mTrackUID = b.getString("track_uid");
        getData();
    }
}
