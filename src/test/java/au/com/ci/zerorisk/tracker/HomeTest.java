/*
 * Exercises the Home tab against the test server: its map pins and alert list, the check-in and
 * SOS buttons, the SOS panel with local contacts, and place search. openHome puts the device in
 * Sydney and opens the main screen. homeShown then fetches the tab's map through getMapAsync and
 * waits for the network calls to end, so every test starts with the map and its first answers
 * drawn. Alert pins are found by the Alert in each marker's tag, and the pin whose category is My
 * location is the user's own. Dialogs are answered through answer, which handles either
 * AlertDialog class.
 */
package au.com.ci.zerorisk.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import au.com.ci.zerorisk.tracker.activity.AlertDetailActivity;
import au.com.ci.zerorisk.tracker.activity.GeneralActivity;
import au.com.ci.zerorisk.tracker.activity.MainActivity;
import au.com.ci.zerorisk.tracker.activity.SOSEmergencyListActivity;
import au.com.ci.zerorisk.tracker.fragment.HomeFragment;
import au.com.ci.zerorisk.tracker.fragment.ReportItFragment;
import au.com.ci.zerorisk.tracker.model.Alert;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;
import com.mypopsy.widget.FloatingSearchView;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The home map, check-in, SOS, the SOS panel and place search. */
public class HomeTest extends AppTest {

    /**
     * These three are replaced by homeShown each time Home is shown again, so helpers always read
     * the current view and map.
     */
    private MainActivity main;
    private View home;
    private GoogleMap map;

    private void openHome(String email, boolean company) {
        deviceAt(SYDNEY_LAT, SYDNEY_LNG);
        main = openMain(email, company);
        homeShown();
    }

    /** Shows the given tab, then Home again. */
    private void homeAfter(int tab) {
        // Leaving Home for another tab and coming back rebuilds Home's view, which homeShown then
        // picks up.
        selectTab(main, tab);
        selectTab(main, 0);
        homeShown();
    }

    private void homeShown() {
        home = shown(main).getView();
        // Cleared first so the wait below sees this view's map, not one kept from an earlier Home.
        map = null;
        ((MapView) home.findViewById(R.id.mapView)).getMapAsync(googleMap -> map = googleMap);
        waitFor("the map", () -> map != null);
        // Home fetches on start and when the map first reports its camera; both answers are drawn before a test looks
        waitForNetwork();
    }

    /**
     * Every marker tagged with an Alert except the user's own pin; markers with other tags or none
     * are skipped.
     */
    private List<Alert> alertPins() {
        List<Alert> alerts = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            if (marker.getTag() instanceof Alert && !((Alert) marker.getTag()).getCategory().equals("My location")) {
                alerts.add((Alert) marker.getTag());
            }
        }
        return alerts;
    }

    /**
     * The first pin of the category, failing at once when there is none rather than handing a null
     * to the test.
     */
    private Marker pinOf(String category) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getTag() instanceof Alert && ((Alert) marker.getTag()).getCategory().equals(category)) {
                return marker;
            }
        }
        throw new AssertionError("no pin for " + category);
    }

    /**
     * Returns null rather than failing, so a test can wait until the pin appears.
     */
    private Marker myPin() {
        for (Marker marker : map.getMarkers()) {
            if (marker.getTag() instanceof Alert && ((Alert) marker.getTag()).getCategory().equals("My location")) {
                return marker;
            }
        }
        return null;
    }

    private ListView list() {
        return (ListView) home.findViewById(R.id.list_alert);
    }

    /**
     * Resolves a color resource to the value the circles' strokes are compared with.
     */
    private int color(int id) {
        return ContextCompat.getColor(app, id);
    }

    @Test
    public void homeShowsNearbyAlertsAndPlaces() {
        openHome("traveller@example.com", false);
        // Waits for all four alert pins before any counts are compared.
        waitFor("the alert pins", () -> alertPins().size() == 4);
        // the alert 35 days old is listed but gets no pin
        assertEquals(5, list().getAdapter().getCount());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.no_alerts_textview).getVisibility());
        List<Integer> strokes = new ArrayList<>();
        for (Circle circle : map.getCircles()) {
            strokes.add(circle.getStrokeColor());
        }
        // The strokes must come in this order as getCircles returns them: orange, grey, then red.
        assertEquals(List.of(color(R.color.risk_orange), color(R.color.grey), color(R.color.risk_red)), strokes);

        // new alerts flash: their icon changes a second later, the others' stays
        Marker protest = pinOf("Protest"), crime = pinOf("Petty crime");
        Object protestIcon = protest.getIcon(), crimeIcon = crime.getIcon();
        // Moves the main looper's clock one second ahead so the delayed icon change of the flash
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNotEquals(protestIcon, protest.getIcon());
        assertEquals(crimeIcon, crime.getIcon());

        // a row opens the alert's details
        list().performItemClick(list().getAdapter().getView(0, null, list()), 0, 0);
        Intent details = nextStarted();
        // The alert reaches the details screen as a parcelable extra named selectedAlert.
        Alert first = details.getParcelableExtra("selectedAlert");
        assertEquals("Protest", first.getCategory());
        AlertDetailActivity detail = started(AlertDetailActivity.class, details);
        // The details screen shows the category, the rating's text and the address among its
        // texts.
        assertTrue(texts(detail.getWindow().getDecorView()).containsAll(List.of("Protest", "High", "Martin Place, Sydney NSW")));

        // a pin opens the alert panel, and "go to" takes the camera there
        map.deliverMarkerClick(pinOf("Flooding"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.slide_alert_layout).getVisibility());
        assertEquals("Flooding", ((TextView) home.findViewById(R.id.slide_alert_title)).getText().toString());
        assertTrue(((TextView) home.findViewById(R.id.slide_distance_location)).getText().toString().endsWith("km away"));
        home.findViewById(R.id.slide_alert_goto).performClick();
        // The camera must reach zoom 16 centred on the pin's latitude before the test goes on.
        waitFor("the camera", () -> map.getCameraPosition().zoom == 16);
        assertEquals(-33.8150, map.getCameraPosition().target.latitude, 1e-6);

        // the other tabs list and pin hospitals, hotels and airports
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        // Tab 1 requests hospitals; the list then holds three of them and no alert pins remain.
        waitForRequests("mob/getNearbyHospitals", 1);
        waitFor("the hospitals", () -> list().getAdapter().getCount() == 3 && alertPins().isEmpty());
        assertEquals("Sydney Hospital", texts(list().getAdapter().getView(0, null, list())).get(0));
        assertEquals(4, map.getMarkers().size());
        tabs.getTabAt(3).select();
        waitFor("the airports", () -> list().getAdapter().getCount() == 2);
        // An airport row shows its IATA code among its texts.
        assertTrue(texts(list().getAdapter().getView(0, null, list())).contains("IATA Code: SYD"));
        tabs.getTabAt(2).select();
        waitFor("the hotels", () -> list().getAdapter().getCount() == 2 && map.getMarkers().size() == 3);

        // Home shown again after another tab opens at the device's place with its alerts
        homeAfter(1);
        waitFor("the alert pins", () -> alertPins().size() == 4);
        // The camera is back on the device's latitude at zoom 14, not on the pin visited earlier.
        assertEquals(SYDNEY_LAT, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(14, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void noAlertsNearbyShowsTheNotice() {
        // The device is put where the test expects no alerts nearby.
        deviceAt(35.68, 139.69);
        main = openMain("traveller@example.com", false);
        home = shown(main).getView();
        // Two alert requests, one on start and one on the map's first camera report, are awaited
        // before the notice is checked.
        waitForRequests("mob/getAlertsNearbyRecent", 2);
        waitFor("the notice", () -> home.findViewById(R.id.no_alerts_textview).getVisibility() == View.VISIBLE);
        // The empty list is hidden while the notice shows.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.list_alert).getVisibility());
    }

    /**
     * The two AlertDialog classes share no type with getButton, so each is cast; idling afterwards
     * lets the click's posted work run.
     */
    private void answer(Dialog dialog, int button) {
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(button).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(button).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a Home button and accepts the confirmation dialog it opens.
     */
    private void confirm(int buttonId) {
        home.findViewById(buttonId).performClick();
        answer(latestDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void checkInIsSentWithTheRightWording() throws Exception {
        session("traveller@example.com", "Secret1!");
        openHome("traveller@example.com", false);
        confirm(R.id.slide_button_request_checkin);
        // The public user's success text differs from the company wording checked in the next
        // test.
        waitFor("the answer", () -> dialogTexts(latestDialog()).contains(main.getString(R.string.sent_check_in_public)));
        // The latitude arrives as the text of the double, so it is compared through
        // String.valueOf, as in "-33.8688".
        assertEquals(String.valueOf(SYDNEY_LAT), server.requests("zero_risk/mobile/requestCheckIn").get(0).params.get("latitude"));
        // The server records the check-in as the signed-in user.
        assertEquals("traveller@example.com", server.requests("zero_risk/mobile/requestCheckIn").get(0).user);
    }

    @Test
    public void companyCheckInUsesTheCompanyWording() throws Exception {
        session("worker@acme.com.au", "");
        openHome("worker@acme.com.au", true);
        // The user's pin appears after a later answer, so the test waits before clicking it.
        waitFor("the user's pin", () -> myPin() != null);
        // the user's own pin opens the SOS panel, and its info window checks in
        map.deliverMarkerClick(myPin());
        assertEquals(View.VISIBLE, home.findViewById(R.id.slide_sos_view).getVisibility());
        map.deliverInfoWindowClick(myPin());
        // Accepts the confirmation opened by the info window click.
        answer(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor("the answer", () -> dialogTexts(latestDialog()).contains(main.getString(R.string.sent_check_in)));
    }

    @Test
    public void checkInAndSosFailuresAreShown() {
        // No session is stored here, and the test expects both requests to fail and their failure
        // texts to show.
        openHome("traveller@example.com", false);
        confirm(R.id.slide_button_request_checkin);
        waitFor("the failure", () -> dialogTexts(latestDialog()).contains(main.getString(R.string.no_sent_check_in)));
        confirm(R.id.slide_button_request_sos);
        waitFor("the failure", () -> dialogTexts(latestDialog()).contains(main.getString(R.string.no_sent_emergency_help)));
    }

    @Test
    public void sosIsSentAndOffersTheEmergencyNumber() throws Exception {
        session("worker@acme.com.au", "");
        openHome("worker@acme.com.au", true);
        // The emergency number comes from a server answer, and the dialog's negative button below
        // dials it, so it must be set first.
        waitFor("the user's number", () -> MainActivity.emergencyContactNumber != null);
        confirm(R.id.slide_button_request_sos);
        waitFor("the answer", () -> dialogTexts(latestDialog()).contains(main.getString(R.string.sent_emergency_help)));
        assertEquals("worker@acme.com.au", server.requests("zero_risk/mobile/requestSOS").get(0).user);
        // The negative button of the sent dialog starts a dial intent with that number.
        answer(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:1800 555 010", call.getData().toString());

        // a long press on the SOS menu item asks too
        FloatingSearchView search = (FloatingSearchView) home.findViewById(R.id.search);
        // A long press asks for confirmation, just as the SOS button does.
        search.findViewById(R.id.menu_sos).performLongClick();
        assertTrue(dialogTexts(latestDialog()).contains(main.getString(R.string.confirmation_sos_request_message)));
    }

    @Test
    public void sosPanelGivesTheLocalContacts() throws Exception {
        // CALL_PHONE is granted before Home opens; the police dialog below is then expected to
        // start a tel intent.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        session("traveller@example.com", "Secret1!");
        openHome("traveller@example.com", false);
        FloatingSearchView search = (FloatingSearchView) home.findViewById(R.id.search);
        // A short press on the SOS menu item opens the SOS panel.
        search.findViewById(R.id.menu_sos).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.slide_sos_view).getVisibility());
        // The embassy button shows only once the local contacts have loaded.
        waitFor("the contacts", () -> home.findViewById(R.id.slide_button_embassy).getVisibility() == View.VISIBLE);
        // the country's other contacts are kept for the lists that open from them
        assertEquals(3, ((List<?>) au.com.ci.zerorisk.tracker.controller.ApplicationController.sharedInstance().getSOSEmergencyMap().get("Hospitals")).size());

        home.findViewById(R.id.slide_button_police).performClick();
        // The dialog text is the alert_police string with the police number filled in.
        assertTrue(dialogTexts(latestDialog()).contains(main.getString(R.string.alert_police, "000")));
        answer(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("tel:000", nextStarted().getData().toString());
        home.findViewById(R.id.slide_button_firemed).performClick();
        // alert_firemed takes two numbers, here both 000.
        assertTrue(dialogTexts(latestDialog()).contains(main.getString(R.string.alert_firemed, "000", "000")));

        home.findViewById(R.id.slide_button_embassy).performClick();
        Intent embassies = nextStarted();
        SOSEmergencyListActivity list = started(SOSEmergencyListActivity.class, embassies);
        ListView rows = (ListView) list.findViewById(R.id.general_list);
        // The embassy list holds three rows.
        assertEquals(3, rows.getAdapter().getCount());
        // nearest first: the US consulate is on Martin Place
        assertEquals("Consulate General of the United States, Sydney", texts(rows.getAdapter().getView(0, null, rows)).get(0));
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        GeneralActivity place = started(GeneralActivity.class, shadowOf(list).getNextStartedActivity());
        // The place screen shows its map, which then holds one marker titled with the chosen
        // place.
        assertEquals(View.VISIBLE, place.findViewById(R.id.map_container).getVisibility());
        GoogleMap[] placeMap = new GoogleMap[1];
        ((MapView) place.findViewById(R.id.mapView)).getMapAsync(m -> placeMap[0] = m);
        waitFor("the place's map", () -> placeMap[0] != null && placeMap[0].getMarkers().size() == 1);
        assertEquals("Consulate General of the United States, Sydney", placeMap[0].getMarkers().get(0).getTitle());

        home.findViewById(R.id.report_incident_button).performClick();
        Dialog report = latestDialog();
        ((EditText) report.findViewById(R.id.dialog_input)).setText("Suspicious package at the ferry wharf");
        // The typed text is sent as the report's content.
        answer(report, DialogInterface.BUTTON_POSITIVE);
        waitFor("the report", () -> dialogTexts(latestDialog()).contains(main.getString(R.string.report_sent)));
        assertEquals("Suspicious package at the ferry wharf", server.requests("zero_risk/mobile/reportIncident").get(0).params.get("content"));
    }

    /** Types in Home's search box and picks the one suggestion, which must read as given. */
    private RecyclerView pick(String typed, String suggestion) {
        FloatingSearchView search = (FloatingSearchView) home.findViewById(R.id.search);
        search.setActivated(true);
        search.setText(typed);
        // Child 1 of the search view is the suggestion list.
        RecyclerView suggestions = (RecyclerView) ((ViewGroup) search).getChildAt(1);
        // Suggestions come from the autocomplete request, so the test waits for exactly one.
        waitFor("the suggestions", () -> suggestions.getAdapter().getItemCount() == 1);
        // A RecyclerView only creates item views when laid out, so it is measured and laid out
        // here before row 0 is read.
        suggestions.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        suggestions.layout(0, 0, 480, 800);
        assertEquals(suggestion, texts(suggestions.getChildAt(0)).get(0));
        // The pick is made by clicking the row's text container.
        suggestions.getChildAt(0).findViewById(R.id.text_container).performClick();
        return suggestions;
    }

    @Test
    public void pickedPlaceMovesTheMapAndRefetches() {
        openHome("traveller@example.com", false);
        waitFor("the alert pins", () -> alertPins().size() == 4);
        // a place picked on Home, even after another tab, is Home's
        homeAfter(1);
        RecyclerView suggestions = pick("paris", "Paris, France");
        // The typed text is sent as the autocomplete input.
        assertEquals("paris", server.requests("maps/api/place/autocomplete/json").get(0).params.get("input"));

        // The latitude from the details answer becomes Home's custom location.
        waitFor("the place", () -> HomeFragment.mCustomLocation != null && HomeFragment.mCustomLocation.getLatitude() == 48.8566);
        waitFor("the alerts there", () -> alertPins().size() == 1 && alertPins().get(0).getCategory().equals("Strike"));
        // The camera centre is compared within 0.001 degrees, since it is not the place's exact
        // latitude.
        assertEquals(48.8589, map.getCameraPosition().target.latitude, 1e-3);
        // Details are requested with the picked suggestion's reference.
        assertEquals("place-paris", server.requests("maps/api/place/details/json").get(0).params.get("reference"));

        ((FloatingSearchView) home.findViewById(R.id.search)).setText("atlantis");
        // A second autocomplete request is awaited, and its answer must leave no suggestions.
        waitForRequests("maps/api/place/autocomplete/json", 2);
        waitFor("no suggestions", () -> suggestions.getAdapter().getItemCount() == 0);

        // a place picked on Home opened from Report It is Report It's
        homeAfter(2);
        pick("parra", "Parramatta NSW, Australia");
        waitFor("Report It's place", () -> ReportItFragment.mCustomLocation != null && ReportItFragment.mCustomLocation.getLatitude() == -33.815);
        // Home's own custom location keeps the latitude of the earlier pick.
        assertEquals(48.8566, HomeFragment.mCustomLocation.getLatitude(), 1e-9);
    }
}
