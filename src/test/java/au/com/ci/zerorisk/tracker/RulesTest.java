/*
 * Checks the shared helpers the screens depend on, calling each one directly rather than through a
 * screen. The response test fixes how a status string maps to success or error. The request test
 * drives real request objects against the recorded server, then against a stopped one. The parser
 * and measurement tests pin exact values, and the last test runs login, a restart through the
 * controller's onCreate, and logout in that order, because each step reads what the step before
 * saved in the userdetails preferences and the cookie store.
 */
package au.com.ci.zerorisk.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.location.Location;

import au.com.ci.zerorisk.tracker.controller.ApplicationController;
import au.com.ci.zerorisk.tracker.model.Alert;
import au.com.ci.zerorisk.tracker.model.SOSContacts;
import au.com.ci.zerorisk.tracker.model.Training;
import au.com.ci.zerorisk.tracker.remoting.RemotingGetBase;
import au.com.ci.zerorisk.tracker.remoting.home.CheckAccountRequest;
import au.com.ci.zerorisk.tracker.remoting.home.ReportLocation;
import au.com.ci.zerorisk.tracker.remoting.home.ReportUserLocation;
import au.com.ci.zerorisk.tracker.remoting.register.EmailUsedRequest;
import au.com.ci.zerorisk.tracker.remoting.register.RegisterAccountRequest;
import au.com.ci.zerorisk.tracker.remoting.reportit.CategoriesFetcher;
import au.com.ci.zerorisk.tracker.remoting.reportit.ReportIncident;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;
import au.com.ci.zerorisk.tracker.remoting.safetytips.SafetyTipsDetailsFetcher;
import au.com.ci.zerorisk.tracker.utils.Utils;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The rules the screens rest on: reading answers, building requests, parsing and measuring. */
public class RulesTest extends AppTest {

    @Test
    public void responseStatusIsReadFromTheJson() throws Exception {
        // A lowercase "success" still counts as success, so the success check ignores case. The
        // next lines show that a FAILURE status is an error and that an unknown status such as
        // BLOCKED is neither.
        GenericResponse ok = GenericResponse.build(this, "{\"status\":\"success\"}");
        assertTrue(ok.isSuccess());
        assertFalse(ok.isError());
        assertTrue(GenericResponse.build(this, "{\"status\":\"FAILURE\",\"friendlyReason\":\"x\"}").isError());
        GenericResponse blocked = GenericResponse.build(this, "{\"status\":\"BLOCKED\"}");
        assertFalse(blocked.isSuccess() || blocked.isError());
        // A body that is HTML rather than JSON is taken as success, while plain text that is
        // neither must throw.
        assertTrue(GenericResponse.build(this, "<html><p>page</p></html>").isSuccess());
        try {
            GenericResponse.build(this, "FAILURE");
            throw new AssertionError("a body that is not JSON must not build");
        } catch (JSONException expected) {
            // the fetchers turn this into a null response
        }
    }

    @Test
    public void requestsHandTheirHandlerAnAnswerAndAFailureWhenTheServerGivesNone() throws Exception {
        session("traveller@example.com", "Secret1!");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each handler appends to this one list, so its size counts how many requests answered at
        // all, whatever their status.
        List<GenericResponse> answers = new ArrayList<>();
        new ReportLocation(activity, fix(SYDNEY_LAT, SYDNEY_LNG), answers::add).execute();
        new ReportUserLocation(activity, fix(SYDNEY_LAT, SYDNEY_LNG), true, answers::add).execute();
        new CheckAccountRequest(activity, "traveller@example.com", answers::add).execute();
        waitForNetwork();
        assertEquals(3, answers.size());
        assertTrue(answers.get(0).isSuccess() && answers.get(1).isSuccess());
        // CheckAccountRequest goes to the check-in path with the email as a parameter, read back
        // from the first request the server recorded there.
        assertEquals("traveller@example.com", server.requests("zero_risk/mobile/requestCheckIn").get(0).params.get("email"));

        // With the server stopped, every request fails to connect, yet all five handlers must
        // still be called, each with a non-null error response.
        server.stop();
        answers.clear();
        new EmailUsedRequest(activity, "nina@example.com", answers::add).execute();
        new RegisterAccountRequest(activity, "nina@example.com", "Passw0rd!", "Nina", "New", answers::add).execute();
        new CategoriesFetcher(activity, answers::add).execute();
        new ReportIncident(activity, new LatLng(SYDNEY_LAT, SYDNEY_LNG), "Flood", "Weather", answers::add).execute();
        new SafetyTipsDetailsFetcher(activity, "zero_risk/tips/a.html", answers::add).execute();
        waitForNetwork();
        assertEquals(5, answers.size());
        for (GenericResponse answer : answers) {
            assertTrue(answer != null && answer.isError());
        }
    }

    @Test
    public void requestUrlsEncodeValuesOnly() {
        // A LinkedHashMap keeps insertion order, which the expected query string depends on.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("email", "a b@c.com");
        params.put("latitude", "-33.8");
        assertEquals(server.url() + "mob/x?email=a+b%40c.com&latitude=-33.8", RemotingGetBase.generateDynamicURL("mob/x", params));
        assertEquals(server.url() + "mob/x", RemotingGetBase.generateDynamicURL("mob/x", new LinkedHashMap<>()));
    }

    @Test
    public void parsersReadTheServersShapesAndFailAsDocumented() {
        // Number fields arrive as strings: the grouping comma in "1,234.5" is dropped to give
        // 1234.5, and the empty longitude reads as 0.
        List<Alert> alerts = Utils.parseAlertJson("{\"data\":[{\"alertId\":\"7\",\"rating\":\"High\",\"fromCommunity\":\"TRUE\","
                + "\"latitude\":\"1,234.5\",\"longitude\":\"\",\"radiusInKm\":\"2.5\",\"riskAssessmentUrl\":\"http://h/a/zero_risk/r.pdf\"}]}");
        assertEquals(1234.5, alerts.get(0).getLatitude(), 0);
        assertEquals(0, alerts.get(0).getLongitude(), 0);
        assertEquals(2.5, alerts.get(0).getRadius(), 0);
        // The bare 3 in the data array is skipped, so three entries give two alerts.
        assertTrue(Utils.parseAlertJson("{\"data\":[{\"alertId\":\"1\"},{\"alertId\":\"2\"}, 3]}").size() == 2);
        // Airports and safety tips are stricter: a single entry that is not an object makes the
        // whole parse return null.
        assertNull(Utils.parseAirportJson("{\"data\":[1]}"));
        assertNull(Utils.parseSafetyTips("{\"data\":[{\"title\":\"A\",\"url\":\"zero_risk/a\"}, 1]}"));
        // A tip url is cut to begin at "zero_risk/", dropping the host and any folder before it.
        assertEquals("zero_risk/tips/a.html", Utils.parseSafetyTips("{\"data\":[{\"title\":\"A\",\"url\":\"http://h/x/zero_risk/tips/a.html\"}]}").get(0).getUrl());
        assertEquals(List.of("Crime"), Utils.parseAlertCategoryJson("{\"data\":[\"Crime\"]}"));
        // an answer without its data array has no alerts or categories; a tip url outside the
        // server's folder is kept; a post without a share count is read
        assertTrue(Utils.parseAlertJson("{\"status\":\"SUCCESS\"}").isEmpty());
        assertTrue(Utils.parseAlertCategoryJson("{\"status\":\"SUCCESS\"}").isEmpty());
        assertEquals("", Utils.parseSafetyTips("{\"data\":[{\"title\":\"A\",\"url\":\"\"}]}").get(0).getUrl());
        assertEquals(1, Utils.parseNewsJson("{\"data\":[{\"title\":\"A\",\"numberOfShares\":\"\"}]}").size());

        // Training details stay plain maps read by key, not typed objects.
        Training training = Utils.parseTraining("{\"data\":[{\"title\":\"Health\",\"details\":[{\"title\":\"First aid\",\"url\":\"u\"}]}]}").get(0);
        assertEquals("Health", training.getTitle());
        assertEquals("u", training.getDetails().get(0).get("url"));
        assertNull(Utils.parseTraining("not json"));

        // Here latitude is a JSON number, not a string as in the alerts.
        SOSContacts contacts = Utils.parseSOSContact("{\"status\":\"SUCCESS\",\"data\":[{\"country\":\"France\",\"types\":[{\"type\":\"Embassy\","
                + "\"note\":\"kept\",\"items\":[{\"name\":\"A\",\"content\":\"c\",\"latitude\":48.8}]}]}]}");
        assertEquals("France", contacts.getData().get(0).getCountry());
        // A key the model does not name, such as note, is kept in the type's additional properties
        // instead of being dropped.
        assertEquals("kept", contacts.getData().get(0).getTypes().get(0).getAdditionalProperties().get("note"));
        // A missing longitude stays null rather than 0, unlike the alert parser.
        assertNull(contacts.getData().get(0).getTypes().get(0).getItems().get(0).getLongitude());
        // A data field that is not an array makes the whole result null.
        assertNull(Utils.parseSOSContact("{\"data\":\"nope\"}"));
    }

    @Test
    public void textLocationAndDistanceRules() {
        // The pair "<b>" marks the text as HTML, while a lone "<" followed by a space does not,
        // and null is simply not HTML.
        assertTrue(Utils.isHtml("a <b> c"));
        assertFalse(Utils.isHtml("a < b"));
        assertFalse(Utils.isHtml(null));
        assertTrue(Utils.isLocationNull(null));
        // A fresh Location sits at 0,0 and counts as no location; moving only its longitude to 10
        // is enough to count as a real one.
        assertTrue(Utils.isLocationNull(new Location("")));
        Location equator = new Location("");
        equator.setLongitude(10);
        assertFalse(Utils.isLocationNull(equator));
        // One degree of latitude along a meridian gives 111.19 in "K", 60.0 in "N" and 69.09 in
        // "M", so the unit letter only scales the same arc. The same point twice must give exactly
        // 0.
        assertEquals(111.19, Utils.distanceFrom(0, 0, 1, 0, "K"), 0.001);
        assertEquals(60.0, Utils.distanceFrom(0, 0, 1, 0, "N"), 0.01);
        assertEquals(69.09, Utils.distanceFrom(0, 0, 1, 0, "M"), 0.001);
        assertEquals(0, Utils.distanceFrom(-37.56, 145.0, -37.56, 145.0, "K"), 0);
        // As a double, 2.675 is stored just below itself and rounds down to 2.67, while 1.25 is
        // exact and rounds half up to 1.3.
        assertEquals(2.67, Utils.round(2.675, 2), 0);
        assertEquals(1.3, Utils.round(1.25, 1), 0);
    }

    @Test
    public void loginAndItineraryAreSavedAndRestoredAndLogoutClearsThem() throws Exception {
        ApplicationController controller = ApplicationController.sharedInstance();
        // loginAs copies the cookie set for the server's address into the userdetails preferences,
        // where it reads back as "abc".
        android.webkit.CookieManager.getInstance().setCookie(server.url(), "IPhoneAppCookie=abc");
        controller.loginAs("traveller@example.com", true);
        assertEquals("abc", app.getSharedPreferences("userdetails", 0).getString("IPhoneAppCookie", null));
        controller.updateItineraryData("{\"trip\":\"Paris\"}");
        assertEquals("Paris", controller.getAllItineraryData().get("trip"));
        // a reply that does not parse is not cached, so the next start still reads the trip
        controller.updateItineraryData("{\"trip\":");

        // Clearing the cookie store before onCreate shows that the restart puts the cookie back
        // from the saved preferences.
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
        // onCreate is called again by hand to rerun the start-up restore over what was saved.
        controller.onCreate();
        ApplicationController restored = ApplicationController.sharedInstance();
        assertTrue(restored.isCompany());
        assertEquals("traveller@example.com", restored.getEmail());
        assertEquals("Paris", restored.getAllItineraryData().get("trip"));
        assertTrue(android.webkit.CookieManager.getInstance().getCookie(server.url()).contains("IPhoneAppCookie=abc"));

        // Logout needs an activity; afterwards both the saved email and the server's cookie are
        // gone.
        restored.logout(org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get());
        assertNull(app.getSharedPreferences("userdetails", 0).getString("email", null));
        assertNull(android.webkit.CookieManager.getInstance().getCookie(server.url()));
    }
}
