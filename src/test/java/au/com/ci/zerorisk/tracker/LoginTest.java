/*
 * Robolectric tests that drive LoginActivity through app start, public login, company login with
 * device-validation polling, and the EULA and register links. Each test calls openLogin first,
 * because it fills the login field that fillIn, clickLogin and awaitingValidation read. Outcomes
 * are checked three ways: the requests the test server recorded, the next activity intent the app
 * queued, and the latest dialog shown. storeSession writes preferences and the itinerary cache
 * file and reruns the application's onCreate, so the controller has loaded them before the screen
 * opens.
 */
package au.com.ci.zerorisk.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import au.com.ci.zerorisk.tracker.activity.LoginActivity;
import au.com.ci.zerorisk.tracker.activity.MainActivity;
import au.com.ci.zerorisk.tracker.activity.RegisterActivity;
import au.com.ci.zerorisk.tracker.activity.WebActivity;
import au.com.ci.zerorisk.tracker.controller.ApplicationController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/** App start, public and company login, the EULA page. */
public class LoginTest extends AppTest {

    /**
     * Set by openLogin and read by every other helper, so it stays null until a test opens the
     * screen.
     */
    private LoginActivity login;

    /**
     * setup() drives create, start and resume, so the screen's startup work (the stored-session
     * check and the Play services dialog) has already begun when this returns.
     */
    private LoginActivity openLogin() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        return login;
    }

    /**
     * Sets all three inputs on each call, so every step of a test overrides whatever an earlier
     * step typed.
     */
    private void fillIn(String email, String password, boolean acceptEula) {
        ((EditText) login.findViewById(R.id.input_email)).setText(email);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        ((Switch) login.findViewById(R.id.switch_eula)).setChecked(acceptEula);
    }

    private void clickLogin() {
        login.findViewById(R.id.button_login).performClick();
    }

    /** Restarts the app's process state from what is stored: preferences and the cache file. */
    private void storeSession(String cookie) throws Exception {
        // Mode 0 is MODE_PRIVATE, and commit writes synchronously so the onCreate call below sees
        // these values. The cookie is whatever the caller passes: a real session from the server
        // or a made-up value.
        app.getSharedPreferences("userdetails", 0).edit()
                .putString("email", "traveller@example.com").putBoolean("isCompany", false)
                .putString("IPhoneAppCookie", cookie).putString("Cookie Domain", "127.0.0.1").commit();
        // Replaces the itinerary cache file, whose "trip" key the first test then reads back
        // through the controller.
        try (FileOutputStream out = app.openFileOutput("itineraryData-v1.json", 0)) {
            out.write("{\"trip\":\"Sydney\",\"days\":3}".getBytes());
        }
        ((ApplicationController) app).onCreate();
    }

    @Test
    public void storedSessionOpensTheMainScreen() throws Exception {
        // The string get returns for a real preLogin call becomes the stored cookie, so the
        // startup device check is made as a logged-in user.
        storeSession(get("mob/preLogin?email=traveller@example.com&password=Secret1!"));
        ApplicationController controller = ApplicationController.sharedInstance();
        assertEquals("traveller@example.com", controller.getEmail());
        assertEquals("Sydney", controller.getAllItineraryData().get("trip"));

        openLogin();
        // With a usable stored session the screen skips its form and starts MainActivity by
        // itself; waitFor polls until an intent is queued.
        waitFor("the main screen", () -> shadowOfApp().peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The first recorded isDeviceActive request carries the stored user, which shows the
        // cookie was sent.
        assertEquals("traveller@example.com", server.requests("zero_risk/mobile/isDeviceActive").get(0).user);
    }

    @Test
    public void expiredSessionShowsTheLoginFormAndTheReason() throws Exception {
        // A made-up cookie gets the stored session rejected, so the screen falls back to its form
        // and shows a dialog that mentions expiry.
        storeSession("not-a-session");
        openLogin();
        waitFor("the reason", () -> latestDialog() instanceof AlertDialog && dialogTexts(latestDialog()).toString().contains("expired"));
        assertEquals(View.VISIBLE, login.findViewById(R.id.group_login).getVisibility());
        assertNull(nextStarted());
    }

    @Test
    public void publicLoginChecksEulaEmailAndPassword() {
        openLogin();
        // Robolectric has no Play services, so the first dialog after opening is the availability
        // warning. The first argument to assertTrue prints the dialog texts if the check fails.
        Dialog playServices = latestDialog();
        assertTrue(dialogTexts(playServices).toString(), dialogTexts(playServices).toString().contains("Google Play services"));

        // With the EULA switch off, the click stops at the licence dialog before any network call.
        fillIn("traveller@example.com", "Secret1!", false);
        clickLogin();
        assertTrue(dialogTexts(latestDialog()).contains(login.getString(R.string.license_agreement)));

        // An address without '@' fails locally, which the empty preLogin list below confirms.
        fillIn("traveller.example.com", "Secret1!", true);
        clickLogin();
        assertTrue(dialogTexts(latestDialog()).contains(login.getString(R.string.email_not_valid)));
        assertTrue(server.requests("mob/preLogin").isEmpty());

        // This is the first preLogin request (index 0). The wrong-password text comes back in the
        // server's reply.
        fillIn("traveller@example.com", "wrong", true);
        clickLogin();
        waitFor("the wrong password", () -> dialogTexts(latestDialog()).contains("The e-mail address or password is incorrect."));

        // The second preLogin request (index 1), which the push-token check below reads.
        fillIn("traveller@example.com", "Secret1!", true);
        clickLogin();
        waitFor("the main screen", () -> shadowOfApp().peekNextStartedActivity() != null);
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("traveller@example.com", main.getStringExtra("email"));
        // The default of true makes this fail if the extra is missing altogether.
        assertFalse(main.getBooleanExtra("isCompany", true));
        // without Play Services the token is empty and the login goes on
        assertEquals("", server.requests("mob/preLogin").get(1).params.get("pushToken"));
    }

    /** Types a company address; the password and register button go once the server knows it. */
    private void typeCompanyEmail(String email) {
        // Opens the screen itself, so callers must not call openLogin first.
        openLogin();
        ((EditText) login.findViewById(R.id.input_email)).setText(email);
        // Typing alone triggers the company lookup. Once the server recognises the address, the
        // screen hides both the password field and the register button.
        waitFor("the company check", () -> login.findViewById(R.id.input_password).getVisibility() == View.GONE);
        assertEquals(View.GONE, login.findViewById(R.id.button_register).getVisibility());
        ((Switch) login.findViewById(R.id.switch_eula)).setChecked(true);
        // For a company user, login asks the server to validate the device, then polls
        // isDeviceActive behind a progress dialog.
        clickLogin();
        waitFor("awaiting validation", () -> awaitingValidation() != null);
    }

    /**
     * Scans every dialog shown so far, not just the latest, because alert dialogs can appear on
     * top of the progress dialog. Returns the first matching progress dialog, or null.
     */
    private ProgressDialog awaitingValidation() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialogTexts(dialog).contains(login.getString(R.string.awaiting_validation))) {
                return (ProgressDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void companyLoginWaitsForValidation() throws Exception {
        typeCompanyEmail("worker@acme.com.au");
        // At least one poll has been answered, and it has not yet launched the main screen.
        waitForRequests("zero_risk/mobile/isDeviceActive", 1);
        assertNull(shadowOfApp().peekNextStartedActivity());
        get("stub/validateDevice?email=worker@acme.com.au");
        waitFor("the main screen", () -> shadowOfApp().peekNextStartedActivity() != null);
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("isCompany", false));
        // The company flag is also kept in preferences, where a later start can read it.
        assertTrue(app.getSharedPreferences("userdetails", 0).getBoolean("isCompany", false));
    }

    @Test
    public void blockedCompanyUserIsToldAndPollingStops() {
        typeCompanyEmail("blocked@acme.com.au");
        waitFor("the block", () -> latestDialog() instanceof AlertDialog && dialogTexts(latestDialog()).toString().contains("blocked"));
        assertFalse(awaitingValidation().isShowing());
        // The count is taken after the block, then checked unchanged 2.5 s later, which shows that
        // polling stopped rather than merely slowed.
        int polls = server.requests("zero_risk/mobile/isDeviceActive").size();
        waitFor("a while", sleep(2500));
        assertEquals(polls, server.requests("zero_risk/mobile/isDeviceActive").size());
        assertNull(nextStarted());

        // a poll that gets no answer ends the wait too, and says so
        ShadowDialog.reset();
        // ShadowDialog.reset cleared the shown-dialog list, so awaitingValidation finds the new
        // dialog instead of the dismissed one.
        typeCompanyEmail("driver@acme.com.au");
        // With the server stopped, the next poll gets no answer at all.
        server.stop();
        waitFor("the lost server", () -> dialogTexts(latestDialog()).contains(login.getString(R.string.could_not_get_connection)));
        assertFalse(awaitingValidation().isShowing());
    }

    @Test
    public void cancelStopsWaitingForValidation() {
        typeCompanyEmail("driver@acme.com.au");
        // The negative button is the dialog's cancel action.
        awaitingValidation().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The 5 s pause lets a poll already in flight at cancel time finish before the baseline
        // count is taken.
        waitFor("the last poll", sleep(5000));
        int polls = server.requests("zero_risk/mobile/isDeviceActive").size();
        waitFor("a while", sleep(3000));
        assertEquals(polls, server.requests("zero_risk/mobile/isDeviceActive").size());
        assertNull(nextStarted());
    }

    @Test
    public void unknownCompanyUserGetsTheServersReason() {
        openLogin();
        // An empty password is enough: the email alone triggers isCompanyUser, and because the
        // server does not know the address, the password field stays visible.
        fillIn("nobody@acme.com.au", "", true);
        waitForRequests("mob/isCompanyUser", 1);
        assertEquals(View.VISIBLE, login.findViewById(R.id.input_password).getVisibility());
        clickLogin();
        // The expected text comes from the server's reply, not from app resources.
        waitFor("the reason", () -> dialogTexts(latestDialog()).toString().contains("not registered with Acme Mining"));
    }

    @Test
    public void eulaOpensFromTextAndIcon() {
        openLogin();
        // The text opens WebActivity with a relative URL; the full address is formed when the page
        // loads.
        login.findViewById(R.id.text_eula).performClick();
        Intent eula = nextStarted();
        assertEquals(WebActivity.class.getName(), eula.getComponent().getClassName());
        assertEquals("zero_risk/mobile/public/appEULA.jsp", eula.getStringExtra("url"));
        login.findViewById(R.id.image_info_icon).performClick();
        // The info icon opens the same page, and its intent carries the EULA title.
        assertEquals(login.getString(R.string.eula_title), nextStarted().getStringExtra("title"));

        // The started activity resolves the relative URL against server.url(), so the page is
        // loaded from the test server.
        WebActivity page = started(WebActivity.class, eula);
        assertEquals(server.url() + "zero_risk/mobile/public/appEULA.jsp",
                org.robolectric.Shadows.shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        login.findViewById(R.id.button_register).performClick();
        assertEquals(RegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
