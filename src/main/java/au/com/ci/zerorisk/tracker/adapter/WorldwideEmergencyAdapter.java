/*
 * Lists places, each with up to three tap targets that open the phone dialer for that place's
 * fire, police or ambulance number. Callers append entries with addLocation, which keeps a
 * location name and its number map at the same index in two parallel lists and refreshes the list.
 * getView binds a row's name and map into its ViewHolder and shows only the targets whose key is
 * in the map. The holder's listeners read that map when tapped, so they follow whatever item the
 * row currently shows.
 */
package au.com.ci.zerorisk.tracker.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.ci.zerorisk.tracker.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WorldwideEmergencyAdapter extends BaseAdapter {

    private static LayoutInflater inflater;
    private Activity activity;
    /**
     * Parallel to locations: index i here holds the numbers for locations[i], keyed by 'Fire',
     * 'Police' and 'Ambulance'; an entry may be null.
     */
    private ArrayList<Map<String, String>> emergencies = new ArrayList<>();
    private List<String> locations = new ArrayList<>();

    public WorldwideEmergencyAdapter(Activity a) {
        try {
            activity = a;
            inflater = (LayoutInflater) a.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception ignored) {

        }

    }

    /**
     * Appends to both lists together so they stay the same length, then asks the attached list to
     * redraw.
     */
    public void addLocation(String location, Map<String, String> emergency) {
        locations.add(location);
        emergencies.add(emergency);
        notifyDataSetChanged();
    }

    /**
     * Returns only the location name, not its number map.
     */
    public Object getItem(int position) {
        return locations.get(position);
    }

    public int getCount() {

        return locations.size();
    }

    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView location;
        /**
         * Replaced on each bind by getView; the dial listeners read it at tap time.
         */
        public Map<String, String> emergency;
        public LinearLayout ambulanceLayout;
        public LinearLayout policeLayout;
        public LinearLayout fireLayout;

        public ViewHolder(View v) {
            super(v);
            this.view = v;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            ambulanceLayout = v.findViewById(R.id.ww_emeergency_ambulance);
            policeLayout = v.findViewById(R.id.ww_emeergency_police);
            fireLayout = v.findViewById(R.id.ww_emeergency_fire);


            // All three listeners are set only when the ambulance target exists in the inflated
            // layout; police and fire are assumed to exist alongside it.
            if (ambulanceLayout != null) {
                ambulanceLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The cast works because rows are inflated through the Activity's own
                        // inflater, whose context is that Activity.
                        final Activity activityReference = (Activity) view.getContext();
                        try {
                            // keep only the digits of the number before dialing
                            String ambulanceNumber = emergency.get("Ambulance");
                            // For example '(02) 9-1' becomes '0291'. A missing key makes get
                            // return null and this call throw, which the catch prints; getView
                            // hides targets whose key is absent.
                            ambulanceNumber = ambulanceNumber.replaceAll("\\D+","");

                            // ACTION_DIAL opens the dialer with the number filled in and leaves
                            // placing the call to the user.
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse("tel:" + ambulanceNumber));
                            activityReference.startActivity(callIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                policeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        final Activity activityReference = (Activity) view.getContext();
                        try {
                            String policeNumber = emergency.get("Police");
                            // Same digit stripping and dial flow as the ambulance target, using
                            // the 'Police' entry.
                            policeNumber = policeNumber.replaceAll("\\D+","");

                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse("tel:" + policeNumber));
                            activityReference.startActivity(callIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                fireLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        final Activity activityReference = (Activity) view.getContext();
                        try {
                            String fireNumber = emergency.get("Fire");
                            // Same flow again, using the 'Fire' entry.
                            fireNumber = fireNumber.replaceAll("\\D+","");

                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse("tel:" + fireNumber));
                            activityReference.startActivity(callIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        }
    }
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        ViewHolder viewHolder = null;

        try {

            if (convertView == null) {
                vi = inflater.inflate(R.layout.list_item_worldwide_emergency, null);
                viewHolder = new ViewHolder(vi);

                // The name goes in the view with id sectionSeparator; the three dial targets were
                // already found by the ViewHolder constructor.
                viewHolder.location = vi.findViewById(R.id.sectionSeparator);

                vi.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) vi.getTag();

            String currentLocation = locations.get(position);
            Map<String, String> emergency = emergencies.get(position);

            viewHolder.location.setText(currentLocation);
            viewHolder.emergency = emergency;

            // With a null map, the three targets keep whatever visibility the recycled row last
            // had. Otherwise each target shows only if its key exists: a map holding only 'Police'
            // shows just the police target.
            if (emergency != null) {
                if (!emergency.containsKey("Fire")) {
                    viewHolder.fireLayout.setVisibility(View.GONE);
                } else {
                    viewHolder.fireLayout.setVisibility(View.VISIBLE);
                }
                if (!emergency.containsKey("Police")) {
                    viewHolder.policeLayout.setVisibility(View.GONE);
                } else {
                    viewHolder.policeLayout.setVisibility(View.VISIBLE);
                }
                if (!emergency.containsKey("Ambulance")) {
                    viewHolder.ambulanceLayout.setVisibility(View.GONE);
                } else {
                    viewHolder.ambulanceLayout.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return vi;
    }

}
