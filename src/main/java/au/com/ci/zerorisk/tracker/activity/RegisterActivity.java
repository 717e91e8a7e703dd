/*
 * Runs a four-page sign-up flow in a pager whose swiping is turned off, and holds the sign-up data
 * that each page reads and writes through the UserData getters and setters. Pages change through
 * setItem and through back presses, which step back one page until the first page hands back to
 * the system. A BillingManager built in onCreate reports to UpdateListener. When billing setup
 * finishes, the plan page is told it can use this activity as its BillingProvider. When purchases
 * change, the two subscription flags are rebuilt, and on a first registration each purchase is
 * sent to the server, followed by a login that opens MainActivity.
 */
package au.com.ci.zerorisk.tracker.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import au.com.ci.support.LockableViewPager;
import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.billing.BillingManager;
import au.com.ci.zerorisk.tracker.billing.BillingProvider;
import au.com.ci.zerorisk.tracker.fragment.RegisterDetailsFragment;
import au.com.ci.zerorisk.tracker.fragment.RegisterEmailFragment;
import au.com.ci.zerorisk.tracker.fragment.RegisterFragment;
import au.com.ci.zerorisk.tracker.fragment.RegisterPasswordFragment;
import au.com.ci.zerorisk.tracker.fragment.RegisterPlanFragment;
import au.com.ci.zerorisk.tracker.remoting.billing.RegisterPurchasesRequest;
import au.com.ci.zerorisk.tracker.remoting.login.LoginPublicChecker;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as the shared store for the registration pages and as the billing source for the plan page.
 */
public class RegisterActivity extends FragmentActivity implements
        RegisterFragment.UserData, BillingProvider {


    private static final String TAG = "RegisterActivity";
    private RegisterPlanFragment mRegisterPlanFragment;
    private LockableViewPager mViewPager;
    private FragmentPagerAdapter mPagerAdapter;
    private HashMap<String, String> userData = new HashMap<String, String>();
    private BillingManager mBillingManager;
    private UpdateListener mUpdateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_register);
        // The adapter fixes the page order; see RegisterPagerAdapter.
        mPagerAdapter = new RegisterPagerAdapter(getSupportFragmentManager());
        mViewPager = (LockableViewPager) findViewById(R.id.register_view_pager);
        mViewPager.setSwipeable(false);
        mViewPager.setCurrentItem(0);
        mViewPager.setAdapter(mPagerAdapter);
        mUpdateListener = new UpdateListener();
        // The manager reports setup and purchase changes to mUpdateListener, so the listener must
        // exist before this call.
        mBillingManager = new BillingManager(this, mUpdateListener);
        // One plan page is kept so that the adapter returns this same instance at position 3, and
        // onBillingManagerSetupFinished reaches the page that is actually shown.
        mRegisterPlanFragment = new RegisterPlanFragment();
    }

    /**
     * Asks the input method service to hide the keyboard for the window of the activity's
     * currently focused view.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Lets callers reach setFirstRegister, which decides whether updated purchases are registered
     * with the server.
     */
    public UpdateListener getUpdateListener() {
        return mUpdateListener;
    }

    @Override
    public void onBackPressed() {
        // Back steps one page back, so on page 2 it shows page 1. On page 0 the default behaviour
        // runs and finishes the activity.
        int current = mViewPager.getCurrentItem();
        if (current > 0) {
            current--;
            setItem(current);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Runs when the billing client is ready, and lets the plan page start querying billing through
     * this activity.
     */
    private void onBillingManagerSetupFinished() {
       mRegisterPlanFragment.onManagerReady(this);
    }

    public void setItem(int item){
        mViewPager.setCurrentItem(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * These accessors let each page store its field here, so the values outlive page changes and
     * are available when purchases are registered.
     */
    @Override
    public String getEmailAddress() {
        return this.emailAddress;
    }


    @Override
    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }


    @Override
    public String getPassword() {
        return this.password;
    }


    @Override
    public void setPassword(String password) {
        this.password = password;
    }

   @Override
    public String getFirstName() {
        return this.firstName;
    }


    @Override
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public String getLastName() {
        return this.lastName;
    }


    @Override
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * emailAddress and password are read again in UpdateListener to register purchases and to log
     * in.
     */
    private String emailAddress;
    private String password;
    private String firstName;
    private String lastName;
    /**
     * The store tokens are kept for the pages through the setters and are not read elsewhere in
     * this class.
     */
    private String androidOrderToken;
    private String androidPaymentToken;

    @Override
    public String getAndroidOrderToken() {
        return this.androidOrderToken;
    }

    @Override
    public void setAndroidOrderToken(String androidOrderToken) {
        this.androidOrderToken = androidOrderToken;
    }

    @Override
    public String getAndroidPaymentToken() {
        return this.androidPaymentToken;
    }

    @Override
    public void setAndroidPaymentToken(String androidPaymentToken) {
        this.androidPaymentToken = androidPaymentToken;
    }

    @Override
    public BillingManager getBillingManager() {
        return mBillingManager;
    }

    @Override
    public boolean isBasicYearlySubscribed() {
        return mBasicYearly;
    }

    /**
     * These flags are rebuilt from scratch on every purchase update.
     */
    private boolean mBasicYearly;
    private boolean mFamilyYearly;

    @Override
    public boolean isFamilyYearlySubscribed() {
        return mFamilyYearly;
    }

    /**
     * Receives BillingManager callbacks and turns them into flag updates and server requests.
     */
    private class UpdateListener implements BillingManager.BillingUpdatesListener {

        @Override
        public void setFirstRegister(boolean firstRegister) {
            this.firstRegister = firstRegister;
        }

        /**
         * Stays false unless setFirstRegister(true) is called, so by default purchases update only
         * the flags.
         */
        private boolean firstRegister = false;

        @Override
        public void onBillingClientSetupFinished() {
            onBillingManagerSetupFinished();
        }

        /**
         * Consumption results are only logged.
         */
        @Override
        public void onConsumeFinished(String token, BillingResult result) {
            Log.d(TAG, "Consumption finished. Purchase token: " + token + ", result: " + result);
            result.getResponseCode();
            Log.d(TAG, "End consumption flow.");
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // Both flags are reset before the scan, so a subscription missing from the new list
            // clears its flag. For example, a list holding one purchase with the basic SKU ends
            // with mBasicYearly true and mFamilyYearly false.
            mBasicYearly = false;
            mFamilyYearly = false;
            for (final Purchase purchase : purchases) {
                // updating purchases
                for (final String sku : purchase.getSkus()) {
                    switch (sku) {
                        case "au.com.zri.zerorisk.sub.basic":
                            mBasicYearly = true;
                            break;
                        case "sub_test1":
                            mFamilyYearly = true;
                            break;
                    }
                }
                // StringUtils.isNotBlank rejects null, empty and whitespace-only emails, and
                // firstRegister must be set. When both hold, one request is sent per purchase.
                if (StringUtils.isNotBlank(emailAddress) && firstRegister) {
                    // Sends the purchase's original JSON and its signature, together with the
                    // email and the key, for the server to link to the account.
                    new RegisterPurchasesRequest(
                            RegisterActivity.this,
                            emailAddress,
                            BASE_64_ENCODED_PUBLIC_KEY,
                            purchase.getOriginalJson(),
                            purchase.getSignature(),
                            new RegisterPurchasesRequest.ResponseHandler() {
                                @Override
                                public void response(GenericResponse response) {
                                    // On a null or unsuccessful response nothing further happens.
                                    if (response != null) {
                                        if (response.isSuccess()) {
                                            new AlertDialog.Builder(RegisterActivity.this)
                                                    .setMessage("Your subscription has been sucessfully been associated with your account.")
                                                    .setPositiveButton(android.R.string.ok, null)
                                                    .create();
                                            // Logs in with the stored email and password. On
                                            // success MainActivity opens as a personal account,
                                            // and finish removes the registration screen from the
                                            // back stack.
                                            new LoginPublicChecker(RegisterActivity.this, emailAddress, password, new LoginPublicChecker.ResponseHandler() {
                                                @Override
                                                public void response(GenericResponse response) {
                                                    if (response != null) {
                                                        if (response.isSuccess()) {
                                                            Intent showDashboard = new Intent(RegisterActivity.this, MainActivity.class);
                                                            showDashboard.putExtra("email", emailAddress);
                                                            showDashboard.putExtra("isCompany", false);
                                                            RegisterActivity.this.startActivity(showDashboard);
                                                            RegisterActivity.this.finish();
                                                        }
                                                    }
                                                }
                                            }).execute();
                                        }

                                    }
                                }
                            }
                    ).execute();
                }
            }
        }
    }


    /**
     * Serves the pages in the order email, password, details, plan.
     */
    public class RegisterPagerAdapter extends FragmentPagerAdapter {

        public RegisterPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only for a page it does not already hold, so
            // pages 0 to 2 are created on demand. Page 3 always returns the kept instance.
            switch(position) {
                case 0:
                    return new RegisterEmailFragment();
                case 1:
                    return new RegisterPasswordFragment();
                case 2:
                    return new RegisterDetailsFragment();
                case 3:
                    return mRegisterPlanFragment;
                default:
                    return new RegisterEmailFragment();
            }
        }

        @Override
        public int getCount() {
            // Must stay in step with the cases in getItem. With a count of 4 the default case is
            // never reached.
            return 4;
        }
    }

    /**
     * Passed with every purchase registration request.
     */
    private static final String BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
}
