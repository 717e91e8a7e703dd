/*
 * Holds the rows and hands view creation and binding to the UiManager. Each row's type is used as
 * the view type, so header rows and product rows are recycled separately. setUiManager must be
 * called before the list shows any row, or creating a holder fails.
 */
package au.com.ci.zerorisk.tracker.billing.skulist;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import au.com.ci.zerorisk.tracker.billing.skulist.row.SkuRowData;
import au.com.ci.zerorisk.tracker.billing.skulist.row.UiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The plan list: header rows and product rows, made and bound by the UiManager.
 */
public class SkusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private UiManager mUiManager;
    private List<SkuRowData> mListData = new ArrayList<>();

    public void setUiManager(UiManager uiManager) {
        mUiManager = uiManager;
    }

    public void updateData(List<SkuRowData> data) {
        // Keeps the caller's list object itself, so later changes to that list show only after
        // another update or notify call.
        mListData = data;
        notifyDataSetChanged();
    }

    public SkuRowData getData(int position) {
        return mListData.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return mListData.get(position).getRowType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return mUiManager.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        mUiManager.onBindViewHolder(mListData.get(position), holder);
    }

    @Override
    public int getItemCount() {
        return mListData.size();
    }
}
