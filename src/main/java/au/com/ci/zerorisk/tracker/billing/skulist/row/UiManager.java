/*
 * Chooses a layout by view type, a separator for headers and a details row for anything else, then
 * fills it from a SkuRowData. Each product row asks the inner factory, through the
 * BillingProvider, whether its product is already owned, and disables the Buy button if so. The
 * factory also supplies the product ids to look up for a billing type, so the products listed and
 * their owned state come from the same two constants.
 */
package au.com.ci.zerorisk.tracker.billing.skulist.row;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.billing.BillingProvider;
import au.com.ci.zerorisk.tracker.billing.skulist.SkusAdapter;

import com.android.billingclient.api.SkuDetails;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Makes and binds the plan list's rows. A product row's Buy button marks the purchase as the one
 * that completes this registration and starts the store's purchase flow.
 */
public class UiManager {

    private final SkusAdapter mAdapter;
    private final BillingProvider mBillingProvider;
    private final UiDelegatesFactory mDelegatesFactory = new UiDelegatesFactory();

    public UiManager(SkusAdapter adapter, BillingProvider billingProvider) {
        mAdapter = adapter;
        mBillingProvider = billingProvider;
    }

    public UiDelegatesFactory getDelegatesFactory() {
        return mDelegatesFactory;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Any type other than TYPE_HEADER gets the product layout.
        int layout = viewType == SkuRowData.TYPE_HEADER ? R.layout.list_item_separator : R.layout.sku_details_row;
        // An anonymous subclass is used because ViewHolder is abstract; views are found by id on
        // each bind instead of being cached in the holder.
        return new RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {
        };
    }

    public void onBindViewHolder(SkuRowData data, RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        if (data.getRowType() == SkuRowData.TYPE_HEADER) {
            ((TextView) view.findViewById(R.id.sectionSeparator)).setText(data.getTitle());
            // Header rows stop here, because the product views below do not exist in the separator
            // layout.
            return;
        }
        final SkuDetails details = data.getSkuDetails();
        ((TextView) view.findViewById(R.id.title_list_item)).setText(details.getTitle());
        ((TextView) view.findViewById(R.id.sku_price)).setText(details.getPrice());
        ((TextView) view.findViewById(R.id.sku_description)).setText(details.getDescription());
        Button buy = (Button) view.findViewById(R.id.button_submit);
        boolean owned = mDelegatesFactory.isSubscribed(details.getSku());
        // The button state is set on every bind, because a recycled row may come from an owned
        // product.
        buy.setEnabled(!owned);
        buy.setText(owned ? R.string.owned : R.string.buy);
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the flow starts, so the listener already knows this
                // purchase completes the registration when the update arrives.
                mBillingProvider.getBillingManager().getBillingUpdatesListener().setFirstRegister(true);
                mBillingProvider.getBillingManager().initiatePurchaseFlow(details);
            }
        });
    }

    /**
     * The products the app sells, by billing type.
     */
    public class UiDelegatesFactory {

        private static final String BASIC_YEARLY = "au.com.zri.zerorisk.sub.basic";
        private static final String FAMILY_YEARLY = "sub_test1";

        public List<String> getSkuList(String billingType) {
            // Only "subs" has products; any other billing type, or null, gives an empty list.
            return "subs".equals(billingType) ? Arrays.asList(BASIC_YEARLY, FAMILY_YEARLY) : Collections.<String>emptyList();
        }

        /**
         * Ownership is checked only for the two known products; any other id always reads as not
         * owned.
         */
        boolean isSubscribed(String sku) {
            return (BASIC_YEARLY.equals(sku) && mBillingProvider.isBasicYearlySubscribed())
                    || (FAMILY_YEARLY.equals(sku) && mBillingProvider.isFamilyYearlySubscribed());
        }
    }
}
