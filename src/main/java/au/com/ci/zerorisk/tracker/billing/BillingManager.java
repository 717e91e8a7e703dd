/*
 * Owns one BillingClient for an activity and connects it as soon as it is built. When setup
 * succeeds, it tells the listener and asks for existing subscriptions. Those results and every
 * purchase from the store's purchase flow both pass through onPurchasesUpdated, which replaces the
 * kept purchase list and forwards it. Callers should wait for onBillingClientSetupFinished before
 * querying products or starting a purchase, because the client is not connected before then. A
 * failed setup or a lost connection is only logged.
 */
package au.com.ci.zerorisk.tracker.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store: connects the billing client, looks up subscriptions, starts purchases and
 * hands every purchase update to the BillingUpdatesListener.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";

    /**
     * What the register screen hears from billing.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, BillingResult result);

        void onPurchasesUpdated(List<Purchase> purchases);

        /**
         * UiManager sets this to true just before starting a purchase.
         */
        void setFirstRegister(boolean firstRegister);
    }

    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    private final BillingClient mBillingClient;
    /**
     * Holds only the latest successful update; each OK update clears it first, and the same list
     * object goes to the listener every time.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();

    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        // The client reports every purchase to this object's onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    mBillingUpdatesListener.onBillingClientSetupFinished();
                    // Runs only after a successful setup, so the first query never reaches an
                    // unconnected client.
                    queryPurchases();
                } else {
                    Log.w(TAG, "Billing setup failed: " + billingResult);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.w(TAG, "Billing service disconnected");
            }
        });
    }

    public BillingUpdatesListener getBillingUpdatesListener() {
        return mBillingUpdatesListener;
    }

    /**
     * Asks the store for the user's subscriptions and hands them on as a purchase update.
     */
    public void queryPurchases() {
        // Sends the result down the same path as live purchases, so the listener cannot tell the
        // two apart.
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (billingResult, purchases) ->
                onPurchasesUpdated(billingResult, purchases));
    }

    public void querySkuDetailsAsync(String itemType, List<String> skuList, SkuDetailsResponseListener listener) {
        // itemType is a billing SkuType such as "subs"; skuList names the product ids to look up.
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build();
        mBillingClient.querySkuDetailsAsync(params, listener);
    }

    public void initiatePurchaseFlow(SkuDetails skuDetails) {
        // Shows the store's purchase screen over mActivity; the outcome arrives later through
        // onPurchasesUpdated.
        mBillingClient.launchBillingFlow(mActivity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancelled purchase, an error or a null list leaves the kept purchases and the listener
        // untouched.
        if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {
            mPurchases.clear();
            mPurchases.addAll(purchases);
            mBillingUpdatesListener.onPurchasesUpdated(mPurchases);
        } else {
            Log.i(TAG, "No purchase: " + billingResult);
        }
    }
}
