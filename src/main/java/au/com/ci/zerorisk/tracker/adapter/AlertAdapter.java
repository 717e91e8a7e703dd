/*
 * Binds a list of Alert objects to rows of alert_list_item, showing the category, last update,
 * address, distance from MainActivity.mUserLocation and a risk icon. getView recycles rows through
 * a ViewHolder kept in the view tag and stores the bound alert in it. A row click hands that alert
 * to HomeFragment.displayAlertPanel. The inflater and fragment are static, so every instance
 * shares the values set by the latest constructor.
 */
package au.com.ci.zerorisk.tracker.adapter;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.activity.MainActivity;
import au.com.ci.zerorisk.tracker.fragment.HomeFragment;
import au.com.ci.zerorisk.tracker.model.Alert;
import au.com.ci.zerorisk.tracker.utils.Constants;

import com.google.android.gms.analytics.ecommerce.Product;

import java.util.ArrayList;

public class AlertAdapter extends ArrayAdapter<Alert> {

    private ArrayList<Alert> alerts;
    private static LayoutInflater inflater = null;
    private static HomeFragment homeFragment = null;

    public AlertAdapter(Activity activity, int textViewResourceId, ArrayList<Alert> alerts, HomeFragment homeFragment) {
        super(activity, textViewResourceId, alerts);
        try {

            this.alerts = alerts;
            // Sets the shared static fragment, so clicks on rows from any AlertAdapter instance go
            // to this fragment.
            this.homeFragment = homeFragment;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception e) {

        }
    }

    /**
     * Returns its argument unchanged; it takes a Product rather than an int, so it overloads and
     * does not replace ArrayAdapter.getItem(int).
     */
    public Product getItem(Product product) {
        return product;
    }

    @Override
    public int getCount() {
        // Counts the same list passed to ArrayAdapter's constructor.
        return alerts.size();
    }


    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids follow positions, not alerts.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        try {
            ViewHolder holder;
            // Inflation and view lookups happen only for a fresh row; recycled rows take their
            // holder from the tag.
            if (convertView == null) {

                vi = inflater.inflate(R.layout.alert_list_item, null);

                holder = new ViewHolder(vi);

                holder.title = (TextView) vi.findViewById(R.id.title_alert_item);
                holder.rating = (ImageView) vi.findViewById(R.id.alert_risk_logo);
                holder.lastUpdate = (TextView) vi.findViewById(R.id.alert_last_update);
                holder.location = (TextView) vi.findViewById(R.id.alert_text_location);
                holder.distance = (TextView) vi.findViewById(R.id.alert_distance_location);

                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }

            // Stored on every bind so the click listener, created once per holder, always sees the
            // alert currently shown.
            holder.currentAlert = alerts.get(position);
            holder.title.setText(alerts.get(position).getCategory());
            holder.lastUpdate.setText(alerts.get(position).getLastUpdateDate());
            holder.location.setText(alerts.get(position).getAddress());


            // The provider name is left empty because only the coordinates are used, for
            // distanceTo.
            Location alertLocation = new Location("");
            alertLocation.setLatitude(alerts.get(position).getLatitude());
            alertLocation.setLongitude(alerts.get(position).getLongitude());

            Location userLocation = MainActivity.mUserLocation;

            float distance;
            distance = userLocation.distanceTo(alertLocation);
            // Rounding to whole kilometres means anything under 500 m falls into the metre branch:
            // 320.456 m prints "Distance: 320.46m away" with two decimals, while 2400 m rounds to
            // 2 and prints "Distance: 2km away".
            int distanceToKM = Math.round(distance / 1000);
            if (distanceToKM < 1)
                holder.distance.setText("Distance: " + String.format("%.2f", distance) + "m away");
            else
                holder.distance.setText("Distance: " + String.valueOf(distanceToKM) + "km away");

            // The rating is compared case-insensitively with the risk strings from
            // Constants.RiskRating; a rating matching none of medium, high or extreme sets no
            // image.
            if (alerts.get(position).getRating().equalsIgnoreCase(Constants.RiskRating.MEDIUM.getRisk()))
                holder.rating.setImageResource(R.drawable.risk_medium);
            else if (alerts.get(position).getRating().equalsIgnoreCase(Constants.RiskRating.HIGH.getRisk()))
                holder.rating.setImageResource(R.drawable.risk_high);
            else if (alerts.get(position).getRating().equalsIgnoreCase(Constants.RiskRating.EXTREME.getRisk()))
                holder.rating.setImageResource(R.drawable.risk_extreme);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return vi;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public ImageView rating;
        public Alert currentAlert;
        public TextView title;
        public TextView lastUpdate;
        public TextView location;
        public TextView distance;

        public ViewHolder(View v) {
            super(v);
            view = v;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Runs on the fragment shared through the static field, passing the alert the
                    // row was last bound to.
                    homeFragment.displayAlertPanel(currentAlert);
                }
            });
        }
    }
}
