/*
 * Drives the main screen's Health tab (position 5) and Profile tab (position 6) for company,
 * public and manager users against the test server. Each test logs in through a stored session
 * cookie, places the device, opens the main screen and clicks through rows. Robolectric only
 * records the intents a click starts, so the tests read them with nextStarted and build the target
 * activity themselves with started. Results are checked on screen and in the server's log of
 * requests, whose entries keep their params and the user that sent them.
 */
package au.com.ci.zerorisk.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import au.com.ci.zerorisk.tracker.activity.CompanyHealthActivity;
import au.com.ci.zerorisk.tracker.activity.ContactListActivity;
import au.com.ci.zerorisk.tracker.activity.CorporateLoginActivity;
import au.com.ci.zerorisk.tracker.activity.CorporateUserActivity;
import au.com.ci.zerorisk.tracker.activity.GeneralActivity;
import au.com.ci.zerorisk.tracker.activity.LoginActivity;
import au.com.ci.zerorisk.tracker.activity.MainActivity;
import au.com.ci.zerorisk.tracker.activity.PdfActivity;
import au.com.ci.zerorisk.tracker.activity.WHOCovidActivity;
import au.com.ci.zerorisk.tracker.activity.WorldwideEmergencyActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Health and profile. */
public class HealthProfileTest extends AppTest {

    /**
     * The running test's main screen, kept so a tab can be selected on it after it opens.
     */
    private MainActivity main;

    /** Opens the tab once the main screen knows the user and the region. */
    private View openTab(String email, String password, boolean company, int position) throws Exception {
        session(email, password);
        deviceAt(SYDNEY_LAT, SYDNEY_LNG);
        main = openMain(email, company);
        // userType starts as the empty string set in AppTest, so isEmpty, not null, marks it as
        // still unknown.
        waitFor("the user and the region", () -> !MainActivity.userType.isEmpty() && MainActivity.currentCountryCode != null
                && MainActivity.mGeneralHealthData != null);
        selectTab(main, position);
        return shown(main).getView();
    }

    @Test
    public void companyHealthOffersEveryService() throws Exception {
        // Tab 5 is Health; the company worker signs in with an empty password.
        View health = openTab("worker@acme.com.au", "", true, 5);
        assertEquals("Australia", ((TextView) health.findViewById(R.id.profile_covid_country)).getText().toString());
        // The emergency services row is shown to this company user, while the public test below
        // expects it hidden.
        assertEquals(View.VISIBLE, health.findViewById(R.id.emergency_services_layout).getVisibility());

        health.findViewById(R.id.general_health_layout).performClick();
        // The click only records the intent; started builds and runs the general information
        // screen from it.
        GeneralActivity info = started(GeneralActivity.class, nextStarted());
        assertTrue(texts(info.getWindow().getDecorView()).toString().contains("Routine vaccinations"));

        health.findViewById(R.id.emergency_services_layout).performClick();
        // The emergency services row leads to a tel: intent carrying the company's number.
        assertEquals("tel:1800 555 010", nextStarted().getData().toString());

        health.findViewById(R.id.covid_layout).performClick();
        Intent covid = nextStarted();
        // The COVID screen gets the region's country code as its content, and its web view loads a
        // page ending in that code.
        assertEquals("au", covid.getStringExtra("content"));
        WHOCovidActivity who = started(WHOCovidActivity.class, covid);
        assertTrue(shadowOf((WebView) who.findViewById(R.id.web_view)).getLastLoadedUrl().endsWith("/country/au"));

        health.findViewById(R.id.worldwide_emergency_layout).performClick();
        WorldwideEmergencyActivity worldwide = started(WorldwideEmergencyActivity.class, nextStarted());
        ListView countries = (ListView) worldwide.findViewById(R.id.general_list);
        // The country list loads over the network, so the test waits for all four rows instead of
        // reading the adapter at once.
        waitFor("the countries", () -> countries.getAdapter().getCount() == 4);
        // Row 1 is built straight from the adapter, and its section header carries the country
        // name.
        View france = countries.getAdapter().getView(1, null, countries);
        assertEquals("France", ((TextView) france.findViewById(R.id.sectionSeparator)).getText().toString());
        france.findViewById(R.id.ww_emeergency_ambulance).performClick();
        // The dial is started from the worldwide screen, so its intent is read from that
        // activity's shadow, not the application's.
        assertEquals("tel:15", shadowOf(worldwide).getNextStartedActivity().getData().toString());

        health.findViewById(R.id.company_health_layout).performClick();
        CompanyHealthActivity form = started(CompanyHealthActivity.class, nextStarted());
        form.findViewById(R.id.company_health_email).performClick();
        // The form's dialog follows a server call, and that call carries the signed-in user's
        // email.
        waitFor("the form", () -> dialogTexts(latestDialog()).toString().contains("health form"));
        assertEquals("worker@acme.com.au", server.requests("mob/healthRequestLogin").get(0).params.get("email"));
    }

    @Test
    public void publicHealthHidesCompanyServicesAndNeedsARegionForCovid() throws Exception {
        session("traveller@example.com", "Secret1!");
        // The device is put at coordinates the test expects no region for, so only the region
        // request is awaited, not a country code.
        deviceAt(0.5, -30.0);
        main = openMain("traveller@example.com", false);
        waitForRequests("mob/getCurrentRegion", 1);
        selectTab(main, 5);
        View health = shown(main).getView();
        // A public user sees neither of the company rows.
        assertEquals(View.GONE, health.findViewById(R.id.company_health_layout).getVisibility());
        assertEquals(View.GONE, health.findViewById(R.id.emergency_services_layout).getVisibility());
        health.findViewById(R.id.covid_layout).performClick();
        // Without a region the COVID row shows a notice in a dialog.
        assertTrue(dialogTexts(latestDialog()).toString().contains("We could not determine your current location"));
        health.findViewById(R.id.general_health_layout).performClick();
        // With no health data loaded, the general screen is sent a fallback message as its
        // content.
        assertEquals("No health information has been found", nextStarted().getStringExtra("content"));
    }

    @Test
    public void publicProfileShowsNamesContactsAndPolicies() throws Exception {
        // Tab 6 is Profile.
        View profile = openTab("traveller@example.com", "Secret1!", false, 6);
        assertEquals("traveller@example.com", ((TextView) profile.findViewById(R.id.user_profile_name)).getText().toString());
        // The name fields fill in after a server answer, while the email heading is already set.
        waitFor("the names", () -> ((TextView) profile.findViewById(R.id.profile_input_firstname)).getText().toString().equals("Tess"));
        assertEquals("Traveller", ((TextView) profile.findViewById(R.id.profile_input_lastname)).getText().toString());
        assertEquals(View.GONE, profile.findViewById(R.id.layout_company_dashboard).getVisibility());

        profile.findViewById(R.id.profile_emergency_contacts).performClick();
        ContactListActivity contacts = started(ContactListActivity.class, nextStarted());
        ListView list = (ListView) contacts.findViewById(R.id.general_list);
        // The contact list starts with one contact.
        assertEquals(1, list.getAdapter().getCount());
        // a contact the server refuses is not listed
        contacts.findViewById(R.id.add_icon).performClick();
        ((android.app.AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An empty address is sent and refused; waiting for the network calls to end makes the
        // count below be read after that answer.
        waitForNetwork();
        assertEquals(1, list.getAdapter().getCount());
        contacts.findViewById(R.id.add_icon).performClick();
        android.app.AlertDialog add = (android.app.AlertDialog) latestDialog();
        ((EditText) add.findViewById(R.id.dialog_input)).setText("dad@example.com");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The second add uses a real address, and the list grows to two once the server accepts
        // it.
        waitFor("the new contact", () -> list.getAdapter().getCount() == 2);
        assertEquals("dad@example.com", texts(list.getAdapter().getView(1, null, list)).get(0));
        // Index 1 is the second update request, the accepted one, recorded as sent by the
        // signed-in user.
        assertEquals("traveller@example.com", server.requests("mob/updateUserEmergencyContacts").get(1).user);

        profile.findViewById(R.id.profile_privacy_policy).performClick();
        Intent policy = nextStarted();
        // The policy link is built from the server's base URL.
        assertEquals(server.url() + "stores/ZeroRiskPP.pdf", policy.getStringExtra("pdf_url"));
        PdfActivity pdf = started(PdfActivity.class, policy);
        LinearLayout pages = (LinearLayout) pdf.findViewById(R.id.pdf_pages);
        // Pages are added once the document has downloaded, and the server must see exactly one
        // fetch of it.
        waitFor("the document", () -> pages.getChildCount() > 0);
        assertEquals(1, server.requests("stores/ZeroRiskPP.pdf").size());
        profile.findViewById(R.id.profile_end_user).performClick();
        assertEquals(server.url() + "stores/ZeroRiskEU.pdf", nextStarted().getStringExtra("pdf_url"));

        profile.findViewById(R.id.profile_logout_button).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Logout goes back to the login screen and removes the stored email from the userdetails
        // preferences.
        assertNull(app.getSharedPreferences("userdetails", 0).getString("email", null));
    }

    @Test
    public void managerDashboardActivatesAndDeactivatesUsers() throws Exception {
        // The manager is a company user whose profile shows the dashboard and hides the name
        // fields.
        View profile = openTab("manager@acme.com.au", "", true, 6);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.layout_company_dashboard).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.profile_firstname_layout).getVisibility());
        profile.findViewById(R.id.profile_company_dashboard).performClick();
        CorporateLoginActivity entry = started(CorporateLoginActivity.class, nextStarted());
        // The dashboard entry screen starts the user list itself, so that intent is read from its
        // own shadow.
        Intent usersIntent = shadowOf(entry).getNextStartedActivity();
        assertEquals(CorporateUserActivity.class.getName(), usersIntent.getComponent().getClassName());
        CorporateUserActivity users = started(CorporateUserActivity.class, usersIntent);
        ListView list = (ListView) users.findViewById(R.id.list_corporate_users);
        // The adapter stays null until the users arrive.
        waitFor("the users", () -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        // Rows are state headers followed by that state's users: one inactive user, then two
        // active ones.
        assertEquals(List.of("Inactive", "blocked@acme.com.au", "Active", "worker@acme.com.au", "driver@acme.com.au"), headlines(list));
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);

        // Deactivating row 3, worker, moves it under Inactive ahead of blocked: Inactive, worker,
        // blocked, Active, driver.
        list.getAdapter().getView(3, null, list).findViewById(R.id.cuser_deactivate).performClick();
        waitFor("the change", () -> headlines(list).equals(List.of("Inactive", "worker@acme.com.au", "blocked@acme.com.au", "Active", "driver@acme.com.au")));
        // Activating row 2, now blocked, puts it last in the Active group: Inactive, worker,
        // Active, driver, blocked.
        list.getAdapter().getView(2, null, list).findViewById(R.id.cuser_activate).performClick();
        waitFor("the change", () -> headlines(list).equals(List.of("Inactive", "worker@acme.com.au", "Active", "driver@acme.com.au", "blocked@acme.com.au")));
        // Index 1 is the second state change, the activation, sent with live set to true.
        assertEquals("true", server.requests("mob/setUserState").get(1).params.get("live"));
    }

    /**
     * The first shown text of each row, which is a header's label or a user's email.
     */
    private static List<String> headlines(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)).get(0));
        }
        return rows;
    }
}
