/*
 * Shows a screen for reporting an incident: a category spinner filled from a server fetch, a
 * comment box, and a map that the user pans to mark the spot. The starting location is picked in
 * onCreateView from mCustomLocation, then MainActivity.mUserLocation, then a GPSTracker reading.
 * The map arrives asynchronously through onMapReady, and setupMap makes one camera move, either to
 * the NE/SW bounds or to that location. Submit checks the category first and then the comment, and
 * sends only when a connection is available; on success the comment box is cleared.
 */
package au.com.ci.zerorisk.tracker.fragment;

import android.app.AlertDialog;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.activity.MainActivity;
import au.com.ci.zerorisk.tracker.remoting.reportit.CategoriesFetcher;
import au.com.ci.zerorisk.tracker.remoting.reportit.ReportIncident;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;
import au.com.ci.zerorisk.tracker.utils.GPSTracker;
import au.com.ci.zerorisk.tracker.utils.Utils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;

public class ReportItFragment extends Fragment {

    private MapView mMapView = null;
    private Spinner mSpinner = null;
    private EditText mContent = null;
    private Button mSubmit = null;
    private Location mLocation = null;
    /**
     * Public and static, so it is set from outside this fragment. It is read only in onCreateView,
     * so changing it later does not move a map that is already shown. When Utils.isLocationNull
     * rejects it, MainActivity.mUserLocation is used instead.
     */
    public static Location mCustomLocation = null;
    private GoogleMap mGoogleMap = null;
    private AlertDialog mDialog = null;
    private GPSTracker gps;

    /**
     * SW and NE hold their coordinates as strings under the keys "lat" and "lng". setupMap uses
     * them only when both maps are non-null and non-empty, and it parses them with
     * Double.parseDouble, which throws on a missing key or a non-numeric value.
     */
    public static HashMap<String, String> SW = null;
    public static HashMap<String, String> NE = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_it, container, false);

        mContent = (EditText) view.findViewById(R.id.editText_reportit);
        mSpinner = (Spinner) view.findViewById(R.id.reportit_spinner);
        // mCustomLocation wins whenever Utils.isLocationNull accepts it; otherwise the activity's
        // user location is used, which may itself be unusable and is then handled by the GPS
        // fallback below.
        mLocation = Utils.isLocationNull(mCustomLocation) ? MainActivity.mUserLocation : mCustomLocation;

        if (Utils.isConnectionAvailable(getActivity())) {
            // Categories are requested only when a connection exists. Without one, or on a failed
            // result, the spinner stays empty, and every submit then stops at the missing-category
            // dialog.
            CategoriesFetcher categoriesFetcher = new CategoriesFetcher(getActivity(), new CategoriesFetcher.ResponseHandler() {

                @Override
                public void response(GenericResponse result) {
                    // The callback can arrive after the fragment has been detached; with no
                    // activity there is no context for the adapter, so the result is dropped.
                    if (getActivity() == null) return;
                    if (result != null) {
                        if (result.isSuccess()) {
                            ArrayList<String> categories = Utils.parseAlertCategoryJson(result.getResponse());
                            String[] mCategories = categories.toArray(new String[categories.size()]);
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                                    R.layout.spinner_item, mCategories);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            mSpinner.setAdapter(adapter);
                        }
                    }
                }

            });
            categoriesFetcher.execute();
        }

        mMapView = (MapView) view.findViewById(R.id.mapView);
        // A MapView must get its host's lifecycle calls forwarded to it. Here onCreate gets the
        // saved state and onResume follows at once so that the map starts drawing.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();
        try {
            // A failed initialization is only printed, and the setup carries on.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This runs only when neither stored location was usable. If GPS can give a fix, the fix
        // is written into mLocation, creating it first when it is null. Otherwise the settings
        // alert is shown and mLocation is left as it was.
        if (Utils.isLocationNull(mLocation)) {
            gps = new GPSTracker(getActivity());
            if (gps.canGetLocation()) {
                if (mLocation == null) {
                    mLocation = new Location("");
                }
                mLocation.setLatitude(gps.getLatitude());
                mLocation.setLongitude(gps.getLongitude());
            } else {
                gps.showSettingsAlert();
            }
        }

        // mGoogleMap is non-null only after this callback, and setupMap reads it directly, so
        // setupMap is called from here alone.
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;
                setupMap();
            }
        });

        mSubmit = (Button) view.findViewById(R.id.submit_reportit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The checks run in order and each tap shows at most one dialog. Only a
                // zero-length comment is rejected, so a comment made only of spaces is sent.
                if (null == mSpinner.getSelectedItem()) {
                    mDialog = new AlertDialog.Builder(getActivity())
                            .setTitle(getActivity().getString(R.string.missing_category))
                            .setMessage(getActivity().getString(R.string.insert_category))
                            .setPositiveButton(android.R.string.ok, null)
                            .create();
                    mDialog.show();
                } else if (mContent.getText().toString().isEmpty()) {
                    mDialog = new AlertDialog.Builder(getActivity())
                            .setTitle(getActivity().getString(R.string.missing_comment))
                            .setMessage(getActivity().getString(R.string.insert_comment))
                            .setPositiveButton(android.R.string.ok, null)
                            .create();
                    mDialog.show();
                } else {
                    // With no connection the tap does nothing, and no dialog is shown.
                    if (Utils.isConnectionAvailable(getActivity())) {
                        // The report uses the map's camera target, not mLocation, so the spot the
                        // user panned to is what gets sent. mGoogleMap is set only in onMapReady;
                        // before that the report goes at mLocation, where the map will open.
                        ReportIncident reportIncident = new ReportIncident(getActivity(), mGoogleMap != null ? mGoogleMap.getCameraPosition().target : new LatLng(mLocation.getLatitude(), mLocation.getLongitude()), mContent.getText().toString(), mSpinner.getSelectedItem().toString(), new ReportIncident.ResponseHandler() {

                            @Override
                            public void response(GenericResponse result) {
                                if (getActivity() == null) return;
                                if (result != null) {
                                    if (result.isSuccess()) {
                                        mDialog = new AlertDialog.Builder(getActivity())
                                                .setTitle(getActivity().getString(R.string.report_sent_title))
                                                .setMessage(getActivity().getString(R.string.report_sent))
                                                .setPositiveButton(android.R.string.ok, null)
                                                .create();
                                        mDialog.show();
                                        // Only a successful result clears the text; on failure the
                                        // comment stays so that it can be sent again.
                                        mContent.setText("");
                                    }
                                }
                            }
                        });
                        reportIncident.execute();
                    }
                }
            }
        });

        return view;
    }

    /**
     * Turns off the my-location layer and installs a camera listener that runs only once. On the
     * first camera change it moves the camera, either to fit the box from SW to NE inside the
     * MapView's current width and height with 30 pixels of padding, or to mLocation at zoom 12.
     * For example, SW lat "-34.0", lng "151.1" and NE lat "-33.8", lng "151.3" frame that box.
     */
    private void setupMap() {
        mGoogleMap.setMyLocationEnabled(false);
        mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (NE != null && NE.size() > 0 && SW != null && SW.size() > 0) {
                    LatLng ne = new LatLng(Double.parseDouble(NE.get("lat")), Double.parseDouble(NE.get("lng")));
                    LatLng sw = new LatLng(Double.parseDouble(SW.get("lat")), Double.parseDouble(SW.get("lng")));

                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(sw, ne), mMapView.getWidth(), mMapView.getHeight(), 30));
                } else {
                    // Reassigning the parameter only builds a local position; it does not change
                    // the map until moveCamera.
                    cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(mLocation.getLatitude(), mLocation.getLongitude())) // the center Alert_Postion
                            .zoom(12)
                            .build();

                    mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
                // Removing the listener makes the move happen once. Later camera changes, such as
                // the user panning to a spot to report, are not snapped back.
                mGoogleMap.setOnCameraChangeListener(null);
            }
        });
    }
}
