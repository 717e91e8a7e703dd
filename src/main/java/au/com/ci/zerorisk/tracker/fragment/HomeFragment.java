/*
 * Runs the home map screen: a map with the user's pin, nearby alerts, hospitals, hotels or
 * airports chosen by tab, a sliding panel that shows a list, alert details or SOS contacts, and a
 * place search box. Tab changes, camera moves, the location-initialised broadcast and a picked
 * search place all lead to nearbyFetcher. Its response handlers store the parsed list, fill the
 * panel list and call moveCamera, which redraws the pins through updateMapAndAlertList. Place
 * search runs as two AsyncTask stages, DownloadTask then ParserTask, first for suggestions and
 * then for the picked place's position and bounds. Those values are handed on through static
 * fields such as mCustomLocation, NE, SW and customSearch. Pin icons are rendered from one
 * inflated template view into an LruCache keyed by label, and a self-reposting Runnable swaps
 * cached icons on the pins of alerts up to a day old.
 */
package au.com.ci.zerorisk.tracker.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.collection.LruCache;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.activity.AlertDetailActivity;
import au.com.ci.zerorisk.tracker.activity.MainActivity;
import au.com.ci.zerorisk.tracker.activity.SOSEmergencyListActivity;
import au.com.ci.zerorisk.tracker.adapter.AirportAdapter;
import au.com.ci.zerorisk.tracker.adapter.AlertAdapter;
import au.com.ci.zerorisk.tracker.adapter.ArrayRecyclerAdapter;
import au.com.ci.zerorisk.tracker.adapter.HospitalAdapter;
import au.com.ci.zerorisk.tracker.adapter.HotelAdapter;
import au.com.ci.zerorisk.tracker.controller.ApplicationController;
import au.com.ci.zerorisk.tracker.model.Airport;
import au.com.ci.zerorisk.tracker.model.Alert;
import au.com.ci.zerorisk.tracker.model.Datum;
import au.com.ci.zerorisk.tracker.model.Hospital;
import au.com.ci.zerorisk.tracker.model.Hotel;
import au.com.ci.zerorisk.tracker.model.SOSContacts;
import au.com.ci.zerorisk.tracker.model.Type;
import au.com.ci.zerorisk.tracker.remoting.home.CheckInRequest;
import au.com.ci.zerorisk.tracker.remoting.home.EmergencyAssistanceRequest;
import au.com.ci.zerorisk.tracker.remoting.home.NearbyAirportsFetcher;
import au.com.ci.zerorisk.tracker.remoting.home.NearbyAlertsFetcher;
import au.com.ci.zerorisk.tracker.remoting.home.NearbyHospitalsFetcher;
import au.com.ci.zerorisk.tracker.remoting.home.NearbyHotelsFetcher;
import au.com.ci.zerorisk.tracker.remoting.reportit.ReportIncident;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;
import au.com.ci.zerorisk.tracker.remoting.sos.SOSContactsFetcher;
import au.com.ci.zerorisk.tracker.remoting.utils.RemotingServer;
import au.com.ci.zerorisk.tracker.utils.BaseItemAnimator;
import au.com.ci.zerorisk.tracker.utils.Constants;
import au.com.ci.zerorisk.tracker.utils.GPSTracker;
import au.com.ci.zerorisk.tracker.utils.Utils;
import au.com.ci.zerorisk.tracker.utils.map.PlaceDetailsJSONParser;
import au.com.ci.zerorisk.tracker.utils.map.PlaceJSONParser;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.tabs.TabLayout;
import com.google.maps.android.data.geojson.GeoJsonLayer;
import com.mypopsy.drawable.SearchArrowDrawable;
import com.mypopsy.drawable.ToggleDrawable;
import com.mypopsy.drawable.model.CrossModel;
import com.mypopsy.drawable.util.Bezier;
import com.mypopsy.widget.FloatingSearchView;
import com.mypopsy.widget.internal.ViewUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONObject;
import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * Fragment whose onCreateView wires every view listener, the map callback and the broadcast
 * receiver; mGoogleMap only exists after onMapReady, so the methods that draw pins or move the
 * camera depend on that callback having run.
 */
public class HomeFragment extends Fragment {

	/**
	 * Root view from onCreateView; setupSlidePanelViews looks up the panel bodies through it, so
	 * it must be set before that call.
	 */
	private View mHomeView;
	private MapView mMapView;

	/**
	 * Static point that the camera listener measures drift from; it starts as userLocation and
	 * moves to the camera centre whenever a refetch fires.
	 */
	public static Location lastLocation;
	/**
	 * Copied from MainActivity when the fragment is constructed, so it can be null; the camera
	 * listener and requestCheckIn refill it from MainActivity.mUserLocation only while it is null.
	 */
	private Location userLocation = MainActivity.mUserLocation;
	private GoogleMap mGoogleMap;
	private SlidingUpPanelLayout mSlidingPanel;

	private Button mRequestSOSButton, mRequestCheckInButton, mSlideAlertClose,
			mSlideAlertGoTo, mPoliceDetailsButton, mEmbassyDetailsButton,
			mFireMedDetailsButton, mReportIncidentButton;

	private ViewPager mPagerSOS;
	private RelativeLayout mSlideDefaultView, mSlideAlertLayout, mSlideSOSView;
	private TextView mSlideTextLocation, mSlideContentText, mSlideAlertTitle,
			mSlideDistanceLocation, mSlideAlertDate;

	private GPSTracker gps;
	private Marker currentUserMarker;

	/**
	 * Marker-to-Alert entries written for alert and SOS pins; markerInfoMap holds the same entries
	 * plus hospital, hotel, airport and user pins.
	 */
	private HashMap<Marker, Alert> markerAlertInfoMap = new HashMap<Marker, Alert>();

	/**
	 * Request code passed to requestPermissions when fine location is not yet granted at view
	 * creation.
	 */
	public final static int MY_PERMISSION_ACCESS_LOCATION = 20;
	public final static int MY_PERMISSION_CALL_PHONE = 30;
	private ListView mAlertListView;
	private TextView mNoAlertsTextView;

	/**
	 * Latest suggestion and place-detail tasks; each new search or pick replaces the reference
	 * with a new task.
	 */
	DownloadTask placesDownloadTask;
	DownloadTask placeDetailsDownloadTask;
	ParserTask placesParserTask;
	ParserTask placeDetailsParserTask;

	/**
	 * Task type selectors shared by DownloadTask and ParserTask: PLACES for autocomplete
	 * suggestions, PLACES_DETAILS for a picked place.
	 */
	final int PLACES = 0;
	final int PLACES_DETAILS = 1;

	/**
	 * Viewport corners of a picked place, each holding "lat" and "lng" as strings; ParserTask sets
	 * them and moveCamera reads them while customSearch is true.
	 */
	public static HashMap<String, String> NE;
	public static HashMap<String, String> SW;

	/**
	 * Host activity saved in onAttach; the alerts fetch for tab 0 in nearbyFetcher passes this
	 * instead of getActivity().
	 */
	private static Activity mActivity;
	private AutoCompleteTextView atvPlaces;
	private SearchAdapter mAdapter;

	private FloatingSearchView mSearchView;

	/**
	 * Search centre, set from a picked place or, by initializePosition when null, from
	 * MainActivity.mUserLocation; tab changes fetch around it whenever it is set.
	 */
	public static Location mCustomLocation;
	/**
	 * One-shot flag: ParserTask raises it together with NE and SW, and moveCamera clears it after
	 * fitting the camera to those bounds.
	 */
	public static boolean customSearch = false;

	/**
	 * Zoom of the last camera position that caused a refetch; the camera listener compares against
	 * it to set isZooming.
	 */
	private float previousZoomLevel = 14;

	private boolean isZooming = false;
	/**
	 * True until moveCamera handles its first non-search call; that call animates to the location
	 * before any pins are drawn.
	 */
	private boolean firstLoad = true;
	/**
	 * Set by the camera listener from the distance to the user; while false, LOCATION_UPDATED
	 * broadcasts leave the camera where the user moved it.
	 */
	private boolean followUser = true;
	private Circle circle;
	/**
	 * The three panel bodies; setVisibleSlidePanel hides all of them before showing one.
	 */
	private List<ViewGroup> slideViews = new ArrayList<ViewGroup>();
	private ListView mSlideSOSListView;
	private Type mEmbassies;
	private SOSContacts mSOSContacts;
	private LocationManager mlocManager;
	GeoJsonLayer cachedLayer;

	/**
	 * Pins and circles from the last updateMapAndAlertList call; the next call removes these
	 * before adding new ones, so the lists hold only the latest drawing.
	 */
	private List<Marker> currentMarkers = new ArrayList<Marker>();
	/**
	 * Pins of alerts at most one day old; AnimateMarker walks this list on every tick and swaps
	 * their icons.
	 */
	private List<Marker> currentAnimatedMarkers = new ArrayList<Marker>();
	private List<Circle> currentCircles = new ArrayList<Circle>();

	/**
	 * Selected tab index: 0 alerts, 1 hospitals, 2 hotels, 3 airports; nearbyFetcher picks the
	 * fetcher and updateMapAndAlertList the pin set from it.
	 */
	private int filterType = 0;

	private AlertAdapter alertAdapter = null;
	private AirportAdapter airportAdapter = null;
	private HospitalAdapter hospitalAdapter = null;
	private HotelAdapter hotelAdapter = null;
	/**
	 * Marker to data object for every pin drawn here; the marker click listener branches on the
	 * object's class.
	 */
	private HashMap<Marker, Object> markerInfoMap = new HashMap<>();
	/**
	 * Latest parsed alerts; alert row clicks and every moveCamera call read this list.
	 */
	private ArrayList<Alert> mAlerts = new ArrayList<>();
	private ArrayList<Airport> mAirports = new ArrayList<>();
	private ArrayList<Hospital> mHospitals = new ArrayList<>();
	private ArrayList<Hotel> mHotels = new ArrayList<>();
	private View mCustomMarkerView;
	private TextView rollingGpsTextView;
	private ImageView mSlideRiskLogo;
	private Alert selectedAlert;
	/**
	 * Police, Fire and Ambulance types keyed by the type string from the contacts response; null
	 * until updateContacts has a successful response.
	 */
	private HashMap<String, Type> mEmergencyContacts;
	/**
	 * Pin icons keyed by label, such as a rating, "hospitals", "SOS" or "flash" plus a rating;
	 * created by initCache in onCreateView.
	 */
	private LruCache<String, BitmapDescriptor> cache;
	// Handler that drives the flashing of new alert markers
		private Handler handler = new Handler();

		// define the code block and post it with handler
		private AnimateMarker am = new AnimateMarker(1000);
	
	public HomeFragment() {
		// Required empty public constructor
	}

	/**
	 * Sets up the panels, map, search box and icon cache in one pass. The receiver is registered
	 * and the flash loop is posted here, and onDestroy undoes both. With fine location already
	 * granted, initializePosition starts the first fetch at once; otherwise only the permission
	 * request is made. The map itself arrives later through getMapAsync.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_home, container, false);

		mHomeView = view;
		// Pin template inflated once without a parent; its marker and icon ImageViews are
		// recoloured and drawn into bitmaps for every pin type.
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mCustomMarkerView = li.inflate(R.layout.map_marker, null);
		mNoAlertsTextView = (TextView) view
				.findViewById(R.id.no_alerts_textview);

		rollingGpsTextView = (TextView) view
				.findViewById(R.id.rolling_gps_alert);

		mSlidingPanel = (SlidingUpPanelLayout) view
				.findViewById(R.id.sliding_layout);
		// The anchored state opens the panel to half its range; the alert and SOS views open to
		// this point.
		mSlidingPanel.setAnchorPoint(0.5f);
		// Tapping the faded area collapses the panel and, if the SOS view was showing, switches
		// back to the list view.
		mSlidingPanel.setFadeOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mSlidingPanel.setPanelState(PanelState.COLLAPSED);
				if (mSlideSOSView.getVisibility() == View.VISIBLE)
					setVisibleSlidePanel(mSlideDefaultView);

			}
		});
// The banner opens the system location settings; updateView shows it only while GPS is off.
rollingGpsTextView.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View view) {
				Intent openGPS = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(openGPS);
				
			}
		});
		// Lets the panel pass scroll gestures to the list instead of dragging the panel itself.
		mSlidingPanel.setScrollableView(mSlidingPanel
				.findViewById(R.id.list_alert));
		// This starts the flash loop. AnimateMarker reposts itself, so the loop keeps running until
		// onDestroy.
		handler.postDelayed(am, 1000);
		// The receiver below moves the camera on updates and fetches nearby data on
		// initialisation.
		IntentFilter filter = new IntentFilter();
		filter.addAction("au.com.ci.zerorisk.LOCATION_UPDATED");
		filter.addAction("au.com.ci.zerorisk.LOCATION_INITIALIZED");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				locationBroadcastReceiver, filter);
		// Setup Slide panels views and tablayout
		setupSlidePanelViews();
		// setupSlidePanelViews must run first: it fills the body fields and the slideViews list
		// that the next three setup calls and setVisibleSlidePanel read.
		setupDefaultSlidePanel();
		setupAlertSlidePanel();
		setupSlideSOSPanel();
		setVisibleSlidePanel(mSlideDefaultView);

		// Gets the MapView from the XML layout and creates it
		mMapView = (MapView) view.findViewById(R.id.mapView);
		// MapView needs its lifecycle forwarded by hand; onResume, onPause, onDestroy and
		// onLowMemory below pass on the matching calls.
		mMapView.onCreate(savedInstanceState);

		// Seeds the camera listener's reference point so the first camera change is compared with
		// the user's position.
		lastLocation = userLocation;

		// Ask for permission for Android 6.0 and higher
		if (ContextCompat.checkSelfPermission(getContext(),
				android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(getActivity(),
					new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
					MY_PERMISSION_ACCESS_LOCATION);
		} else
			initializePosition();

		// The map arrives asynchronously; setupMap attaches its listeners only once it is stored.
		mMapView.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				// Store the map so we can access it in future
				mGoogleMap = googleMap;
				setupMap();
			}
		});

		mMapView.onResume(); // needed to get the map to display immediately

		// Setup Searchview
		mSearchView = (FloatingSearchView) view.findViewById(R.id.search);
		updateNavigationIcon();

		// Kept in mAdapter because search results, the clear action and suggestion clicks all
		// change it from outside this method.
		mSearchView.setAdapter(mAdapter = new SearchAdapter());
		mSearchView.setOnIconClickListener(new FloatingSearchView.OnIconClickListener() {
			@Override
			public void onNavigationClick() {
				mSearchView.setActivated(!mSearchView.isActivated());
			}
		});

		// Clear empties the text and suggestions, location animates to the user's current position
		// at zoom 14, and SOS opens the SOS view anchored.
		mSearchView.setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.menu_clear:
					mSearchView.setText(null);
					mAdapter.clear();
					mAdapter.notifyDataSetChanged();
					mSearchView
							.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
					break;
				case R.id.menu_location:
					CameraPosition cameraPosition = new CameraPosition.Builder()
							.target(new LatLng(
									MainActivity.mUserLocation.getLatitude(),
									MainActivity.mUserLocation.getLongitude()))
							.zoom(14).build();
					mGoogleMap.animateCamera(CameraUpdateFactory
							.newCameraPosition(cameraPosition));
					break;
				case R.id.menu_sos:
					setVisibleSlidePanel(mSlideSOSView);
					setSlidePanelStatus(PanelState.ANCHORED);
					break;
				}
				return true;
			}

		});


		((ActionMenuItemView) mSearchView.findViewById(R.id.menu_sos))
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						requestSOS();
						return false;
					}
				});

		// Every non-empty change starts a new suggestion lookup on the trimmed text; the clear
		// button shows only while the box is active and has text.
		mSearchView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				showClearButton(s.length() > 0 && mSearchView.isActivated());
				if (s.length() > 0) {
					search(s.toString().trim());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// getBitmapDescriptor reads this cache whenever pins are drawn.
		initCache();
		updateView();
		return view;
	}

	/**
	 * Registers the three panel bodies in slideViews so that setVisibleSlidePanel can show one and
	 * hide the rest.
	 */
	private void setupSlidePanelViews() {
		mSlideDefaultView = (RelativeLayout) mHomeView
				.findViewById(R.id.slide_list_view);
		mSlideAlertLayout = (RelativeLayout) mHomeView
				.findViewById(R.id.slide_alert_layout);
		mSlideSOSView = (RelativeLayout) mHomeView
				.findViewById(R.id.slide_sos_view);
		slideViews.add(mSlideDefaultView);
		slideViews.add(mSlideAlertLayout);
		slideViews.add(mSlideSOSView);
	}

	/**
	 * Row clicks index mAlerts by position, whichever adapter the shared list holds at that
	 * moment; the same ListView also receives the hospital, hotel and airport adapters.
	 */
	private void setupDefaultSlidePanel() {
		mAlertListView = (ListView) mSlideDefaultView
				.findViewById(R.id.list_alert);
		
		mAlertListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Alert alert = mAlerts.get(position);

				Intent intent = new Intent(getActivity(),
						AlertDetailActivity.class);

				intent.putExtra("selectedAlert", alert);
				startActivity(intent);

			}
		});

		mRequestSOSButton = (Button) mSlideDefaultView
				.findViewById(R.id.slide_button_request_sos);
		mRequestSOSButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				requestSOS();
			}
		});
		mRequestCheckInButton = (Button) mSlideDefaultView
				.findViewById(R.id.slide_button_request_checkin);
		mRequestCheckInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				requestCheckIn();
			}
		});
	}

	/**
	 * Binds the alert detail view; displayAlertPanel fills it and sets selectedAlert, which the
	 * go-to button reads.
	 */
	private void setupAlertSlidePanel() {
		mSlideAlertTitle = (TextView) mSlideAlertLayout
				.findViewById(R.id.slide_alert_title);
		mSlideContentText = (TextView) mSlideAlertLayout
				.findViewById(R.id.slide_text_risk_description);
		mSlideTextLocation = (TextView) mSlideAlertLayout
				.findViewById(R.id.slide_text_location);
		mSlideAlertDate = (TextView) mSlideAlertLayout
				.findViewById(R.id.slide_alert_date);
		mSlideDistanceLocation = (TextView) mSlideAlertLayout
				.findViewById(R.id.slide_distance_location);
		mSlideRiskLogo = (ImageView) mSlideAlertLayout.findViewById(R.id.slide_risk_logo);

		mSlideAlertClose = (Button) mSlideAlertLayout
				.findViewById(R.id.slide_alert_close);
		mSlideAlertGoTo = (Button) mSlideAlertLayout
				.findViewById(R.id.slide_alert_goto);

		mSlideAlertClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setVisibleSlidePanel(mSlideDefaultView);
			}
		});
		// Collapses the panel and zooms to 16 on the alert last shown in the panel.
		mSlideAlertGoTo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setSlidePanelStatus(PanelState.COLLAPSED);
				CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(new LatLng(selectedAlert.getLatitude(),
								selectedAlert.getLongitude())).zoom(16).build();
				mGoogleMap.animateCamera(CameraUpdateFactory
						.newCameraPosition(cameraPosition));
			}
		});

	}

	/**
	 * Animates to the given point at zoom 16, closer than the zoom 14 used for the user's
	 * position.
	 */
	public void moveCameraTo(LatLng latLng) {
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(new LatLng(latLng.latitude, latLng.longitude)).zoom(16)
				.build();
		mGoogleMap.animateCamera(CameraUpdateFactory
				.newCameraPosition(cameraPosition));
	}

	/**
	 * Fills the alert view and opens it anchored. The risk logo changes only for medium, high or
	 * extreme ratings, so any other rating keeps the image set last. Distance is measured from
	 * userLocation, which must be non-null here.
	 */
	public void displayAlertPanel(Alert alert) {
		Location alertLocation = new Location("");
		alertLocation.setLatitude(alert.getLatitude());
		alertLocation.setLongitude(alert.getLongitude());
		
		if (alert.getRating().equalsIgnoreCase(Constants.RiskRating.MEDIUM.getRisk())){
			mSlideRiskLogo.setImageResource(R.drawable.risk_medium);
		} else if (alert.getRating().equalsIgnoreCase(Constants.RiskRating.HIGH.getRisk())){
			mSlideRiskLogo.setImageResource(R.drawable.risk_high);
		} else if (alert.getRating().equalsIgnoreCase(Constants.RiskRating.EXTREME.getRisk())){
			mSlideRiskLogo.setImageResource(R.drawable.risk_extreme);
		} 

		float radiusMeter = userLocation.distanceTo(alertLocation);
		int radiusKm = Math.round(radiusMeter / 1000.0F);
		mSlideAlertTitle.setText(alert.getCategory());
		mSlideContentText.setText(alert.getLastUpdateDate());
		mSlideTextLocation.setText(alert.getAddress());
		mSlideContentText.setText(alert.getContent());
		mSlideAlertDate.setText(alert.getLastUpdateDate());
		this.selectedAlert = alert;
		// Rounded kilometres choose the unit: 499 m rounds to 0 and shows "499.00m away", while
		// 500 m rounds up to 1 and shows "1km away", as does 1499 m.
		if (radiusKm < 1)
			mSlideDistanceLocation.setText("Distance: "
					+ String.format("%.2f",radiusMeter) + "m away");
		else
			mSlideDistanceLocation.setText("Distance: "
					+ String.valueOf(radiusKm) + "km away");

		setVisibleSlidePanel(mSlideAlertLayout);
		setSlidePanelStatus(PanelState.ANCHORED);
	}

	/**
	 * Binds the SOS buttons and the tab strip. The police and fire and med dialogs read
	 * mEmergencyContacts, which updateContacts fills; updateContacts also hides those buttons when
	 * their entries have no items.
	 */
	private void setupSlideSOSPanel() {
		mPoliceDetailsButton = (Button) mSlideSOSView
				.findViewById(R.id.slide_button_police);
		mPoliceDetailsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The first police item's content is used both in the message and as the number.
				final Type policeDetails = mEmergencyContacts.get("Police");

				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
						getActivity());
				dialogBuilder.setTitle(R.string.police);
				dialogBuilder.setMessage(getResources().getString(
						R.string.alert_police,
						policeDetails.getItems().get(0).getContent()));
		
				// The dial button is offered only when CALL_PHONE is granted; ACTION_DIAL opens
				// the dialer with the number filled in rather than placing the call.
				if (ContextCompat.checkSelfPermission(getContext(),
						android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
					dialogBuilder.setPositiveButton(R.string.call_police,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Removes every run of non-digits, so "(01) 23-45" becomes
									// "012345".
									String policeNumber = policeDetails
											.getItems().get(0).getContent()
											.replaceAll("\\D+", "");
									Intent actionCall = new Intent(
											Intent.ACTION_DIAL);
									actionCall.setData(Uri.parse("tel:"
											+ policeNumber));
									startActivity(actionCall);

								}
							});
				}
				dialogBuilder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});

				dialogBuilder.create();
				dialogBuilder.show();
			}
		});
		mEmbassyDetailsButton = (Button) mSlideSOSView
				.findViewById(R.id.slide_button_embassy);
		mEmbassyDetailsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(),
						SOSEmergencyListActivity.class);
				// The embassy items stored by updateContacts go into the extra as a Serializable
				// list.
				intent.putExtra("emergencyContacts", (Serializable) mEmbassies.getItems());
				intent.putExtra("title", "Embassy");
				startActivity(intent);
			}
		});
		mFireMedDetailsButton = (Button) mSlideSOSView
				.findViewById(R.id.slide_button_firemed);
		mFireMedDetailsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The message shows the first item of both the fire and the ambulance entries.
				final Type fireDetails = mEmergencyContacts.get("Fire");
				final Type ambulanceDetails = mEmergencyContacts
						.get("Ambulance");
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());

				builder.setTitle("Fire & Med");
				builder.setMessage(getResources().getString(
						R.string.alert_firemed,
						fireDetails.getItems().get(0).getContent(),
						ambulanceDetails.getItems().get(0).getContent()));
				// Positive dials the ambulance number, negative the fire brigade, neutral cancels;
				// both dial buttons appear only when CALL_PHONE is granted.
				if (ContextCompat.checkSelfPermission(getContext(),
						android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
					builder.setPositiveButton(R.string.call_ambulance,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									String ambulanceNumber = ambulanceDetails
											.getItems().get(0).getContent()
											.replaceAll("\\D+", "");
									Intent actionCall = new Intent(
											Intent.ACTION_DIAL);
									actionCall.setData(Uri.parse("tel:"
											+ ambulanceNumber));
									startActivity(actionCall);

								}
							});

				if (ContextCompat.checkSelfPermission(getContext(),
						android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
					builder.setNegativeButton(R.string.call_fire_brigade,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									String fireBrigadeNumber = fireDetails
											.getItems().get(0).getContent()
											.replaceAll("\\D+", "");
									Intent actionCall = new Intent(
											Intent.ACTION_DIAL);
									actionCall.setData(Uri.parse("tel:"
											+ fireBrigadeNumber));
									startActivity(actionCall);

								}
							});
				builder.setNeutralButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				builder.create();
				builder.show();

			}
		});

		mReportIncidentButton = (Button) mSlideSOSView
				.findViewById(R.id.report_incident_button);
		// Opens a text input dialog; on submit the text is sent with the user's current position,
		// and only a successful response shows a confirmation.
		mReportIncidentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LayoutInflater li = getActivity().getLayoutInflater();

				View dialogInputView = li.inflate(R.layout.dialog_input, null);
				AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
				alert.setTitle("Report Incident");
				alert.setView(dialogInputView);
				alert.setPositiveButton(R.string.submit,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Dialog inputDialog = (Dialog) dialog;
								EditText reportText = (EditText) inputDialog
										.findViewById(R.id.dialog_input);
								// The position comes from MainActivity.mUserLocation at submit
								// time, not from a searched place.
								ReportIncident reportIncident = new ReportIncident(
										getActivity(), new LatLng(
												MainActivity.mUserLocation
														.getLatitude(),
												MainActivity.mUserLocation
														.getLongitude()),
										reportText.getText().toString(),
										"",
										new ReportIncident.ResponseHandler() {

											@Override
											public void response(
													GenericResponse response) {
												// The request can finish after the fragment is
												// detached, and without an activity no dialog can be
												// built.
												if (getActivity() == null) return;
												if (response != null) {
													if (response.isSuccess()) {

														AlertDialog.Builder builder = new AlertDialog.Builder(
																getActivity())
																.setTitle(getActivity()
																		.getString(
																				R.string.report_sent_title))
																.setMessage(
																		getActivity()
																				.getString(
																						R.string.report_sent))

																.setPositiveButton(
																		android.R.string.ok,
																		null);
														builder.create();
														builder.show();
													}
												}
											}
										});
								reportIncident.execute();
							}
						});
				alert.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});

				alert.create();
				alert.show();
			}
		});

		// Tab order sets filterType: Alerts 0, Hospitals 1, Hotels 2, Airports 3, matching the
		// switches in nearbyFetcher and updateMapAndAlertList.
		final TabLayout tabLayout = (TabLayout) mSlidingPanel
				.findViewById(R.id.tab_layout);
		tabLayout.addTab(tabLayout.newTab().setText("Alerts"));
		tabLayout.addTab(tabLayout.newTab().setText("Hospitals"));
		tabLayout.addTab(tabLayout.newTab().setText("Hotels"));
		tabLayout.addTab(tabLayout.newTab().setText("Airports"));

		// Changing tab returns to the collapsed list view and refetches around the searched place
		// if there is one, otherwise around userLocation.
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				int filterposition = tab.getPosition();

				setVisibleSlidePanel(mSlideDefaultView);
				setSlidePanelStatus(PanelState.COLLAPSED);

				filterType = filterposition;
				if (mCustomLocation != null)
					nearbyFetcher(mCustomLocation);
				else
					nearbyFetcher(userLocation);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
	}

	/**
	 * Each resume refreshes the SOS contacts and the GPS banner, so settings changed while the
	 * screen was away show up.
	 */
	@Override
	public void onResume() {
		super.onResume();
		updateContacts();
		mMapView.onResume();
		updateView();
	}

	/**
	 * Stores the host in the static mActivity that the alerts fetch uses.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				locationBroadcastReceiver);
		// The marker flash loop ends with the screen.
		handler.removeCallbacksAndMessages(null);
		mMapView.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}

	/**
	 * Live for the whole life of the view. Updates recentre only while followUser is true, which
	 * the camera listener clears once the centre is more than 50 m from the user.
	 */
	private BroadcastReceiver locationBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction()
					.equals("au.com.ci.zerorisk.LOCATION_UPDATED"))
				// The map may not have been handed over yet.
				if (followUser && mGoogleMap != null) {
					CameraPosition cameraPosition = new CameraPosition.Builder()
							.target(new LatLng(
									MainActivity.mUserLocation.getLatitude(),
									MainActivity.mUserLocation.getLongitude()))
							.zoom(14).build();
					mGoogleMap.moveCamera(CameraUpdateFactory
							.newCameraPosition(cameraPosition));
					updateUserLocation();
				}

			// Fetches around userLocation; nearbyFetcher falls back to MainActivity.mUserLocation
			// when Utils.isLocationNull reports it unset.
			if (intent.getAction()
					.equals("au.com.ci.zerorisk.LOCATION_INITIALIZED")) {
				nearbyFetcher(userLocation);
			}
		}
	};

	/**
	 * Starts the fetch that matches filterType around the given point and also refreshes the SOS
	 * contacts. Each handler stores its parsed list and adapter, then calls moveCamera with
	 * mAlerts; on tabs 1 to 3 updateMapAndAlertList draws from mHospitals, mHotels or mAirports,
	 * so the alerts argument matters only on the alert tab.
	 */
	public void nearbyFetcher(Location location) {

		
		if (Utils.isLocationNull(location)) {
			location = MainActivity.mUserLocation;
		}
		Log.d("ZeroRisk", "Reload Map data");
		// Final copy so the anonymous handlers can capture the resolved point.
		final Location finalLocation = location;

		switch (filterType) {
		case 0:
			new NearbyAlertsFetcher(mActivity, location,
					new NearbyAlertsFetcher.ResponseHandler() {

						@Override
						public void response(GenericResponse response) {

							if (response != null) {
								if (getActivity() != null) {
									if (response.isSuccess()) {

										mAlerts = Utils
												.parseAlertJson(response
														.getResponse());

										// A null or empty parse result swaps the list for the
										// no-alerts text; mAlerts is replaced either way.
										if (mAlerts != null
												&& mAlerts.size() > 0) {
											mAlertListView
													.setVisibility(View.VISIBLE);
											mNoAlertsTextView
													.setVisibility(View.INVISIBLE);
											alertAdapter = new AlertAdapter(
													getActivity(), 0,
													mAlerts,
													HomeFragment.this);

											mAlertListView
													.setAdapter(alertAdapter);
										} else {
											mAlertListView
													.setVisibility(View.INVISIBLE);
											mNoAlertsTextView
													.setVisibility(View.VISIBLE);
										}

									}
								}
							}
							// The map is redrawn even when the response is null or failed. In that
							// case the previous alert list is used.
							moveCamera(mAlerts, finalLocation);

						}
					}).execute();
			break;
		case 1:
			new NearbyHospitalsFetcher(getActivity(), location,
					new NearbyHospitalsFetcher.ResponseHandler() {
						@Override
						public void response(GenericResponse response) {
							if (response != null) {
								// The hospital, hotel and airport handlers show the list on any
								// success, including an empty parse result.
								if (getActivity() != null)
									if (response.isSuccess()) {
										mHospitals = Utils.parseHospitalJson(response.getResponse());
										hospitalAdapter = new HospitalAdapter(
												getActivity(), 0,
												mHospitals,
												HomeFragment.this);

										mAlertListView
												.setAdapter(hospitalAdapter);
										mAlertListView
												.setVisibility(View.VISIBLE);
										mNoAlertsTextView
												.setVisibility(View.INVISIBLE);
									}
							}
							moveCamera(mAlerts, finalLocation);
						}
					}).execute();
			break;
		case 2:
			new NearbyHotelsFetcher(getActivity(), location,
					new NearbyHotelsFetcher.ResponseHandler() {

						@Override
						public void response(GenericResponse response) {
							if (response != null) {
								if (getActivity() != null)
									if (response.isSuccess()) {
										mHotels = Utils
												.parseHotelJson(response
														.getResponse());
										hotelAdapter = new HotelAdapter(
												getActivity(), 0,
												mHotels,
												HomeFragment.this);

										mAlertListView
												.setAdapter(hotelAdapter);
										mAlertListView
												.setVisibility(View.VISIBLE);
										mNoAlertsTextView
												.setVisibility(View.INVISIBLE);
									}
							}
							moveCamera(mAlerts, finalLocation);
						}
					}).execute();
			break;
		case 3:
			new NearbyAirportsFetcher(getActivity(), location,
					new NearbyAirportsFetcher.ResponseHandler() {

						@Override
						public void response(GenericResponse response) {

							if (response != null) {
								if (getActivity() != null)
									if (response.isSuccess()) {
										mAirports = Utils
												.parseAirportJson(response
														.getResponse());
										airportAdapter = new AirportAdapter(
												getActivity(), 0,
												mAirports,
												HomeFragment.this);

										mAlertListView
												.setAdapter(airportAdapter);
										mAlertListView
												.setVisibility(View.VISIBLE);
										mNoAlertsTextView
												.setVisibility(View.INVISIBLE);
									}
							}
							moveCamera(mAlerts, finalLocation);
						}
					}).execute();
			break;
		default:
			new NearbyAlertsFetcher(getActivity(), location,
					new NearbyAlertsFetcher.ResponseHandler() {

						@Override
						public void response(GenericResponse response) {

							if (response != null) {
								if (getActivity() != null)
									if (response.isSuccess()) {

										mAlerts = Utils
												.parseAlertJson(response
														.getResponse());

										if (mAlerts.size() > 0) {
											mAlertListView
													.setVisibility(View.VISIBLE);
											mNoAlertsTextView
													.setVisibility(View.INVISIBLE);
											alertAdapter = new AlertAdapter(
													getActivity(), 0,
													mAlerts,
													HomeFragment.this);

											mAlertListView
													.setAdapter(alertAdapter);
										} else {
											mAlertListView
													.setVisibility(View.INVISIBLE);
											mNoAlertsTextView
													.setVisibility(View.VISIBLE);
										}
									}
							}
							moveCamera(mAlerts, finalLocation);
						}
					}).execute();
			break;
		}

		// Runs on every fetch whatever the tab, and uses userLocation rather than the fetch point.
		updateContacts();
	}

	/**
	 * Redraws every pin: removes the previous pins and circles, redraws the user pin, adds SOS
	 * pins from MainActivity.mEmergencyLocations, then adds the one pin set chosen by filterType.
	 * Icons come from getBitmapDescriptor, which renders the template only on a cache miss, so the
	 * template's colours at the first render of a label stay with that label. Needs mGoogleMap and
	 * an attached activity.
	 */
	public void updateMapAndAlertList(ArrayList<Alert> alerts) {
		List<Marker> nextMarkers = new ArrayList<Marker>();
		List<Marker> nextAnimatedMarkers = new ArrayList<Marker>();
		List<Circle> nextCircles = new ArrayList<Circle>();
		ArrayList<Airport> airports = mAirports;
		ArrayList<Hospital> hospitals = mHospitals;
		ArrayList<Hotel> hotels = mHotels;
		

		// Reset first so that the flash loop only sees pins added in this pass.
		currentAnimatedMarkers = new ArrayList<>();
		
		for (Marker marker : currentMarkers) {
			marker.remove();
		}

		for (Circle circle : currentCircles) {
			circle.remove();
		}
		Log.d("ZeroRisk", "OLD markers removed");

		// The user pin is removed and re-added with each redraw.
		updateUserLocation();
		

		// Put pins for the reported emergency locations on the map
				if(MainActivity.mEmergencyLocations !=null && MainActivity.mEmergencyLocations.size() > 0) {
					for(Location eLoc: MainActivity.mEmergencyLocations) {
						ImageView icon = (ImageView) mCustomMarkerView.findViewById(R.id.custom_map_icon);
						icon.setImageResource(R.drawable.ic_emergency_location);
						Alert tempAlert = new Alert();
						tempAlert.setCategory("SOS");
						Marker m = mGoogleMap
								.addMarker(new MarkerOptions()
										.position(
												new LatLng(
														eLoc.getLatitude(),
														eLoc.getLongitude()))
										.title(getActivity().getString(
												R.string.security_alert))
										.icon(getBitmapDescriptor("SOS", mCustomMarkerView)));
	
						m.setTag(tempAlert);
						markerAlertInfoMap.put(m, tempAlert);
						markerInfoMap.put(m, tempAlert);
						nextMarkers.add(m);
					}
				}
				
		if (filterType ==1) {
			// Add pin that represent hospitals to map
			if (hospitals != null && hospitals.size() > 0) {
				// The template is tinted once per set; because the cache keys are "hospitals",
				// "airports" and "hotels", the first render of each label is reused by every later
				// pin of that kind.
				ImageView markerLogo = (ImageView) mCustomMarkerView.findViewById(R.id.custom_map_marker);
				ImageView icon = (ImageView) mCustomMarkerView.findViewById(R.id.custom_map_icon);
				markerLogo.setColorFilter(ContextCompat.getColor(getContext(), R.color.risk_green), PorterDuff.Mode.MULTIPLY);
				icon.setImageResource(R.drawable.ic_ambulance);
				for (Hospital h : hospitals) {
					Marker m = mGoogleMap
							.addMarker(new MarkerOptions()
									.position(
											new LatLng(
													h.getLatitude(),
													h.getLongitude())).icon(getBitmapDescriptor("hospitals", mCustomMarkerView)));
					
					markerInfoMap.put(m, h);
					nextMarkers.add(m);
				}
			}
		} else if(filterType ==3) {
			// Add pin that represent airports to map
			if (airports != null && airports.size() > 0) {
				ImageView markerLogo = (ImageView) mCustomMarkerView.findViewById(R.id.custom_map_marker);
				ImageView icon = (ImageView) mCustomMarkerView.findViewById(R.id.custom_map_icon);
				markerLogo.setColorFilter(ContextCompat.getColor(getContext(), R.color.risk_green), PorterDuff.Mode.MULTIPLY);
				icon.setImageResource(R.drawable.ic_airport_white);
				for (Airport a : airports) {
					Marker m = mGoogleMap
							.addMarker(new MarkerOptions()
									.position(
											new LatLng(
													a.getLatitude(),
													a.getLongitude())).icon(getBitmapDescriptor("airports", mCustomMarkerView)));
					
					markerInfoMap.put(m, a);
					nextMarkers.add(m);
				}
			}
		} else if(filterType ==2) {
			// Add pin that represent hotels to map
			if (hotels != null && hotels.size() > 0) {
				ImageView markerLogo = (ImageView) mCustomMarkerView.findViewById(R.id.custom_map_marker);
				ImageView icon = (ImageView) mCustomMarkerView.findViewById(R.id.custom_map_icon);
				markerLogo.setColorFilter(ContextCompat.getColor(getContext(), R.color.risk_green), PorterDuff.Mode.MULTIPLY);
				icon.setImageResource(R.drawable.ic_hotel_white);
				for (Hotel h : hotels) {
					Marker m = mGoogleMap
							.addMarker(new MarkerOptions()
									.position(
											new LatLng(
													h.getLatitude(),
													h.getLongitude())).icon(getBitmapDescriptor("hotels", mCustomMarkerView)));
					
					markerInfoMap.put(m, h);
					nextMarkers.add(m);
				}
			}
		}  else {

			// Go through Alert List and put pins on map
			if (alerts != null && alerts.size() > 0) {
				Log.d("ZeroRisk", "BEFORE Pin added");
				// Each alert gets colours from its rating and age; the icon is reset to a white
				// risk symbol first because the previous alert may have tinted it.
				for (Alert a : alerts) {
					String riskLevel = "";

					ImageView markerLogo = (ImageView) mCustomMarkerView.findViewById(R.id.custom_map_marker);
					ImageView icon = (ImageView) mCustomMarkerView.findViewById(R.id.custom_map_icon);
					icon.setImageResource(R.drawable.risk_white);
					icon.setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.MULTIPLY);

					boolean isNew = false;
					CircleOptions circleOptions = null;

					Instant now = Instant.now();
					// Upper-cased so that a lowercase am or pm matches the "a" field of the
					// English pattern.
					String dateString = a.getCreateDate().toUpperCase();
					LocalDateTime alertTime = LocalDateTime.parse(dateString, DateTimeFormatter.ofPattern("dd/MM/yy hh:mm a",Locale.ENGLISH));
					ZonedDateTime zdtNow = now.atZone(ZoneId.of("Australia/Sydney"));
					// Age in whole days, both times read in Australia/Sydney; toDays truncates, so
					// 47 hours counts as 1 day and the alert is new.
					long diffDays = Duration.between(alertTime.atZone(ZoneId.of("Australia/Sydney")), zdtNow).toDays();

					// The radius is multiplied by 1000, so a radius of 2.5 becomes a 2500 m
					// circle; the age and rating checks below add its colours.
					circleOptions = new CircleOptions()
							.center(new LatLng(a.getLatitude(), a.getLongitude())).radius(
									a.getRadius() * 1000).strokeWidth(2)
							.clickable(false);

					// Age bands: up to 1 day is new and flashes, up to 21 days is coloured by
					// rating, 22 to 31 days is grey "OldAlert", and anything older gets no pin or
					// circle.
					if (diffDays <= 1)
						isNew = true;


					if (diffDays <= 21) {
						riskLevel = a.getRating();
						// Any rating other than high or extreme, medium included, falls through to
						// the green colours.
						if (a.getRating().equalsIgnoreCase(Constants.RiskRating.HIGH.getRisk())) {
							markerLogo.setColorFilter(ContextCompat.getColor(getContext(), R.color.risk_orange), PorterDuff.Mode.MULTIPLY);
							circleOptions = circleOptions.strokeColor(
									ContextCompat.getColor(getContext(),
											R.color.risk_orange))
									.fillColor(
											ContextCompat.getColor(
													getContext(),
													R.color.risk_orange_transparent));
						} else
							if (a.getRating().equalsIgnoreCase(Constants.RiskRating.EXTREME.getRisk())) {
							markerLogo.setColorFilter(ContextCompat.getColor(getContext(), R.color.risk_red), PorterDuff.Mode.MULTIPLY);
							circleOptions = circleOptions.strokeColor(
									ContextCompat.getColor(getContext(),
											R.color.risk_red)).fillColor(
											ContextCompat.getColor(getContext(),
													R.color.risk_red_transparent));
						} else {
							markerLogo.setColorFilter(ContextCompat.getColor(getContext(), R.color.risk_green), PorterDuff.Mode.MULTIPLY);
							circleOptions = circleOptions.strokeColor(
									ContextCompat.getColor(getContext(),
											R.color.risk_green))
									.fillColor(
											ContextCompat.getColor(
													getContext(),
													R.color.risk_green_transparent));
						}
					} else
						if (diffDays > 21 && diffDays <= 31) {
						// Every grey pin shares the one cache label "OldAlert", whatever its
						// original rating.
						riskLevel = "OldAlert";
						markerLogo.setColorFilter(ContextCompat.getColor(getContext(), R.color.light_grey), PorterDuff.Mode.MULTIPLY);
						icon.setColorFilter(ContextCompat.getColor(getContext(), R.color.grey), PorterDuff.Mode.MULTIPLY);
						circleOptions = circleOptions.strokeColor(
								ContextCompat.getColor(getContext(),
										R.color.grey)).fillColor(
								ContextCompat
										.getColor(getContext(),
												R.color.grey_transparent));
					}

					if (diffDays <= 31) {
						LatLng alertPosition = new LatLng(a.getLatitude(), a.getLongitude());
						// The base icon is taken before the new-alert tints below, so a new pin
						// first shows its rating label's normal icon.
						BitmapDescriptor bmps= 	getBitmapDescriptor(riskLevel, mCustomMarkerView);
						// New alerts get two extra frames: "flash" plus the rating with a tinted
						// icon and "standard" plus the rating with a white icon. AnimateMarker
						// looks these up by the alert's rating, which equals riskLevel here
						// because new alerts always fall in the 21-day band.
						if (isNew) {
							if (a.getRating().equalsIgnoreCase(
									Constants.RiskRating.EXTREME.getRisk())) {
								markerLogo.setColorFilter(ContextCompat.getColor(getContext(), R.color.risk_red), PorterDuff.Mode.MULTIPLY);
								icon.setColorFilter(ContextCompat.getColor(getContext(), R.color.risk_orange), PorterDuff.Mode.MULTIPLY);
							} else if (a.getRating().equalsIgnoreCase(
									Constants.RiskRating.HIGH.getRisk())) {
								markerLogo.setColorFilter(ContextCompat.getColor(getContext(), R.color.risk_red), PorterDuff.Mode.MULTIPLY);
								icon.setColorFilter(ContextCompat.getColor(getContext(), R.color.risk_orange), PorterDuff.Mode.MULTIPLY);
							}
							 else if (a.getRating().equalsIgnoreCase(
									Constants.RiskRating.MEDIUM.getRisk())) {
								 markerLogo.setColorFilter(ContextCompat.getColor(getContext(), R.color.risk_red), PorterDuff.Mode.MULTIPLY);
									icon.setColorFilter(ContextCompat.getColor(getContext(), R.color.risk_green), PorterDuff.Mode.MULTIPLY);
							 }

							// Render the flashing and standard icons into the cache for the marker animation
							getBitmapDescriptor("flash" + riskLevel, mCustomMarkerView);
							icon.setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.MULTIPLY);
							getBitmapDescriptor("standard" + riskLevel, mCustomMarkerView);
						}
							
						Marker m = mGoogleMap
								.addMarker(new MarkerOptions().position(
										alertPosition)
										.icon(bmps));

						// A zero or negative radius gives a pin with no circle.
						if (a.getRadius() > 0) {

							Circle c = mGoogleMap.addCircle(circleOptions);
							nextCircles.add(c);

						}

						// The tag lets AnimateMarker and the click listeners get the Alert back
						// from the pin.
						m.setTag(a);
						markerAlertInfoMap.put(m, a);
						markerInfoMap.put(m, a);
						nextMarkers.add(m);

						if (isNew) {
							currentAnimatedMarkers.add(m);
						}
					}
				}
				Log.d("ZeroRisk", "AFTER Pin added");
			}
		}
		// Swapping in the new lists last means the next call removes exactly what this call added.
		currentMarkers = nextMarkers;
		currentCircles = nextCircles;
	}

	/**
	 * Alternates the icons of currentAnimatedMarkers on each tick. Each run posts a fresh instance
	 * with the flag flipped, so a loop started with flashing false shows the flash frame, then the
	 * standard frame one delay later, and so on. Icons come from the one-argument
	 * getBitmapDescriptor, which only reads the cache.
	 */
	public class AnimateMarker implements Runnable {
		boolean flashing = false;

		int delay;

		public AnimateMarker(int delay) {
			this.delay = delay;
		}

		public AnimateMarker(boolean flashing, int delay) {
			this.flashing = flashing;
			this.delay = delay;
		}

		@Override
		public void run() {
			if (currentAnimatedMarkers.size() > 0)
				for (Marker marker : currentAnimatedMarkers) {
					Alert alert = (Alert) marker.getTag();
					if (flashing)
						marker.setIcon(getBitmapDescriptor("standard" + alert.getRating()));
					else {
						marker.setIcon(getBitmapDescriptor("flash" + alert.getRating()));
					}

				}
			handler.postDelayed(new AnimateMarker(!flashing, this.delay),
					this.delay);
		}
	}

	/**
	 * Chooses how the camera moves before pins are drawn. A pending search fits the camera to NE
	 * and SW with 30 px padding and returns without redrawing. The first other call animates to
	 * the location at zoom 14 and draws only when that animation finishes, so a cancelled
	 * animation draws nothing; later calls redraw at once without moving the camera.
	 */
	public void moveCamera(ArrayList<Alert> alerts, Location location) {
		// A screen that is gone draws nothing.
		if (getActivity() == null) return;
		if (NE != null && NE.size() > 0 && SW != null && SW.size() > 0
				&& customSearch == true) {
			LatLng cameraNE = new LatLng(Double.parseDouble(NE.get("lat")),
					Double.parseDouble(NE.get("lng")));
			LatLng cameraSW = new LatLng(Double.parseDouble(SW.get("lat")),
					Double.parseDouble(SW.get("lng")));

			// The bounds update is sized from the MapView's width and height, so the view must
			// already be measured.
			mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
					new LatLngBounds(cameraSW, cameraNE), mMapView.getWidth(),
					mMapView.getHeight(), 30));
			customSearch = false;
			return;
		}
		if (firstLoad) {

			// Set default Map Camera bounds
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(location.getLatitude(), location
							.getLongitude())).zoom(14).build();
			mGoogleMap.animateCamera(
					CameraUpdateFactory.newCameraPosition(cameraPosition),
					new GoogleMap.CancelableCallback() {
						@Override
						public void onFinish() {
							if (getActivity() == null) return;
							updateMapAndAlertList(alerts);
						}

						@Override
						public void onCancel() {
						}
					});
			// Cleared right after the animation starts, so a fetch that arrives before it ends
			// draws at once.
			firstLoad = false;
		} else
			updateMapAndAlertList(alerts);
	}

	/**
	 * Checks the GPS provider, then fetches around mCustomLocation, which defaults to the user's
	 * position. With GPS off it offers only a settings shortcut and fetches nothing.
	 */
	private void initializePosition() {
		try {
			MapsInitializer.initialize(getActivity().getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		mlocManager = (LocationManager) getActivity().getSystemService(
				Context.LOCATION_SERVICE);

		if (!mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			final String message = "GPS is disabled in your device. Enable it?";

			builder.setMessage(message).setCancelable(false)
					.setPositiveButton("Enable GPS", new DialogInterface.OnClickListener() {

						public void onClick(final DialogInterface dialog,
								final int id) {
							final Intent callGPSSettingIntent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							getActivity().startActivity(callGPSSettingIntent);
						}
					});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				public void onClick(final DialogInterface dialog, final int id) {
					dialog.cancel();
				}
			});
			builder.create().show();
		} else {
			// Once set here, tab changes also fetch around this point instead of userLocation.
			if (mCustomLocation == null) {
				mCustomLocation = MainActivity.mUserLocation;
			}

			nearbyFetcher(mCustomLocation);

		}
	}

	/**
	 * Attaches all map listeners; runs once from onMapReady.
	 */
	private void setupMap() {
		// It is possible that the user doesn't accepts the permission so failed
		// safe had to be implemented
		if (ContextCompat.checkSelfPermission(getContext(),
				android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// Turns the built-in location layer off when fine location is not granted; the user's
			// own pin is an ordinary marker from updateUserLocation.
			mGoogleMap.setMyLocationEnabled(false);
		}

		// For Alert-tagged pins, the user's pin opens the SOS view, SOS pins do nothing and other
		// alerts open the detail view. Hospital and airport pins only log, and hotel pins match no
		// branch. Returning false keeps the map's default marker behaviour.
		mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {

				Object infoObject = markerInfoMap.get(marker);
				if(infoObject != null) {
					if(infoObject.getClass() == Alert.class) {
						Log.d("ZeroRisk", "Marker contains Alert Object");
						Alert markerAlert = (Alert) marker.getTag();
						if (markerAlert != null) {
							if (markerAlert.getCategory().equalsIgnoreCase(
									getActivity().getString(
											R.string.alert_my_location))) {
								setVisibleSlidePanel(mSlideSOSView);
								setSlidePanelStatus(PanelState.ANCHORED);
							} else if (!markerAlert.getCategory().equalsIgnoreCase(
									"SOS")) {
								displayAlertPanel(markerAlert);
							}
						}
					} else if (infoObject.getClass() == Hospital.class) {
						Log.d("ZeroRisk", "Marker contains Hospital Object");
					} else if (infoObject.getClass() == Airport.class) {
						Log.d("ZeroRisk", "Marker contains Airport Object");
					}
				}
				
					return false;

			}
		});

		// A tap on empty map switches back to the list view without changing the panel height.
		mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				setVisibleSlidePanel(mSlideDefaultView);
			}
		});

		// Both methods return null, which leaves the map's default info window in use.
		mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			@Override
			public View getInfoContents(Marker marker) {
				return null;
			}

			@Override
			public View getInfoWindow(Marker marker) {
				return null;
			}

		});

		// Only the user's pin reacts: it sends a check-in when userLocation is set and the
		// fragment is added, and otherwise shows the not-sent error.
		mGoogleMap
				.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick(Marker marker) {
						Alert markerAlert = (Alert) marker.getTag();
						if (markerAlert != null) {
							if (markerAlert
									.getCategory()
									.equalsIgnoreCase(
											getActivity()
													.getString(
															R.string.alert_my_location))) {
								if (userLocation != null && isAdded()) {
									requestCheckIn();
								} else {
									AlertDialog.Builder builder = new AlertDialog.Builder(
											getActivity())
											.setTitle(getActivity()
													.getString(R.string.error))
											.setMessage(
													getActivity()
															.getString(
																	R.string.no_sent_check_in))
											.setPositiveButton(
													android.R.string.ok, null);
									final AlertDialog dialog = builder.create();
									dialog.show();
								}
							}
						}
					}
				});

		// Runs on every camera move. It keeps userLocation filled, refetches once the centre
		// drifts more than 0.01 degrees in latitude or longitude from lastLocation, and sets
		// follow mode by the distance from the user.
		mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition position) {
				Log.d("ZeroRisk", "CAMERA CHANGE");
				Location location = null;
				// While userLocation is set, lastLocation is reset to it on every call, so the
				// drift test compares the camera centre with the user's position: a centre 0.015
				// degrees north refetches, one 0.005 degrees north does not.
				if (userLocation != null) 	{
					lastLocation = userLocation ;
				} else if(MainActivity.mUserLocation!= null) {
					userLocation = MainActivity.mUserLocation;
					updateUserLocation();
				}
					

				if (lastLocation != null) {
					LatLng centerMap = position.target;
					location = new Location("");
					location.setLatitude(centerMap.latitude);
					location.setLongitude(centerMap.longitude);

					// Get new alerts after a 0.01 difference in coordinates
					double latDiff = Math.abs(lastLocation.getLatitude()
							- position.target.latitude);
					double lonDiff = Math.abs(lastLocation.getLongitude()
							- position.target.longitude);

					if (latDiff > 0.01 || lonDiff > 0.01) {

						lastLocation = location;

						if (previousZoomLevel != position.zoom) {
							isZooming = true;
						}
						previousZoomLevel = position.zoom;

						nearbyFetcher(location);
					}
					// Beyond 50 m the location button shows the outline arrow and following stops;
					// within 50 m it shows the solid arrow and following resumes.
					if (location.distanceTo(MainActivity.mUserLocation) > 50) {
						mSearchView.getMenu().findItem(R.id.menu_location)
								.setIcon(R.drawable.ic_location_arrow);
						followUser = false;
					} else {
						mSearchView.getMenu().findItem(R.id.menu_location)
								.setIcon(R.drawable.ic_location_arrow_solid);
						followUser = true;
					}

				}
			}

		});
	}

	/**
	 * Shows the GPS banner only while the GPS provider is off; setSelected lets a marquee TextView
	 * scroll.
	 */
	private void updateView() {
		LocationManager mLocationManager = (LocationManager) getContext()
				.getSystemService(Context.LOCATION_SERVICE);

		rollingGpsTextView.setVisibility(View.INVISIBLE);
		if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			rollingGpsTextView.setSelected(true);
			rollingGpsTextView
					.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds the autocomplete request for geocode results with the query URL-encoded as UTF-8; if
	 * encoding throws, the input parameter stays empty.
	 */
	public String getAutoCompleteUrl(String query) {

		// Building the url to the web service

		String input = "";

		try {
			input = "input=" + URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// place type to be searched
		String types = "types=geocode";

		// Sensor enabled
		String sensor = "sensor=false";

		// Building the parameters to the web service
		String parameters = input + "&" + types + "&" + sensor + "&key=YOUR_GOOGLE_PLACES_API_KEY";

		// Output format
		String output = "json";

		// Building the url to the web service
		String url = RemotingServer.active().getPlacesUrl() + "maps/api/place/autocomplete/"
				+ output + "?" + parameters;

		return url;
	}

	/**
	 * Builds the Places details url for a place reference
	 */
	public String getPlaceDetailsUrl(String ref) {

		// reference of place
		String reference = "reference=" + ref;

		// Sensor enabled
		String sensor = "sensor=false";

		// Building the parameters to the web service
		String parameters = reference + "&" + sensor + "&key=YOUR_GOOGLE_PLACES_API_KEY";

		// Output format
		String output = "json";

		// Building the url to the web service
		String url = RemotingServer.active().getPlacesUrl() + "maps/api/place/details/"
				+ output + "?" + parameters;

		return url;
	}

	/**
	 * A method to download json data from url
	 */
	public String downloadUrl(String strUrl) throws IOException {
		// Reads the whole response into one string, joining lines without separators. Any failure
		// is logged and returns an empty string, which ParserTask cannot parse as JSON, so a
		// network error reaches onSearchResults as null.
		String data = "";
		InputStream iStream = null;
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(strUrl);

			// Creating an http connection to communicate with url
			urlConnection = (HttpURLConnection) url.openConnection();

			// Connecting to url
			urlConnection.connect();

			// Reading data from url
			iStream = urlConnection.getInputStream();

			BufferedReader br = new BufferedReader(new InputStreamReader(
					iStream));

			StringBuffer sb = new StringBuffer();

			String line = "";
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

			data = sb.toString();

			br.close();

		} catch (Exception e) {
			Log.d("Error downloading url", e.toString());
		} finally {
			if (iStream != null) {
				iStream.close();
			}
			urlConnection.disconnect();
		}
		return data;
	}

	/**
	 * Fetches data from url passed
	 */
	public class DownloadTask extends AsyncTask<String, Void, String> {

		/**
		 * Decides which ParserTask follows the download: PLACES or PLACES_DETAILS.
		 */
		private int downloadType = 0;

		// Constructor
		public DownloadTask(int type) {
			this.downloadType = type;
		}

		@Override
		protected String doInBackground(String... url) {

			String data = "";

			try {
				// Fetching the data from web service
				data = downloadUrl(url[0]);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return data;
		}

		/**
		 * Runs on the main thread and chains the matching ParserTask, storing it in the field for
		 * its type.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			switch (downloadType) {
			case PLACES:
				// Creating ParserTask
				placesParserTask = new ParserTask(PLACES);

				// Starting Parsing the JSON string returned by Web Service
				placesParserTask.execute(result);
				break;

			case PLACES_DETAILS:
				// Creating ParserTask
				placeDetailsParserTask = new ParserTask(PLACES_DETAILS);

				// Starting Parsing the JSON string
				// returned by Web Service
				placeDetailsParserTask.execute(result);
			}
		}
	}

	/**
	 * A class to parse the Google Places in JSON format 
	 * InputStream{url, string, etc ) --> Output data
	 */
	public class ParserTask extends
			AsyncTask<String, Integer, List<HashMap<String, String>>> {

		/**
		 * Selects the parser in the background and the handling of its result afterwards.
		 */
		int parserType = 0;

		public ParserTask(int type) {
			this.parserType = type;
		}

		@Override
		protected List<HashMap<String, String>> doInBackground(String... jsonData) {

			JSONObject jObject;
			List<HashMap<String, String>> places = null;

			PlaceJSONParser placeJsonParser = new PlaceJSONParser();
			PlaceDetailsJSONParser placeDetailsJsonParser = new PlaceDetailsJSONParser();

			try {
				// Both parsers are built on each run but only the one for parserType is used; any
				// exception leaves places null.
				jObject = new JSONObject(jsonData[0]);

				switch (parserType) {
				case PLACES:
					places = placeJsonParser.parse(jObject);
					break;
				case PLACES_DETAILS:
					places = placeDetailsJsonParser.parse(jObject);
				}

			} catch (Exception e) {
				Log.d("Exception", e.toString());
			}
			return places;
		}

		/**
		 * Suggestions go to onSearchResults; a picked place's result is read as the location, then
		 * the NE corner, then the SW corner, each with "lat" and "lng" strings.
		 */
		@Override
		protected void onPostExecute(List<HashMap<String, String>> result) {
			
			if (getActivity() == null) return;
			switch (parserType) {
			case PLACES:
				onSearchResults(result);
				break;

			case PLACES_DETAILS:
				// Parsing failed, nothing to show
				if (result == null)
					break;
				HashMap<String, String> location = result.get(0);
				HashMap<String, String> NE = result.get(1);
				HashMap<String, String> SW = result.get(2);
				double lat = Double.parseDouble(location.get("lat"));
				double lng = Double.parseDouble(location.get("lng"));
				View view = getActivity().getCurrentFocus();
				if (view != null) {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				// The picked place goes to whichever fragment MainActivity.mPreviousFragment is.
				// For this fragment it sets the custom location and bounds, raises customSearch
				// and reruns initializePosition, which fetches and then fits the camera; the other
				// two fragments only get their static fields set.
				Fragment mPreviousFragment = MainActivity.mPreviousFragment;
				if (mPreviousFragment instanceof HomeFragment) {
					mCustomLocation = new Location("");
					mCustomLocation.setLatitude(lat);
					mCustomLocation.setLongitude(lng);
					HomeFragment.NE = NE;
					HomeFragment.SW = SW;
					customSearch = true;
					initializePosition();
				} else if (mPreviousFragment instanceof ReportItFragment) {
					ReportItFragment.mCustomLocation = new Location("");
					ReportItFragment.mCustomLocation.setLatitude(lat);
					ReportItFragment.mCustomLocation.setLongitude(lng);
					ReportItFragment.NE = NE;
					ReportItFragment.SW = SW;
				} else if (mPreviousFragment instanceof SOSEmergencyFragment) {
					SOSEmergencyFragment.mCustomLocation = new Location("");
					SOSEmergencyFragment.mCustomLocation.setLatitude(lat);
					SOSEmergencyFragment.mCustomLocation.setLongitude(lng);
				}
				break;
			}
		}
	}

	/**
	 * Replaces the suggestion rows with one change notification. Results are dropped while the
	 * search text is empty, so a lookup that finishes after the box is cleared adds nothing.
	 */
	public void onSearchResults(List<HashMap<String, String>> results) {
		mAdapter.setNotifyOnChange(false);
		mAdapter.clear();
		if (results != null && (mSearchView.getText().length() > 0)) {
			mAdapter.addAll(results);
		}
		mAdapter.setNotifyOnChange(true);
		mAdapter.notifyDataSetChanged();
		showProgressBar(false);
	}

	/**
	 * Shows the error as a single suggestion row through the normal result path.
	 */
	public void onSearchError(Throwable error) {
		onSearchResults(getErrorResult(error));
	}

	/**
	 * Picking a suggestion clears and closes the box, then fetches details for the item's
	 * "reference".
	 */
	private void onItemClick(HashMap<String, String> item) {
		mSearchView.setText("");
		mSearchView.setActivated(false);
		placeDetailsDownloadTask = new DownloadTask(PLACES_DETAILS);
		String url = getPlaceDetailsUrl(item.get("reference"));
		
		placeDetailsDownloadTask.execute(url);
		mAdapter.clear();
	}

	private void showProgressBar(boolean show) {
		mSearchView.getMenu().findItem(R.id.menu_progress).setVisible(show);
	}

	private void showClearButton(boolean show) {
		mSearchView.getMenu().findItem(R.id.menu_clear).setVisible(show);
	}

	/**
	 * Builds one row whose "description" is HTML: the error class name in bold red, then its
	 * message.
	 */
	private List<HashMap<String, String>> getErrorResult(Throwable error) {
		final String key = "description";
		HashMap<String, String> results = new HashMap<>();
		results.put(
				key,
				"<font color='red'><b>" + error.getClass().getSimpleName()
						+ ":</b></font> " + error.getMessage());
		List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		data.add(results);
		return data;
	}

	/**
	 * Each call starts a separate download; progress shows only while the box is active, and
	 * onSearchResults hides it again.
	 */
	private void search(final String text) {
		showProgressBar(mSearchView.isActivated());
		placesDownloadTask = new DownloadTask(PLACES);
		String url = getAutoCompleteUrl(text);
		
		placesDownloadTask.execute(url);
	}

	/**
	 * Tints the search arrow icon with the theme's colorControlNormal.
	 */
	private void updateNavigationIcon() {
		Context theme = mSearchView.getContext();
		Drawable drawable = new SearchArrowDrawable(theme);
		drawable = DrawableCompat.wrap(drawable);
		DrawableCompat.setTint(drawable, ViewUtils.getThemeAttrColor(theme,
				R.attr.colorControlNormal));
		mSearchView.setIcon(drawable);
	}

	public void onSearchStarted(String currentQuery) {
	}

	/**
	 * Confirms and sends a check-in from userLocation; the success text depends on the "isCompany"
	 * flag in the "userdetails" preferences. When userLocation is null the call only copies
	 * MainActivity.mUserLocation, with no dialog, so a second call is needed to send; an error
	 * shows only when both are null.
	 */
	private void requestCheckIn() {
		if (userLocation != null) {
			androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
					getActivity());
			builder.setMessage(R.string.confirmation_checkin_request_message)
					.setTitle(R.string.confirmation);

			builder.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							new CheckInRequest(getActivity(), userLocation,
									new CheckInRequest.ResponseHandler() {

										@Override
										public void response(
												GenericResponse response) {
											if (getActivity() == null) return;
											SharedPreferences settings = getActivity()
													.getSharedPreferences(
															"userdetails", Context.MODE_PRIVATE);
											boolean isCompany = settings
													.getBoolean("isCompany",
															false);
											if (response != null) {
												if (response != null) {
													if (response.isSuccess()) {

														new android.app.AlertDialog.Builder(
																getActivity())
																.setTitle(
																		getActivity()
																				.getString(
																						R.string.check_in))
																.setPositiveButton(
																		android.R.string.ok,
																		null)
																.setMessage(
																		getActivity()
																				.getString(
																						isCompany == true ? R.string.sent_check_in
																								: R.string.sent_check_in_public))
																.show();
													} else {
														// Sending failed, show
														// dialog

														new android.app.AlertDialog.Builder(
																getActivity())
																.setTitle(
																		getActivity()
																				.getString(
																						R.string.error))
																.setMessage(
																		getActivity()
																				.getString(
																						R.string.no_sent_check_in))
																.setPositiveButton(
																		android.R.string.ok,
																		null)
																.show();
													}
												} else {
													new android.app.AlertDialog.Builder(
															getActivity())
															.setTitle(
																	getActivity()
																			.getString(
																					R.string.error))
															.setMessage(
																	getActivity()
																			.getString(
																					R.string.no_sent_check_in))
															.setPositiveButton(
																	android.R.string.ok,
																	null)
															.show();
												}
											}
										}
									}).execute();
						}
					});
			builder.setNegativeButton(R.string.no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// User cancelled the dialog
						}
					});
			// Create the AlertDialog
			builder.create();

			builder.show();
		} else {
			if (MainActivity.mUserLocation != null)
				userLocation = MainActivity.mUserLocation;
			else {
				new androidx.appcompat.app.AlertDialog.Builder(getActivity())
						.setTitle(getActivity().getString(R.string.error))
						.setMessage(
								getActivity().getString(
										R.string.no_sent_emergency_help))
						.setPositiveButton(android.R.string.ok, null).show();
			}
		}

	}

	/**
	 * Confirms, then sends an emergency request from MainActivity.mUserLocation. On success the
	 * dialog's two dial buttons open the dialer with MainActivity.emergencyContactNumber; a failed
	 * response shows an error and a null response shows nothing.
	 */
	private void requestSOS() {
		boolean telephoneAvailable = Utils.isTelephonyEnabled(getActivity());

		// Create an alert dialog to ask user for confirmation
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.confirmation_sos_request_message).setTitle(
				R.string.confirmation);
		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// The location is checked when Yes is pressed, not when the dialog opens.
						if (MainActivity.mUserLocation != null)
							new EmergencyAssistanceRequest(getActivity(),
									MainActivity.mUserLocation,
									new EmergencyAssistanceRequest.ResponseHandler() {

										@Override
										public void response(
												GenericResponse response) {
											if (getActivity() == null) return;
											if (response != null) {
												if (response.isSuccess()) {

													new androidx.appcompat.app.AlertDialog.Builder(
															getActivity())
															.setTitle(
																	getActivity()
																			.getString(
																					R.string.emergency_help))
															.setMessage(
																	getActivity()
																			.getString(
																					R.string.sent_emergency_help))
															.setNegativeButton(
																	"Call Security Assistance",
																	new DialogInterface.OnClickListener() {
																		public void onClick(
																				DialogInterface dialog,
																				int whichButton) {
																			Intent callIntent = new Intent(
																					Intent.ACTION_DIAL);
																			callIntent
																					.setData(Uri
																							.parse("tel:"
																									+ MainActivity.emergencyContactNumber));
																			startActivity(callIntent);
																		}
																	})
															.setNeutralButton(
																	"Call Medical Helpline",
																	new DialogInterface.OnClickListener() {
																		public void onClick(
																				DialogInterface dialog,
																				int whichButton) {
																			Intent callIntent = new Intent(
																					Intent.ACTION_DIAL);
																			callIntent
																					.setData(Uri
																							.parse("tel:"
																									+ MainActivity.emergencyContactNumber));
																			startActivity(callIntent);
																		}
																	})
															.setPositiveButton(
																	android.R.string.ok,
																	null)
															.show();
												} else {
													// Sending failed, show
													// dialog

													new androidx.appcompat.app.AlertDialog.Builder(
															getActivity())
															.setTitle(
																	getActivity()
																			.getString(
																					R.string.error))
															.setMessage(
																	getActivity()
																			.getString(
																					R.string.no_sent_emergency_help))
															.setPositiveButton(
																	android.R.string.ok,
																	null)
															.show();
												}

											}
										}
									}).execute();
						else
							new androidx.appcompat.app.AlertDialog.Builder(getActivity())
									.setTitle(
											getActivity().getString(
													R.string.error))
									.setMessage(
											getActivity()
													.getString(
															R.string.no_sent_emergency_help))
									.setPositiveButton(android.R.string.ok,
											null).show();

					}
				});
		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User cancelled the dialog
					}
				});
		// Create the AlertDialog
		builder.create();
		builder.show();

	}

	/**
	 * Hides every registered body and then shows the given one, so only one of the three is
	 * visible.
	 */
	public void setVisibleSlidePanel(RelativeLayout view) {
		for (ViewGroup v : slideViews) {
			v.setVisibility(View.INVISIBLE);
		}
		view.setVisibility(View.VISIBLE);
	}

	public void setSlidePanelStatus(PanelState state) {
		mSlidingPanel.setPanelState(state);
	}

	/**
	 * Toggle drawable made of four quarter-circle Bezier arcs at 0, 90, 180 and 270 degrees with a
	 * 9 dp radius, each paired with a line of a cross model twice that radius wide.
	 */
	private static class CustomDrawable extends ToggleDrawable {
		public CustomDrawable(Context context) {
			super(context);
			final float radius = ViewUtils.dpToPx(9);
			final CrossModel model = new CrossModel(radius * 2);
			add(Bezier.quadrant(radius, 0), model.downLine);
			add(Bezier.quadrant(radius, 90), model.upLine);
			add(Bezier.quadrant(radius, 180), model.upLine);
			add(Bezier.quadrant(radius, 270), model.downLine);
		}
	}

	/**
	 * Animates suggestion rows: added rows slide down from one row height above while fading in,
	 * removed rows fade out, and moves finish at once. Add animations run only while the search
	 * box is active.
	 */
	private static class CustomSuggestionItemAnimator extends BaseItemAnimator {
		private static final Interpolator INTERPOLATOR_ADD = new DecelerateInterpolator(
				3);
		private static final Interpolator INTERPOLATOR_REMOVE = new AccelerateInterpolator(
				3);
		private final FloatingSearchView mSearchView;

		public CustomSuggestionItemAnimator(FloatingSearchView mSearchView) {
			this.mSearchView = mSearchView;
			setAddDuration(150);
			setRemoveDuration(150);
		}

		@Override
		protected void preAnimateAdd(RecyclerView.ViewHolder holder) {
			if (!mSearchView.isActivated())
				return;

			ViewCompat.setTranslationX(holder.itemView, 0);
			ViewCompat.setTranslationY(holder.itemView, -holder.itemView
					.getHeight());
			ViewCompat.setAlpha(holder.itemView, 0);
		}

		@Override
		protected ViewPropertyAnimatorCompat onAnimateAdd(
				RecyclerView.ViewHolder holder) {
			if (!mSearchView.isActivated())
				return null;

			// The start delay grows with position: 150 / 2 = 75 ms per row, so the row at position
			// 3 starts after 225 ms.
			return ViewCompat.animate(holder.itemView).translationY(0).alpha(1)
					.setStartDelay(getAddDuration() / 2 * holder.getLayoutPosition())
					.setInterpolator(INTERPOLATOR_ADD);
		}

		/**
		 * Reports the move as finished without animating and returns false, so no move is queued.
		 */
		@Override
		public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
			dispatchMoveFinished(holder);
			return false;
		}

		@Override
		protected ViewPropertyAnimatorCompat onAnimateRemove(
				RecyclerView.ViewHolder holder) {
			return ViewCompat.animate(holder.itemView).alpha(0).setStartDelay(0)
					.setInterpolator(INTERPOLATOR_REMOVE);
		}
	}

	/**
	 * Row holder; a click on the text container passes the item at the current adapter position to
	 * onItemClick.
	 */
	private class SuggestionViewHolder extends RecyclerView.ViewHolder {

		TextView text, url;
		ImageView left, right;

		public SuggestionViewHolder(View itemView) {
			super(itemView);
			text = (TextView) itemView.findViewById(R.id.text);
			itemView.findViewById(R.id.text_container).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onItemClick(mAdapter.getItem(getAdapterPosition()));
						}
					});
		}

		void bind(HashMap<String, String> item) {
			text.setText(item.get("description"));
		}
	}

	/**
	 * Recycler adapter over suggestion maps; each row shows only the "description" entry.
	 */
	private class SearchAdapter extends
			ArrayRecyclerAdapter<HashMap<String, String>, SuggestionViewHolder> {

		private LayoutInflater inflater;

		SearchAdapter() {
			setHasStableIds(true);
		}

		@Override
		public SuggestionViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			if (inflater == null)
				inflater = LayoutInflater.from(parent.getContext());
			return new SuggestionViewHolder(inflater.inflate(
					R.layout.item_suggestion, parent, false));
		}

		@Override
		public void onBindViewHolder(SuggestionViewHolder holder, int position) {
			holder.bind(getItem(position));
		}

		/**
		 * Ids are positions, so with stable ids an id stands for a slot rather than a particular
		 * suggestion.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * Fetches SOS contacts for userLocation. From the first country only, it sets button
	 * visibility, the emergency map, the embassy list, MainActivity.mGeneralHealthData and the
	 * shared SOS map. mEmergencyContacts is replaced on any success, and is empty when no country
	 * came back.
	 */
	private void updateContacts() {
		
		new SOSContactsFetcher(getActivity(), userLocation, new SOSContactsFetcher.ResponseHandler() {

					@Override
					public void response(GenericResponse response) {

						if (response != null) {

							if (response.isSuccess()) {
								int sosType = 0;
								mSOSContacts = Utils.parseSOSContact(response.getResponse());
								HashMap<String, Type> emergencyMap = new HashMap<>();
								HashMap<String, Object> embassyMap = new HashMap<String, Object>();
								// The TreeMap keeps the other contact types sorted by name for the
								// shared SOS map.
								TreeMap<String, Object> sosMap = new TreeMap<String, Object>();

								if (mSOSContacts != null
										&& mSOSContacts.getData().size() > 0) {
									Datum data = mSOSContacts.getData()
											.get(0);

									// Use the first country contacts only.
									if (mSOSContacts.getData().get(0)
											.getTypes().size() > 0)
										for (Type type : data.getTypes()) {

											// Each type is tagged with its country before it is
											// stored.
											type.setAdditionalProperty(
													"country",
													data.getCountry());
											sosType = 0;

											if (type.getType()
													.equalsIgnoreCase("Police")
													|| type.getType()
															.equalsIgnoreCase(
																	"Ambulance")
													|| type.getType()
															.equalsIgnoreCase(
																	"Fire"))
												sosType = 1;
											
											if (type
													.getType()
													.equalsIgnoreCase(
															"Police")) {
												if (type.getItems().size() > 0)
													mPoliceDetailsButton
															.setVisibility(View.VISIBLE);
												else
													mPoliceDetailsButton
															.setVisibility(View.GONE);
											}

											if (type
													.getType()
													.equalsIgnoreCase("Diseases & Vaccinations"))
													MainActivity.mGeneralHealthData = type;

											if (type.getType()
													.equalsIgnoreCase(
															"Embassy")) {

												if (type.getItems().size() > 0) {
													mEmbassyDetailsButton
															.setVisibility(View.VISIBLE);
													mEmbassies = type;
												} else
													mEmbassyDetailsButton
															.setVisibility(View.GONE);
											}
											
											// Only Police, Ambulance and Fire entries go into the
											// emergency map. They are keyed by the type string
											// exactly as returned, so the dialog lookups for
											// "Police", "Fire" and "Ambulance" only match that
											// exact case. The other types' items go into the SOS
											// map under their type.
											if (sosType ==1)
												emergencyMap.put(type.getType(), type);
											else
												sosMap.put(type.getType(), type.getItems());
											
										}
									// Fire & Med reads the first item of both types, so it shows
									// only when both have one.
									Type fire = emergencyMap.get("Fire");
									Type ambulance = emergencyMap.get("Ambulance");
									mFireMedDetailsButton.setVisibility(fire != null && fire.getItems().size() > 0
											&& ambulance != null && ambulance.getItems().size() > 0 ? View.VISIBLE : View.GONE);
									ApplicationController.sharedInstance()
											.setSOSEmergencyMap(sosMap);

								}
								mEmergencyContacts = emergencyMap;

							}
						}
					}
				}).execute();
	}
	
	/**
	 * LruCache counts each entry as one unless sizeOf is overridden, so this bound is an entry
	 * count: a 256 MB heap gives 268435456 / 1024 / 8 = 32768 entries.
	 */
	private void initCache() {
	    cache = new LruCache<>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
	}
	
	
	/**
	 * Lookup only; returns null for a label never rendered or already evicted.
	 */
	private BitmapDescriptor getBitmapDescriptor(String cacheLabel) {
		return cache.get(cacheLabel);
	}
	
	/**
	 * Renders the view into a bitmap only on a miss and stores it under the label. A hit ignores
	 * the view's current tint, so callers set up the template before the first use of a label.
	 */
	private BitmapDescriptor getBitmapDescriptor(String cacheLabel, View mCustomMarkerView) {
	    BitmapDescriptor cachedValue = cache.get(cacheLabel);
	    if (cachedValue == null) {
	    	cachedValue = BitmapDescriptorFactory.fromBitmap(generateCustomMarker(getContext(), mCustomMarkerView));
	        cache.put(cacheLabel, cachedValue);
	    }

	    return cachedValue;
	}
	
	// Convert a view to bitmap
	private Bitmap generateCustomMarker(Context context, View v) {
		// Measures and lays out the view at screen size, then draws it into an ARGB_8888 bitmap of
		// its measured size. The raw pixel counts carry no MeasureSpec mode bits, so they act as
		// UNSPECIFIED specs and the wrap-content view takes its natural size; the context must be
		// an Activity because of the cast.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		v.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		v.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
		v.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(v.getMeasuredWidth(),
				v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		v.draw(canvas);
		return bitmap;
	}

	private void updateUserLocation() {
		// update user's location
		if (currentUserMarker != null)
			currentUserMarker.remove();

		// The pin is placed at MainActivity.mUserLocation, which must be non-null, with the fixed
		// user-position drawable rather than the cached template icons.
		currentUserMarker = mGoogleMap
				.addMarker(new MarkerOptions()
						.position(
								new LatLng(MainActivity.mUserLocation
										.getLatitude(),
										MainActivity.mUserLocation
												.getLongitude())).icon(
										BitmapDescriptorFactory
										.fromResource(R.drawable.ic_user_position)));
		// The marker and info window listeners know the user's own pin by this category.
		Alert myLocation = new Alert();
		myLocation.setCategory(getActivity().getString(R.string.alert_my_location));
		currentUserMarker.setTag(myLocation);
		markerInfoMap.put(currentUserMarker, myLocation);
	}
}
