/*
 * Lists emergency Items and opens GeneralActivity for the tapped one. Items come from the intent
 * extra "emergencyContacts", or, when that is absent, from the shared SOS map under the intent's
 * "title". When the map exists and the first item has coordinates, the screen takes its title from
 * the intent, works out each item's distance from MainActivity.mUserLocation, starts sorted by
 * distance, and shows a sort icon that toggles between name and distance order. Sorting reorders
 * mItems in place, the same list given to the adapter, so notifyDataSetChanged shows the new
 * order.
 */
package au.com.ci.zerorisk.tracker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.adapter.SOSEmergencyAdapter;
import au.com.ci.zerorisk.tracker.controller.ApplicationController;
import au.com.ci.zerorisk.tracker.model.Item;
import au.com.ci.zerorisk.tracker.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TreeMap;

public class SOSEmergencyListActivity extends Activity {

    private TextView mTitle;
    private ListView mSOSEmergencyListView;
    private ImageView mSortImageView;
    private ArrayList<Item> mItems = new ArrayList<>();
    private SOSEmergencyAdapter mSOSEmergencyAdapter = null;
    /**
     * False means the list is currently in distance order.
     */
    private boolean sortAZ = false;
    private TreeMap<String, Object> mSOSEmergencyMap = null;
    private Item mSelectedItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list);

        mSortImageView = (ImageView) findViewById(R.id.sorting_icon);
        mTitle = (TextView) findViewById(R.id.general_title);
        mTitle.setText("Embassy");

        mSOSEmergencyMap = ApplicationController.sharedInstance().getSOSEmergencyMap();
        mItems = (ArrayList<Item>) super.getIntent().getSerializableExtra("emergencyContacts");
        // The SOS contacts screen passes only the title of a type with several items; its items
        // are stored under that title.
        if (mItems == null && mSOSEmergencyMap != null) {
            mItems = (ArrayList<Item>) mSOSEmergencyMap.get(super.getIntent().getStringExtra("title"));
        }
        // Only the first item is checked for coordinates, and the result decides the location
        // features for the whole list.
        if (mSOSEmergencyMap != null && mItems.get(0).getLatitude() != null &&
                mItems.get(0).getLongitude() != null) {

            mSortImageView.setVisibility(View.VISIBLE);
            mTitle.setText(super.getIntent().getStringExtra("title"));
            // The icon shows the order the next tap switches to, so the alphabetical icon appears
            // while the list is sorted by distance.
            mSortImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_alphabetical_sorting));

            setDistances();
        }


        mSortImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First tap: sortAZ is false, so the distance icon is shown, sortAZ becomes true
                // and the list sorts by name. The next tap reverses all three.
                if (!sortAZ) {
                    mSortImageView.setImageDrawable(ContextCompat.getDrawable(SOSEmergencyListActivity.this, R.drawable.ic_distance_sorting));
                    sortAZ = true;
                    sortByName();

                } else {
                    mSortImageView.setImageDrawable(ContextCompat.getDrawable(SOSEmergencyListActivity.this, R.drawable.ic_alphabetical_sorting));
                    sortAZ = false;
                    sortByDistance();

                }
                mSOSEmergencyAdapter.notifyDataSetChanged();

                mSOSEmergencyListView.invalidateViews();
                mSOSEmergencyListView.refreshDrawableState();
                // After re-sorting, the list is redrawn and returns to the top.
                mSOSEmergencyListView.setSelectionAfterHeaderView();

            }
        });

        // Assigned after the click listener is set up, which is fine because that listener runs
        // only on a tap, after onCreate has finished.
        mSOSEmergencyListView = (ListView) findViewById(R.id.general_list);

        // The same condition as above, so distances exist before this first sort, and the adapter
        // starts in distance order.
        if (mSOSEmergencyMap != null && mItems.get(0).getLatitude() != null &&
                mItems.get(0).getLongitude() != null) {

            sortByDistance();
        }

        mSOSEmergencyAdapter = new SOSEmergencyAdapter(this, 0, mItems);
        mSOSEmergencyListView.setAdapter(mSOSEmergencyAdapter);
        mSOSEmergencyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {

                // The position indexes mItems directly, which matches the screen because the
                // adapter was built on this same list.
                mSelectedItem = mItems.get(position);
                Bundle bundle = new Bundle();
                // Coordinates are added only when both are present. Title and content are always
                // sent, and String.valueOf turns a null content into the text "null".
                if (mItems.get(position).getLatitude() != null &&
                        mItems.get(position).getLongitude() != null) {

                    bundle.putDouble("latitude", mSelectedItem.getLatitude());
                    bundle.putDouble("longitude", mSelectedItem.getLongitude());

                }
                bundle.putString("title", mSelectedItem.getName());
                bundle.putString("content", String.valueOf(mSelectedItem.getContent()));
                Intent mIntent = new Intent(SOSEmergencyListActivity.this, GeneralActivity.class);
                mIntent.putExtras(bundle);
                startActivity(mIntent);
            }
        });
    }


    /**
     * Stores each item's distance from the user's last location, using the unit code "K".
     * MainActivity.mUserLocation must already be set.
     */
    public void setDistances() {
        for (Item item : mItems) {
            item.setDistance(Utils.distanceFrom(item.getLatitude(), item.getLongitude(),
                    MainActivity.mUserLocation.getLatitude(),
                    MainActivity.mUserLocation.getLongitude(),
                    "K"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Ascending order, nearest first. Equal distances compare as 0, so the stable sort keeps their
     * previous relative order.
     */
    private void sortByDistance() {
        Collections.sort(mItems, new Comparator<Item>() {
            @Override
            public int compare(Item item1, Item item2) {
                if (item1.getDistance() == item2.getDistance()) {
                    return 0;
                } else {
                    if (item1.getDistance() > item2.getDistance()) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            }
        });

    }

    /**
     * Natural order of the names. For Strings this is case-sensitive, so every uppercase initial
     * sorts before any lowercase one.
     */
    private void sortByName() {
        Collections.sort(mItems, new Comparator<Item>() {
            @Override
            public int compare(Item item1, Item item2) {
                return item1.getName().compareTo(item2.getName());
            }
        });
    }
}
