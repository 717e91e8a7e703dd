/*
 * Renders a titled row in a mixed list and keeps a content string alongside it for whoever handles
 * the row, without showing that content.
 */
package au.com.ci.zerorisk.tracker.model;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.adapter.CustomAdapter.RowType;

/**
 * A row of a mixed list showing its title; the content (such as a video's URL) goes with it.
 */
public class ListItem implements TrainingListItem {

    private final String title;
    private final String content;

    public ListItem(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        // convertView is reused as is, so it must already be a list_item row; only the title is
        // written into it, never the content.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.list_item, null);
        ((TextView) view.findViewById(R.id.title_list_item)).setText(title);
        return view;
    }

    @Override
    public int getViewType() {
        // Uses RowType.LIST_ITEM's ordinal, which differs from HEADER_ITEM's, so headers and items
        // are told apart by their view type numbers.
        return RowType.LIST_ITEM.ordinal();
    }
}
