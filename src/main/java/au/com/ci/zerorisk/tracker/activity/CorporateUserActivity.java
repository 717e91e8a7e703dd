/*
 * Shows the company's users in two sections, Inactive first and then Active. updateUserList runs a
 * CompanyUsersFetcher, and its handler builds a fresh CorporateUserAdapter from the response and
 * puts it on the list. The fetch runs in onCreate, in onResume, and on each "USERS_UPDATED"
 * broadcast. The receiver is registered in onCreate and unregistered in onDestroy, so those two
 * calls must stay paired across the same callbacks.
 */
package au.com.ci.zerorisk.tracker.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.adapter.CorporateUserAdapter;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;
import au.com.ci.zerorisk.tracker.remoting.user.CompanyUsersFetcher;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CorporateUserActivity extends Activity {

    private ListView mCorporateUserListView;
    private ArrayList<Map<String,String>> mUsers = new ArrayList<>();
    /**
     * Stays null until a response has been handled successfully. The handler replaces it with a
     * new adapter on every successful update.
     */
    private CorporateUserAdapter mCorporateUserAdapter = null;
    private TextView mListHeaderText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corporate_user);

        // Get the list view and its header and child views
        mCorporateUserListView = (ListView) findViewById(R.id.list_corporate_users);
        mListHeaderText = (TextView) findViewById(R.id.text_list_header);

        // Unless the fetcher calls back at once, the adapter is still null when it is set below.
        // The handler sets the built adapter itself when the response arrives. Because onResume
        // follows onCreate, a first launch starts two fetches.
        updateUserList();

        mCorporateUserListView.setAdapter(mCorporateUserAdapter);
        mCorporateUserListView.setVisibility(View.VISIBLE);

        mCorporateUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String,String> user = (Map<String,String>) parent.getItemAtPosition(position);
            }

        });

        // The receiver field is initialised with the object, before onCreate runs, so it is
        // non-null here.
        registerReceiver(updateUserList, new IntentFilter("USERS_UPDATED"));
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateUserList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(updateUserList);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * This field shares its name with the method updateUserList. Java keeps field and method names
     * apart, so the call inside runs the method.
     */
    private BroadcastReceiver updateUserList = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUserList();

        }
    };

    private void updateUserList() {
        CompanyUsersFetcher fetcher = new CompanyUsersFetcher(this, new CompanyUsersFetcher.ResponseHandler() {
            @Override
            public void response(GenericResponse response) {

                // A null or failed response keeps the list as it is.
                if(null==response || !response.isSuccess()){
                    return;
                }

                try {
                    JSONObject jObject  = new JSONObject(response.getResponse());
                    // The first element of the "data" array is taken as text and parsed again by
                    // Gson as a list of string maps. The user records are therefore JSON nested
                    // inside that element.
                    String jArray = jObject.getJSONArray("data").getString(0);

                    Gson gson = new Gson();
                    Type type = new TypeToken<List<Map<String, String>>>(){}.getType();
                    List<Map<String, String>> tempList = gson.fromJson(jArray, type);

                    ArrayList<Map<String,String>> activeUsers = new ArrayList<>();
                    ArrayList<Map<String,String>> inactiveUsers = new ArrayList<>();

                    for (int i = 0;i < tempList.size();i++) {
                        Map<String, String> user = tempList.get(i);
                        // Only a "live" value of exactly "1" counts as active, and any other value
                        // is inactive. A record without "live" throws NullPointerException, which
                        // the catch below prints, and the whole update is dropped.
                        if (user.get("live").equals("1")){
                            activeUsers.add(user);
                        }else{
                            inactiveUsers.add(user);
                        }
                    }

                    // Each update builds a new adapter, so items from earlier updates do not pile
                    // up.
                    mCorporateUserAdapter = new CorporateUserAdapter(CorporateUserActivity.this);

                    Map<String,String> inactiveUsersHeading = new HashMap<>();
                    inactiveUsersHeading.put("attr_headline","Inactive");

                    // A separator map carries only "attr_headline". Both headings are added even
                    // when their group is empty.
                    mCorporateUserAdapter.addSeparatorItem(inactiveUsersHeading);

                    for (Map<String, String> user : inactiveUsers) {
                        mCorporateUserAdapter.addItem(user);
                    }

                    Map<String,String> activeUsersHeading = new HashMap<>();
                    activeUsersHeading.put("attr_headline","Active");

                    mCorporateUserAdapter.addSeparatorItem(activeUsersHeading);
                    for (Map<String, String> user : activeUsers) {
                        mCorporateUserAdapter.addItem(user);
                    }

                    mCorporateUserListView.setAdapter(mCorporateUserAdapter);
                    mCorporateUserListView.setVisibility(View.VISIBLE);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        fetcher.execute();
    }

}
