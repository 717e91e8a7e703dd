/*
 * An immutable row value. The one-argument constructor makes a header row; the other makes a
 * product row whose title comes from the store's product details.
 */
package au.com.ci.zerorisk.tracker.billing.skulist.row;

import com.android.billingclient.api.SkuDetails;

/**
 * One row of the plan list: a header with a title, or a product with its details.
 */
public class SkuRowData {

    /**
     * Product rows must use a different rowType, because the decoration and UiManager treat any
     * row of type 0 as a header.
     */
    public static final int TYPE_HEADER = 0;

    private final String title;
    private final SkuDetails skuDetails;
    private final int rowType;
    private final String billingType;

    public SkuRowData(String title) {
        this.title = title;
        this.skuDetails = null;
        this.rowType = TYPE_HEADER;
        // Header rows carry no details and no billing type, so callers must check the row type
        // before reading either.
        this.billingType = null;
    }

    public SkuRowData(SkuDetails details, int rowType, String billingType) {
        this.title = details.getTitle();
        this.skuDetails = details;
        this.rowType = rowType;
        this.billingType = billingType;
    }

    public String getTitle() {
        return title;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public int getRowType() {
        return rowType;
    }

    public String getBillingType() {
        return billingType;
    }
}
