/*
 * Shows the subscription plans available for purchase in a RecyclerView. The list loads only once
 * both the inflated view and a BillingProvider exist, and these may arrive in either order.
 * onCreateView and onManagerReady each trigger the query if the other part is already present.
 * querySkuDetails builds an adapter and UiManager and gets the subscription SKU ids from the
 * UiManager's delegates. addSkuRows then queries their details and fills the list from the billing
 * callback.
 */
package au.com.ci.zerorisk.tracker.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.billing.BillingProvider;
import au.com.ci.zerorisk.tracker.billing.skulist.CardsWithHeadersDecoration;
import au.com.ci.zerorisk.tracker.billing.skulist.SkusAdapter;
import au.com.ci.zerorisk.tracker.billing.skulist.row.SkuRowData;
import au.com.ci.zerorisk.tracker.billing.skulist.row.UiManager;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class RegisterPlanFragment extends RegisterFragment {
    private static final String TAG = "RegisterPlanFragment";

    View mBuy;
    View mChange;

    /**
     * Null until onManagerReady is called; the billing calls here either check it or run only
     * after it has been set.
     */
    private BillingProvider mBillingProvider;
    Spinner mAvailableSkus;
    Spinner mTargetSkus;
    SkusAdapter mSkuAdapter;
    RecyclerView mSubscriptionSkus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.fragment_register_plan, container, false);

        mSubscriptionSkus = rootView.findViewById(R.id.subscription_skus);

        if (mBillingProvider != null) {
            handleManagerAndUiReady();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        // Purchases are queried again on each resume, but only after the provider has been
        // supplied.
        if (mBillingProvider != null) {
            mBillingProvider.getBillingManager().queryPurchases();
        }
        super.onResume();
    }

    public void onManagerReady(BillingProvider billingProvider) {
        mBillingProvider = billingProvider;
        if (mSubscriptionSkus != null) {
            handleManagerAndUiReady();
        }
    }

    private void handleManagerAndUiReady() {
        querySkuDetails();
    }

    private void querySkuDetails() {
        long time = System.currentTimeMillis();
        Log.d(TAG, "querySkuDetails() got subscriptions and inApp SKU details lists for: "
                + (System.currentTimeMillis() - time) + "ms");
        // Skipped when the fragment is detached or its activity is finishing, since the rows need
        // a context for strings and resources.
        if (getActivity() != null && !getActivity().isFinishing()) {
            final List<SkuRowData> inList = new ArrayList<>();
            mSkuAdapter = new SkusAdapter();
            UiManager uiManager = createUiManager(mSkuAdapter, mBillingProvider);
            mSkuAdapter.setUiManager(uiManager);
            // Only subscription SKUs are requested here, with no completion callback.
            addSkuRows(inList, uiManager.getDelegatesFactory().getSkuList("subs"), "subs", null);
        }
    }

    private void addSkuRows(final List<SkuRowData> inList, List<String> skusList, final String billingType, final Runnable executeWhenFinished) {
        mBillingProvider.getBillingManager().querySkuDetailsAsync(billingType, skusList,
                (billingResult, skuDetailsList) -> {
                    // The callback may arrive after the fragment has left its activity, so
                    // getActivity is checked again before any resources are used.
                    int responseCode = billingResult.getResponseCode();
                    // Only proceed if we have a result (0 is BillingResponseCode.OK)
                    if (responseCode != 0) {
                        Log.w(TAG, "Unsuccessful query for type: " + billingType + ". Error code: "
                                + responseCode);
                    } else if (getActivity() != null && (skuDetailsList != null) && (skuDetailsList.size() > 0)) {
                        // The row list starts with one header row titled by billing type, followed
                        // by one row per SkuDetails; for two subscriptions the adapter receives
                        // three rows.
                        int titleId = billingType.equals("inapp") ? R.string.header_inapp :
                                R.string.header_subscriptions;
                        inList.add(new SkuRowData(getString(titleId)));
                        for (SkuDetails details : skuDetailsList) {
                            Log.i(TAG, "Adding sku: " + details);
                            inList.add(new SkuRowData(details, 1, billingType));
                        }
                        if (inList.size() != 0) {
                            // The adapter, card decoration and layout manager are attached only
                            // while the view has no adapter, so repeated results do not stack
                            // extra decorations.
                            if (mSubscriptionSkus.getAdapter() == null) {
                                mSubscriptionSkus.setAdapter(mSkuAdapter);
                                Resources resources = getContext().getResources();
                                mSubscriptionSkus.addItemDecoration(new CardsWithHeadersDecoration(mSkuAdapter,
                                        (int) resources.getDimension(R.dimen.header_gap),
                                        (int) resources.getDimension(R.dimen.row_gap)));
                                mSubscriptionSkus.setLayoutManager(new LinearLayoutManager(getContext()));
                            }
                            mSkuAdapter.updateData(inList);
                        }
                    }
                    // Runs whatever the outcome, including a failed query or an empty list.
                    if (executeWhenFinished != null) {
                        executeWhenFinished.run();
                    }
                });
    }



    /**
     * Protected so a subclass can supply a different UiManager; the default ties it to the given
     * adapter and provider.
     */
    protected UiManager createUiManager(SkusAdapter skusAdapter, BillingProvider billingProvider) {
        return new UiManager(skusAdapter, billingProvider);
    }


}
