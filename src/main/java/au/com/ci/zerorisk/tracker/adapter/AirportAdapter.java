/*
 * Binds a list of Airport objects to rows of airport_list_item, showing each airport's name,
 * municipality and country, IATA code and distance from MainActivity.mUserLocation. getView reuses
 * a recycled row through the ViewHolder kept in its tag, then rebinds it to the airport at that
 * position. Tapping a row moves the HomeFragment map camera to that airport and collapses the
 * sliding panel. The inflater and fragment fields are static, so every instance shares them and
 * the most recent constructor's values win.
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
import au.com.ci.zerorisk.tracker.model.Airport;

import com.google.android.gms.maps.model.LatLng;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

public class AirportAdapter extends ArrayAdapter<Airport> {

    private ArrayList<Airport> airports;
    private static LayoutInflater inflater = null;
    private static HomeFragment homeFragment = null;

    public AirportAdapter(Activity activity, int textViewResourceId, ArrayList<Airport> airports, HomeFragment homeFragment) {
        super(activity, textViewResourceId, airports);
        try {

            this.airports = airports;
            // Writes the static field through this, so rows created by earlier AirportAdapter
            // instances also call back into this fragment.
            this.homeFragment = homeFragment;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception e) {

        }
    }


    @Override
    public int getCount() {
        // Counts the same list that was handed to ArrayAdapter, so items added through either one
        // are counted.
        return airports.size();
    }


    @Override
    public long getItemId(int position) {
        // The id is the row position, so an id does not stay with an airport if the list is
        // reordered.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        try {
            ViewHolder holder;
            // A view is inflated only when ListView offers no recycled row; recycled rows already
            // carry their holder in the tag.
            if (convertView == null) {

                vi = inflater.inflate(R.layout.airport_list_item, null);

                holder = new ViewHolder(vi);

                holder.title = (TextView) vi.findViewById(R.id.title_airport_item);
                holder.location = (TextView) vi.findViewById(R.id.airport_text_location);
                holder.distance = (TextView) vi.findViewById(R.id.airport_distance_location);
                holder.iataCode = (TextView) vi.findViewById(R.id.airport_iata_code);


                // Storing the holder in the tag is what lets the else branch skip the findViewById
                // lookups on reuse.
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }

            Airport airport = airports.get(position);

            Location userLocation = MainActivity.mUserLocation;
            Location destinationLocation = new Location("");
            destinationLocation.setLongitude(airport.getLongitude());
            destinationLocation.setLatitude(airport.getLatitude());

            // Distance is in metres from the user's current location, so a user location must be
            // set before rows are bound.
            float distance = userLocation.distanceTo(destinationLocation);
            // Rounds to whole kilometres; for example, 1600 m gives 1.6, which rounds to 2.
            int distanceToKM = Math.round(distance / 1000);

            holder.title.setText(airport.getAirportName());
            holder.location.setText(airport.getMunicipality() + ", " + airport.getCountry());
            holder.iataCode.setText("IATA Code: " + airport.getIataCode());
            // Updated on every bind so a click on a recycled row acts on the airport now shown,
            // not the one it first held.
            holder.currentAirport = airport;

            // Because of rounding, only distances under 500 m show in metres: 499 m gives 0.499,
            // which rounds to 0 and prints "499.0M away", while 500 m rounds to 1 and prints "1KM
            // away".
            if (distanceToKM < 1)
                holder.distance.setText(distance + "M away");
            else
                holder.distance.setText(distanceToKM + "KM away");


        } catch (Exception e) {

        }
        return vi;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public Airport currentAirport;
        public TextView title;
        public TextView location;
        public TextView distance;
        public TextView iataCode;

        public ViewHolder(View v) {
            super(v);
            view = v;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads currentAirport at click time, so the camera goes to whichever airport
                    // the row was last bound to.
                    LatLng latLng = new LatLng(currentAirport.getLatitude(), currentAirport.getLongitude());
                    homeFragment.moveCameraTo(latLng);
                    homeFragment.setSlidePanelStatus(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            });
        }
    }
}
