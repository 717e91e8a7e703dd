/*
 * Binds each Item to an embassy_list_item row, reusing recycled rows. The name is always shown; a
 * distance line is shown only when the item has both coordinates.
 */
package au.com.ci.zerorisk.tracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.model.Item;

import java.util.List;

/**
 * List adapter for the emergency contacts of one type. Each row shows the name and, for places,
 * the distance from the user.
 */
public class SOSEmergencyAdapter extends ArrayAdapter<Item> {

    private final LayoutInflater inflater;

    public SOSEmergencyAdapter(Context context, int textViewResourceId, List<Item> items) {
        super(context, textViewResourceId, items);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView != null ? convertView : inflater.inflate(R.layout.embassy_list_item, parent, false);
        Item item = getItem(position);
        ((TextView) vi.findViewById(R.id.title_embassy_item)).setText(item.getName());
        TextView distance = (TextView) vi.findViewById(R.id.embassy_distance_location);
        // For items without coordinates the text is cleared rather than left alone, since a
        // recycled row may still show the previous item's distance. The value is printed exactly
        // as getDistance returns it.
        distance.setText(item.getLatitude() != null && item.getLongitude() != null
                ? "Distance: " + item.getDistance() + "km away" : "");
        return vi;
    }
}
