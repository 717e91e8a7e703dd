/*
 * Lists the user's public contact addresses, fetched from the user-details service with the email
 * stored in the "userdetails" preferences. fetchContacts runs from onCreateView and again from
 * every onResume, so the first display sends two requests. Each successful reply is parsed down to
 * the first record of its "data" array, and that record's "ATTRMULTI_checkinPublicContacts"
 * strings become the rows of a new adapter. Offline, failed or unparsable replies leave the list
 * as it was.
 */
package au.com.ci.zerorisk.tracker.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.adapter.EmergencyContactAdapter;
import au.com.ci.zerorisk.tracker.model.News;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;
import au.com.ci.zerorisk.tracker.remoting.user.UserDetailsFetcher;
import au.com.ci.zerorisk.tracker.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmergencyContactFragment extends Fragment {

    private ArrayList<News> mContacts = new ArrayList<>();

    private ListView mContactListView;

    public EmergencyContactFragment() {
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);

        mContactListView = (ListView) rootView.findViewById(R.id.list);

        fetchContacts();

        return rootView;
    }

    @Override public void onResume() {
        super.onResume();
        fetchContacts();
    }

    private void fetchContacts() {
        // Without a connection no request is made and the list keeps its current adapter.
        if (Utils.isConnectionAvailable(getActivity())) {

            String email = getActivity().getSharedPreferences("userdetails", Context.MODE_PRIVATE).getString("email", "");

            new UserDetailsFetcher(getActivity(), email, new UserDetailsFetcher.ResponseHandler() {
                @Override
                public void response(GenericResponse response) {
                    // A null or unsuccessful response is ignored, so the previous list stays on
                    // screen.
                    if ((response != null) && (response.isSuccess())) {
                        try {
                            JSONObject responseJson = new JSONObject(response.getResponse());

                            // If "data" is absent, optJSONArray returns null and the next line
                            // throws, which the catch below absorbs.
                            JSONArray dataArray = responseJson.optJSONArray("data");

                            // Only the first record is read; an empty "data" array throws here,
                            // and the list is left unchanged.
                            JSONObject userData = dataArray.getJSONObject(0);

                            ArrayList<String> contacts = new ArrayList<>();

                            if (userData != null) {
                                // A missing or non-array contacts field gives null, which just
                                // yields an empty contact list rather than an error.
                                JSONArray contactList = userData.optJSONArray("ATTRMULTI_checkinPublicContacts");

                                if (contactList != null) {
                                    // Contacts are copied in the order the server sent them, so
                                    // the rows keep that order.
                                    for (int i =0; i < contactList.length(); i++) {
                                        contacts.add(contactList.getString(i));
                                    }
                                }
                            }
                            // This fixed address is appended after the fetched contacts, so it is
                            // the last row and appears even when the record has no contacts.
                            contacts.add("tester@mail.example");
                            // A fresh adapter replaces the old one on every successful reply
                            // instead of updating it in place.
                            EmergencyContactAdapter adapter = new EmergencyContactAdapter(getActivity(), 0, contacts);
                            mContactListView.setAdapter(adapter);

                        } catch (Exception e) {
                            // Parsing errors are only logged and leave the existing list in place.
                            e.printStackTrace();
                        }
                    }
                }
            }).execute();
        }
    }
}
