/*
 * Delegates all row building to the TrainingListItem objects, so header and list rows can share
 * one list. Each item reports its own view type and inflates or reuses its own view.
 */
package au.com.ci.zerorisk.tracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import au.com.ci.zerorisk.tracker.model.TrainingListItem;

import java.util.List;

public class CustomAdapter extends ArrayAdapter<TrainingListItem> {

    public enum RowType {
        LIST_ITEM, HEADER_ITEM
    }

    private LayoutInflater mInflater;

    public CustomAdapter(Context context, List<TrainingListItem> objects) {
        super(context, 0, objects);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        // Two types, one per RowType constant; each item's getViewType must return a value below
        // this count.
        return RowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item receives the inflater and the recycled view and decides whether to reuse it.
        return getItem(position).getView(mInflater, convertView);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }
}
