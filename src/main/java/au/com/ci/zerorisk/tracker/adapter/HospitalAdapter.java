/*
 * Binds a list of Hospital objects to rows of hospital_list_item, showing each hospital's name and
 * distance from MainActivity.mUserLocation. getView recycles rows through a ViewHolder stored in
 * the view tag and records the hospital each row shows. Tapping a row moves the HomeFragment map
 * camera to that hospital and collapses the sliding panel. The inflater and fragment are static,
 * so every instance uses those set by the most recently constructed adapter.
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
import au.com.ci.zerorisk.tracker.model.Hospital;

import com.google.android.gms.maps.model.LatLng;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

public class HospitalAdapter extends ArrayAdapter<Hospital> {

    private ArrayList<Hospital> hospitals;
    private static LayoutInflater inflater = null;
    private static HomeFragment homeFragment = null;

    public HospitalAdapter(Activity activity, int textViewResourceId, ArrayList<Hospital> hospitals, HomeFragment homeFragment) {
        super(activity, textViewResourceId, hospitals);
        try {

            this.hospitals = hospitals;
            // Sets the shared static fragment that every row's click listener calls.
            this.homeFragment = homeFragment;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception e) {

        }
    }


    @Override
    public int getCount() {
        // Counts the same list that was passed to ArrayAdapter's constructor.
        return hospitals.size();
    }


    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift if hospitals are reordered.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        try {
            ViewHolder holder;
            // A new row is inflated only when ListView has none to recycle.
            if (convertView == null) {

                vi = inflater.inflate(R.layout.hospital_list_item, null);

                holder = new ViewHolder(vi);

                holder.title = (TextView) vi.findViewById(R.id.title_hospital_item);
                holder.distance = (TextView) vi.findViewById(R.id.hospital_distance_location);

                // Keeping the holder in the tag lets recycled rows skip the findViewById calls.
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }

            // Distances are measured from this location in metres, so it must be set before rows
            // are bound.
            Location userLocation = MainActivity.mUserLocation;
            Location destinationLocation = new Location("");
            destinationLocation.setLongitude(hospitals.get(position).getLongitude());
            destinationLocation.setLatitude(hospitals.get(position).getLatitude());

            float distance = userLocation.distanceTo(destinationLocation);
            // Rounds to whole kilometres; 2600 m gives 2.6, which rounds to 3.
            int distanceInKM = Math.round(distance / 1000);

            holder.title.setText(hospitals.get(position).getHospitalName());
            // Updated every bind so the click listener, made once per holder, targets the hospital
            // now on screen.
            holder.currentHospital = hospitals.get(position);

            // Rounding makes the metre branch apply below 500 m: 480 m prints "480.0M away", while
            // 520 m rounds to 1 and prints "1KM away".
            if (distanceInKM < 1) {
                holder.distance.setText(distance + "M away");
            } else {
                holder.distance.setText(distanceInKM + "KM away");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return vi;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public Hospital currentHospital;
        public TextView title;
        public TextView distance;

        public ViewHolder(View v) {
            super(v);
            view = v;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Builds the camera target from the hospital the row was last bound to, read
                    // when the click happens.
                    LatLng latLng = new LatLng(currentHospital.getLatitude(), currentHospital.getLongitude());
                    homeFragment.moveCameraTo(latLng);
                    // Collapses the sliding panel after the camera move, uncovering the map.
                    homeFragment.setSlidePanelStatus(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            });
        }
    }
}
