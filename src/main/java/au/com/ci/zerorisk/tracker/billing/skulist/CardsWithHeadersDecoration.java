/*
 * For each row, looks up the row's data in the adapter and sets only the top offset: mHeaderGap
 * above header rows and mRowGap above product rows.
 */
package au.com.ci.zerorisk.tracker.billing.skulist;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import au.com.ci.zerorisk.tracker.billing.skulist.row.SkuRowData;

/**
 * Spaces the plan list: a header gap above each header row and a row gap above each product row.
 */
public class CardsWithHeadersDecoration extends RecyclerView.ItemDecoration {

    private final SkusAdapter mAdapter;
    private final int mHeaderGap;
    private final int mRowGap;

    public CardsWithHeadersDecoration(SkusAdapter adapter, int headerGap, int rowGap) {
        mAdapter = adapter;
        mHeaderGap = headerGap;
        mRowGap = rowGap;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view without an adapter position, such as one being removed, would make getData(-1)
        // throw, so it gets no offset.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        boolean header = mAdapter.getData(position).getRowType() == SkuRowData.TYPE_HEADER;
        outRect.top = header ? mHeaderGap : mRowGap;
    }
}
