/*
 * Binds a list of Hotel records to list rows that show the name, the first address line and the
 * distance from the user, and turns a row tap into a map move on the home fragment. getView
 * inflates or reuses a row, caches its child views in a ViewHolder stored as the row's tag, and
 * records the bound hotel in that holder. The holder's click listener reads that hotel when
 * tapped. The inflater and fragment are static, so the most recently constructed adapter's values
 * serve every instance.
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
import au.com.ci.zerorisk.tracker.model.Hotel;

import com.google.android.gms.maps.model.LatLng;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

public class HotelAdapter extends ArrayAdapter<Hotel> {

    private static LayoutInflater inflater = null;
    private ArrayList<Hotel> hotels;
    /**
     * Static so the static nested ViewHolder can reach it; a later constructor call replaces it
     * for all rows.
     */
    private static HomeFragment homeFragment;

    public HotelAdapter(Activity a, int textViewResourceId, ArrayList<Hotel> hotels, HomeFragment fragment) {
        super(a, textViewResourceId, hotels);
        try {
            this.hotels = hotels;
            homeFragment = fragment;
            inflater = (LayoutInflater) a.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception e) {

        }

    }

    public int getCount() {
        return hotels.size();
    }

    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        /**
         * Set on every bind in getView, so a recycled row's click acts on the hotel it shows now.
         */
        public Hotel currentHotel;
        public TextView title;
        public TextView distance;
        public TextView address;

        public ViewHolder(View v) {
            super(v);
            this.view = v;

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Centers the map on the tapped hotel's coordinates, then collapses the
                    // sliding-up panel.
                    LatLng latLng = new LatLng(currentHotel.getLatitude(), currentHotel.getLongitude());
                    homeFragment.moveCameraTo(latLng);
                    homeFragment.setSlidePanelStatus(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            });
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        ViewHolder viewHolder = null;

        try {

            if (convertView == null) {
                vi = inflater.inflate(R.layout.hotel_list_item, null);
                viewHolder = new ViewHolder(vi);

                viewHolder.title = vi.findViewById(R.id.title_hotel_item);
                viewHolder.distance = vi.findViewById(R.id.hotel_distance_location);
                viewHolder.address = vi.findViewById(R.id.hotel_text_location);

                vi.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) vi.getTag();

            // Any exception from here on, such as a null user location, skips the remaining text
            // updates and is only printed.
            Location currentLocation = MainActivity.mUserLocation;
            Location hotelLocation = new Location("");
            hotelLocation.setLongitude(hotels.get(position).getLongitude());
            hotelLocation.setLatitude(hotels.get(position).getLatitude());

            float distanceInMeters = currentLocation.distanceTo(hotelLocation);
            // Rounded to the nearest kilometre: 499 m gives 0 and shows meters, 500 m gives 1 and
            // shows '1KM away', and 1499 m also shows '1KM away'.
            int km = Math.round(distanceInMeters / 1000);

            viewHolder.title.setText(hotels.get(position).getHotelName());
            viewHolder.address.setText(hotels.get(position).getAddress1());
            viewHolder.currentHotel = hotels.get(position);

            if (km < 1) {
                viewHolder.distance.setText(distanceInMeters + "M away");
            } else {
                viewHolder.distance.setText(km + "KM away");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return vi;
    }


}
