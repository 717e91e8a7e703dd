/*
 * Drives RegisterActivity's ViewPager through its four pages in order: email, password, details
 * and plan, at indexes 0 to 3. page waits for a page's fragment and view to exist, because the
 * pager creates them lazily, and fillAccount uses it to walk the first three pages with valid
 * input. A purchase is delivered by calling the activity's billing listener directly, which then
 * registers the subscription and opens the main screen.
 */
package au.com.ci.zerorisk.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import au.com.ci.zerorisk.tracker.activity.MainActivity;
import au.com.ci.zerorisk.tracker.activity.RegisterActivity;
import au.com.ci.zerorisk.tracker.fragment.RegisterDetailsFragment;
import au.com.ci.zerorisk.tracker.fragment.RegisterEmailFragment;
import au.com.ci.zerorisk.tracker.fragment.RegisterPasswordFragment;
import au.com.ci.zerorisk.tracker.fragment.RegisterPlanFragment;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

/** Register, choose a plan, and (with a purchase the test makes the store report) log in. */
public class RegisterTest extends AppTest {

    /**
     * Set by openRegister, which every test calls before any helper.
     */
    private RegisterActivity register;

    /**
     * Waits until the pager has created the fragment and its view, then returns that view.
     */
    private View page(Class<? extends Fragment> type) {
        waitFor(type.getSimpleName(), () -> findPage(type) != null && findPage(type).getView() != null);
        return findPage(type).getView();
    }

    /**
     * Returns the first fragment of the given type held by the activity's fragment manager, or
     * null.
     */
    private Fragment findPage(Class<? extends Fragment> type) {
        for (Fragment fragment : register.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * 0 is email, 1 password, 2 details and 3 plan.
     */
    private int currentPage() {
        return ((androidx.viewpager.widget.ViewPager) register.findViewById(R.id.register_view_pager)).getCurrentItem();
    }

    private void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private void openRegister() {
        // An empty intent, so the activity starts on the email page with no extras.
        register = Robolectric.buildActivity(RegisterActivity.class, new Intent()).setup().get();
    }

    private void fillAccount(String email) {
        View emailPage = page(RegisterEmailFragment.class);
        type(emailPage, R.id.input_email, email);
        // The email page checks the address with the server before advancing, hence the wait.
        emailPage.findViewById(R.id.button_submit).performClick();
        waitFor("the password page", () -> currentPage() == 1);
        View passwordPage = page(RegisterPasswordFragment.class);
        type(passwordPage, R.id.input_password, "Passw0rd!");
        type(passwordPage, R.id.input_confirm_password, "Passw0rd!");
        // The password page validates locally, so the details page can be requested straight away.
        passwordPage.findViewById(R.id.button_submit).performClick();
        View detailsPage = page(RegisterDetailsFragment.class);
        type(detailsPage, R.id.input_firstname, "Nina");
        type(detailsPage, R.id.input_surname, "New");
        // Submitting details sends registerPublicUser and then moves on to the plan page.
        detailsPage.findViewById(R.id.button_submit).performClick();
        waitFor("the plan page", () -> currentPage() == 3);
    }

    @Test
    public void registerListsPlansAndAPaidPurchaseLogsIn() throws Exception {
        openRegister();
        fillAccount("nina@example.com");
        assertEquals("Nina", server.requests("mob/registerPublicUser").get(0).params.get("firstName"));

        RecyclerView plans = (RecyclerView) page(RegisterPlanFragment.class).findViewById(R.id.subscription_skus);
        // Three adapter items must be present before the rows can be read.
        waitFor("the plans", () -> plans.getAdapter() != null && plans.getAdapter().getItemCount() == 3);
        // A RecyclerView creates no child views until it is measured and laid out, so texts could
        // find nothing without these two calls.
        plans.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        plans.layout(0, 0, 480, 1600);
        assertTrue(texts(plans).toString(), texts(plans).containsAll(java.util.Arrays.asList(
                register.getString(R.string.header_subscriptions), "ZeroRisk Basic (yearly)", "A$49.99", "ZeroRisk Family (yearly)")));

        // the store stand-in is unpaid: buying ends without a purchase, so nothing is registered
        plans.getChildAt(1).findViewById(R.id.button_submit).performClick();
        // A short pause lets the store's answer arrive before the test checks that nothing was
        // registered.
        waitFor("the store's answer", sleep(300));
        assertTrue(server.requests("mob/android/registerSubscription").isEmpty());

        // test code alone makes the store report a purchase of the basic plan
        Purchase purchase = new Purchase("{\"productId\":\"au.com.zri.zerorisk.sub.basic\",\"purchaseToken\":\"t1\"}", "signature");
        ((PurchasesUpdatedListener) register.getBillingManager()).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(purchase));
        // The purchase is registered with the server before the main screen is started, so by this
        // point both have happened.
        waitFor("the main screen", () -> shadowOfApp().peekNextStartedActivity() != null);
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("nina@example.com", main.getStringExtra("email"));
        assertEquals("nina@example.com", server.requests("mob/android/registerSubscription").get(0).params.get("email"));
        assertTrue(register.isBasicYearlySubscribed());
    }

    /**
     * All texts of the latest dialog joined into one string, for contains checks.
     */
    private String dialogMessage() {
        return dialogTexts(latestDialog()).toString();
    }

    @Test
    public void registerPagesRejectBadInput() {
        openRegister();
        View emailPage = page(RegisterEmailFragment.class);
        // An address without a dot after '@' is rejected locally.
        type(emailPage, R.id.input_email, "traveller@example");
        emailPage.findViewById(R.id.button_submit).performClick();
        assertTrue(dialogMessage().contains(register.getString(R.string.email_not_valid)));

        type(emailPage, R.id.input_email, "traveller@example.com");
        emailPage.findViewById(R.id.button_submit).performClick();
        // This rejection comes from the server, and the pager stays on the email page.
        waitFor("the used e-mail", () -> dialogMessage().contains(register.getString(R.string.email_already_exists)));
        assertEquals(0, currentPage());

        // setItem jumps straight to a page, skipping the submits that would normally lead there.
        register.setItem(1);
        View passwordPage = page(RegisterPasswordFragment.class);
        // Each password breaks one rule in turn: too short, no capital, no lowercase letter, no
        // digit, no symbol. All five get the same message.
        for (String weak : new String[]{"Ab1!", "abcdef1!", "ABCDEF1!", "Abcdefg!", "Abcdef12"}) {
            type(passwordPage, R.id.input_password, weak);
            type(passwordPage, R.id.input_confirm_password, weak);
            passwordPage.findViewById(R.id.button_submit).performClick();
            assertTrue(weak, dialogMessage().contains("at least 6 characters"));
        }
        type(passwordPage, R.id.input_password, "Passw0rd!");
        type(passwordPage, R.id.input_confirm_password, "Passw0rd?");
        passwordPage.findViewById(R.id.button_submit).performClick();
        assertTrue(dialogMessage().contains("Your passwords do not match."));
        assertEquals(1, currentPage());

        register.setItem(2);
        View detailsPage = page(RegisterDetailsFragment.class);
        // A name made only of spaces counts as empty.
        type(detailsPage, R.id.input_firstname, "  ");
        detailsPage.findViewById(R.id.button_submit).performClick();
        assertTrue(dialogMessage().contains("You must enter in a first name."));
        type(detailsPage, R.id.input_firstname, "Nina");
        detailsPage.findViewById(R.id.button_submit).performClick();
        assertTrue(dialogMessage().contains("You must enter in a last name."));
        // None of these failures reached the server.
        assertTrue(server.requests("mob/registerPublicUser").isEmpty());

        // Back moves one page back, from details (2) to password (1).
        register.onBackPressed();
        assertEquals(1, currentPage());

        // leaving the plan page before the store lists its plans keeps the app
        org.robolectric.android.controller.ActivityController<RegisterActivity> left =
                Robolectric.buildActivity(RegisterActivity.class, new Intent()).setup();
        // Jumps to the plan page and destroys the activity at once, so the store's answer arrives
        // after destruction. The test passes only if nothing fails during the wait.
        left.get().setItem(3);
        left.get().getSupportFragmentManager().executePendingTransactions();
        left.pause().stop().destroy();
        waitFor("the store's answer", sleep(300));
    }
}
