/*
 * Renders a section title as a list row and reports a view type distinct from ordinary rows.
 */
package au.com.ci.zerorisk.tracker.model;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.adapter.CustomAdapter.RowType;

/**
 * A section header row of a mixed list.
 */
public class ListHeader implements TrainingListItem {

    private final String title;

    public ListHeader(String title) {
        this.title = title;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        // Reuses convertView when one is passed, relying on it being a separator row, and
        // otherwise inflates a new one without a parent.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.list_item_separator, null);
        ((TextView) view.findViewById(R.id.sectionSeparator)).setText(title);
        return view;
    }

    @Override
    public int getViewType() {
        // The ordinal of HEADER_ITEM in RowType is the view type, so reordering that enum changes
        // the number.
        return RowType.HEADER_ITEM.ordinal();
    }
}
