/*
 * Binds each string in the list to the title text of a list_item row, reusing recycled rows
 * instead of inflating new ones.
 */
package au.com.ci.zerorisk.tracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.com.ci.zerorisk.tracker.R;

import java.util.List;

/**
 * List adapter for the user's emergency contacts, one e-mail address a row.
 */
public class EmergencyContactAdapter extends ArrayAdapter<String> {

    private final LayoutInflater inflater;

    public EmergencyContactAdapter(Context context, int textViewResourceId, List<String> contacts) {
        super(context, textViewResourceId, contacts);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are rebound rather than inflated again. Only the title is set, so any
        // other view in the layout keeps what it already shows.
        View vi = convertView != null ? convertView : inflater.inflate(R.layout.list_item, parent, false);
        ((TextView) vi.findViewById(R.id.title_list_item)).setText(getItem(position));
        return vi;
    }
}
