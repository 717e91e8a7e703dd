/*
 * Binds a list of Embassy objects to rows of embassy_list_item, showing each embassy's name, first
 * address line and distance from MainActivity.mUserLocation. getView recycles rows through a
 * ViewHolder held in the view tag, refreshing its fields and current embassy on each bind. The
 * inflater and fragment are static fields shared by all instances and set by the latest
 * constructor; row clicks have no effect.
 */
package au.com.ci.zerorisk.tracker.adapter;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.activity.MainActivity;
import au.com.ci.zerorisk.tracker.fragment.HomeFragment;
import au.com.ci.zerorisk.tracker.model.Embassy;

import java.util.ArrayList;

public class EmbassyAdapter extends ArrayAdapter<Embassy> {

    private ArrayList<Embassy> embassies;
    private static LayoutInflater inflater = null;
    private static HomeFragment homeFragment = null;

    public EmbassyAdapter(Activity activity, int textViewResourceId, ArrayList<Embassy> embassies, HomeFragment homeFragment) {
        super(activity, textViewResourceId, embassies);
        try {

            this.embassies = embassies;
            // Assigns the shared static field, so it holds the fragment from the last constructed
            // adapter.
            this.homeFragment = homeFragment;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception e) {

        }
    }


    @Override
    public int getCount() {
        // Counts the same list that ArrayAdapter was given.
        return embassies.size();
    }


    @Override
    public long getItemId(int position) {
        // Returns the position as the id, so ids are not tied to embassies.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        try {
            ViewHolder holder;
            // Inflation and view lookups run only when no recycled row is supplied.
            if (convertView == null) {

                vi = inflater.inflate(R.layout.embassy_list_item, null);

                holder = new ViewHolder(vi);

                holder.title = (TextView) vi.findViewById(R.id.title_embassy_item);
                holder.distance = (TextView) vi.findViewById(R.id.embassy_distance_location);
                holder.location = (TextView) vi.findViewById(R.id.embassy_text_location);

                // The tag keeps the holder so the else branch can reuse its looked-up views.
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }

            // A user location must be set before rows bind, since distances are measured from it.
            Location userLocation = MainActivity.mUserLocation;
            Location destinationLocation = new Location("");
            destinationLocation.setLongitude(embassies.get(position).getLongitude());
            destinationLocation.setLatitude(embassies.get(position).getLatitude());

            float distance = userLocation.distanceTo(destinationLocation);
            // Whole kilometres by rounding; 1400 m gives 1.4, which rounds to 1.
            int distanceToKM = Math.round(distance / 1000);

            holder.title.setText(embassies.get(position).getEmbassyName());
            holder.location.setText(embassies.get(position).getAddress1());
            // Refreshed on every bind so the holder always refers to the embassy shown.
            holder.currentEmbassy = embassies.get(position);

            // Distances under 500 m round to 0 km and print in metres as a float, for example
            // "250.0M away"; from 500 m up the rounded kilometres print, such as "1KM away".
            if (distanceToKM < 1)
                holder.distance.setText(distance + "M away");
            else
                holder.distance.setText(distanceToKM + "KM away");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return vi;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public Embassy currentEmbassy;
        public TextView title;
        public TextView location;
        public TextView distance;

        public ViewHolder(View v) {
            super(v);
            view = v;
            // The listener is attached but does nothing, so tapping an embassy row has no effect.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }
}
