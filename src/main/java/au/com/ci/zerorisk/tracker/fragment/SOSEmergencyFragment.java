/*
 * Builds an emergency-contacts list from a server fetch for mCustomLocation. Only the first
 * country in the result is used: a header with its name, an "Emergency Services" row at index 1
 * grouping the Police, Ambulance and Fire types, and one row for each other type that has items. A
 * row's payload decides where a tap goes: a String opens GeneralActivity, the Emergency Services
 * list opens SOSEmergencyContactsActivity, and a Map opens SOSEmergencyListActivity with only the
 * title. That last screen's data sits in ApplicationController, whose SOS map is cleared before
 * each fetch and filled after parsing.
 */
package au.com.ci.zerorisk.tracker.fragment;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.activity.GeneralActivity;
import au.com.ci.zerorisk.tracker.activity.SOSEmergencyContactsActivity;
import au.com.ci.zerorisk.tracker.activity.SOSEmergencyListActivity;
import au.com.ci.zerorisk.tracker.adapter.CustomAdapter;
import au.com.ci.zerorisk.tracker.controller.ApplicationController;
import au.com.ci.zerorisk.tracker.model.Datum;
import au.com.ci.zerorisk.tracker.model.Item;
import au.com.ci.zerorisk.tracker.model.ListHeader;
import au.com.ci.zerorisk.tracker.model.SOSContacts;
import au.com.ci.zerorisk.tracker.model.SOSContactsListItem;
import au.com.ci.zerorisk.tracker.model.TrainingListItem;
import au.com.ci.zerorisk.tracker.model.Type;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;
import au.com.ci.zerorisk.tracker.remoting.sos.SOSContactsFetcher;
import au.com.ci.zerorisk.tracker.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SOSEmergencyFragment extends Fragment {

    private ListView mSOSContactListListView;
    private SOSContacts mSOSContacts;
    /**
     * Public and static, and passed as-is to the fetcher on each onCreateView; it may be null.
     */
    public static Location mCustomLocation = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        mSOSContactListListView = (ListView) view.findViewById(R.id.list);
        mSOSContactListListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Headers and any other row types are ignored.
                if (parent.getItemAtPosition(position) instanceof SOSContactsListItem) {
                    SOSContactsListItem listItem = (SOSContactsListItem) parent.getItemAtPosition(position);
                    Object obj = listItem.getObject();
                    if (obj != null) {
                        // The String check comes first, so single-item rows open GeneralActivity
                        // with their content. The Emergency Services row carries an ArrayList and
                        // is matched by title before the Map check. Multi-item rows all hold the
                        // same TreeMap, so their size check passes whenever any multi-item type
                        // exists.
                        if (obj instanceof String) {
                            Bundle args = new Bundle();
                            args.putString("title", listItem.getTitle());
                            args.putString("content", (String) obj);
                            Intent intent = new Intent(getActivity(), GeneralActivity.class);
                            intent.putExtras(args);
                            startActivity(intent);
                        } else if (listItem.getTitle().equalsIgnoreCase("Emergency Services")) {
                            Intent intent = new Intent(getActivity(), SOSEmergencyContactsActivity.class);
                            intent.putExtra("emergencyContacts", (Serializable) obj);
                            startActivity(intent);
                        } else if (obj instanceof Map) {
                            if (((Map) obj).size() > 0) {
                                Intent intent = new Intent(getActivity(), SOSEmergencyListActivity.class);
                                intent.putExtra("title", listItem.getTitle());
                                startActivity(intent);
                            }
                        }
                    }
                }
            }
        });

        if (Utils.isConnectionAvailable(getActivity())) {
            // The shared map is cleared before the request, so a failed or empty fetch leaves it
            // null rather than holding an earlier country's entries. Without a connection it is
            // not touched, and the list stays empty.
            ApplicationController.sharedInstance().setSOSEmergencyMap(null);

            SOSContactsFetcher contactsFetcher = new SOSContactsFetcher(getActivity(), mCustomLocation, new SOSContactsFetcher.ResponseHandler() {
                @Override
                public void response(GenericResponse result) {
                    if (getActivity() == null) return;
                    if (result != null) {
                        if (result.isSuccess()) {
                            // Only element 0 of getData() is used; any further countries are
                            // ignored.
                            mSOSContacts = Utils.parseSOSContact(result.getResponse());

                            List<TrainingListItem> contactItems = new ArrayList<TrainingListItem>();
                            ArrayList<Type> emergencyContacts = new ArrayList<Type>();
                            TreeMap<String, Object> SOSEmergencyContacts = new TreeMap<String, Object>();

                            if (mSOSContacts != null) {
                                if (mSOSContacts.getData().size() > 0) {
                                    Datum datum = mSOSContacts.getData().get(0);
                                    contactItems.add(new ListHeader(datum.getCountry()));

                                    if (mSOSContacts.getData().get(0).getTypes().size() > 0) {
                                        for (Type type : datum.getTypes()) {

                                            boolean isEmergencyContact = false;
                                            // Police, Ambulance and Fire are matched without
                                            // regard to case, and those types are gathered for the
                                            // Emergency Services row rather than given their own
                                            // rows.
                                            if (type.getType().equalsIgnoreCase("Police") || type.getType().equalsIgnoreCase("Ambulance") || type.getType().equalsIgnoreCase("Fire")) {
                                                isEmergencyContact = true;
                                            }

                                            ArrayList<Item> items = (ArrayList<Item>) type.getItems();
                                            if (isEmergencyContact) {
                                                emergencyContacts.add(type);
                                            } else {
                                                // A type with several items is put into the shared
                                                // TreeMap and gets a row whose payload is that whole
                                                // map. A type with exactly one item gets a row
                                                // carrying that item's content. A type with no items
                                                // gets no row. For example, Police(1), Consulate(2),
                                                // Hospital(1) and Embassy(0) give: header, Emergency
                                                // Services [Police], Consulate, Hospital.
                                                if (items.size() > 1) {
                                                    SOSEmergencyContacts.put(type.getType(), items);
                                                    contactItems.add(new SOSContactsListItem(type.getType(), SOSEmergencyContacts));
                                                } else if (items.size() == 1) {
                                                    contactItems.add(new SOSContactsListItem(type.getType(), type.getItems().get(0).getContent()));
                                                }
                                            }

                                        }

                                        // The map is published only after the loop, so it holds
                                        // every multi-item type, sorted by type name.
                                        ApplicationController.sharedInstance().setSOSEmergencyMap(SOSEmergencyContacts);
                                        // Index 1 lies right after the country header, which was
                                        // added first, so this insert cannot go out of range. The
                                        // row is added even when no emergency types matched, and
                                        // then it carries an empty list.
                                        contactItems.add(1, new SOSContactsListItem("Emergency Services", emergencyContacts)); //Add to the 2nd element
                                    } else {
                                        // With no types there is still an Emergency Services row,
                                        // and its list is empty.
                                        contactItems.add(1, new SOSContactsListItem("Emergency Services", new ArrayList<Type>())); //Add to the 2nd element
                                    }
                                }
                            }

                            // When parsing gives null or no data, the adapter gets an empty list
                            // and the view shows nothing.
                            CustomAdapter adapter = new CustomAdapter(getActivity(), contactItems);
                            mSOSContactListListView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
            contactsFetcher.execute();
        }
        return view;
    }
}
