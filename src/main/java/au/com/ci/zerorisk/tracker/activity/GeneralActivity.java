/*
 * Shows a title and HTML content passed as Intent extras, with links made clickable. When both the
 * latitude and longitude extras are non-zero, it also shows a map with a red marker at that point.
 * The MapView gets onCreate and onResume here and onDestroy in onDestroy. The map itself arrives
 * later through getMapAsync, which hands it to setupMap.
 */
package au.com.ci.zerorisk.tracker.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.ci.zerorisk.tracker.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class GeneralActivity extends Activity {

    private TextView mTitle;
    private TextView mContent;

    private MapView mMapView;
    private GoogleMap mGoogleMap;
    private RelativeLayout mMapContainer;
    private double mLatitude;
    private double mLongitude;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general);
        // getExtras must not be null. The title is final so the map callback can pass it to
        // setupMap.
        final String title = super.getIntent().getExtras().getString("title");
        String content = super.getIntent().getExtras().getString("content");
        // getDouble returns 0.0 for a missing key, so absent coordinates skip the map.
        mLatitude = super.getIntent().getExtras().getDouble("latitude");
        mLongitude = super.getIntent().getExtras().getDouble("longitude");

        // Both values must be non-zero. A point on the equator or the prime meridian, such as
        // latitude 0.0 with longitude 151.2, counts as no location and the map stays hidden.
        if(0.0 != mLatitude && 0.0 != mLongitude) {
            mMapContainer = (RelativeLayout) findViewById(R.id.map_container);
            mMapContainer.setVisibility(View.VISIBLE);
            mMapView = (MapView) findViewById(R.id.mapView);
            mMapView.onCreate(savedInstanceState);

            // The map view is resumed straight after its onCreate, inside the activity's own
            // onCreate.
            mMapView.onResume();

            try {
                // A failure is only printed, and getMapAsync below still runs.
                MapsInitializer.initialize(this.getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            mMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap mMap) {
                    mGoogleMap = mMap;
                    setupMap(title);
                }
            });
        }

        mTitle = (TextView) findViewById(R.id.general_title);
        mContent = (TextView) findViewById(R.id.general_content);
        mTitle.setText(title);
        mContent.setText(Html.fromHtml(content));
        // Linkify.ALL makes web addresses, email addresses, phone numbers and map addresses in the
        // rendered text clickable.
        Linkify.addLinks(mContent, Linkify.ALL);
    }

    private void setupMap(String title){
        // The my-location layer stays off, so the given point is the only marker shown.
        mGoogleMap.setMyLocationEnabled(false);
        mGoogleMap.addMarker(new MarkerOptions()
                .position(new LatLng(mLatitude, mLongitude))
                .title(title)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));

        // The camera is centred on the marker at zoom level 14.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(mLatitude, mLongitude)).zoom(14).build();

        mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mMapView is set only when the coordinates were non-zero. This check keeps onDestroy from
        // failing when the map was skipped.
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
