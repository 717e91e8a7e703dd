/*
 * Lists emergency contacts and lets the user register a new one. The contacts arrive as a JSON
 * string array in the "contactsJson" extra, with the heading in "title". mItems is shared by the
 * adapter and the register callback. When a RegisterEmergencyContactRequest succeeds, the callback
 * appends the entered text to mItems and tells the adapter to refresh, so the new entry shows
 * without reloading the screen.
 */
package au.com.ci.zerorisk.tracker.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.adapter.EmergencyContactAdapter;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;
import au.com.ci.zerorisk.tracker.remoting.user.RegisterEmergencyContactRequest;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ContactListActivity extends Activity {

    private ListView mEmergencyContactListView;
    private ArrayList<String> mItems = new ArrayList<>();
    private EmergencyContactAdapter mEmergencyContactAdapter = null;
    private ImageView mSortImageView;
    private ImageView mAddImageView;
    private TextView  mTitle;
    /**
     * Holds the text from the most recent register dialog. The response callback reads this field
     * when it runs, not a copy taken when the request was sent.
     */
    private String newContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        // Get the list view and its header and child views
        mEmergencyContactListView = (ListView) findViewById(R.id.general_list);
        mSortImageView = (ImageView) findViewById(R.id.sorting_icon);
        mAddImageView = (ImageView) findViewById(R.id.add_icon);
        mTitle=(TextView)findViewById(R.id.general_title);
        Bundle bundle = getIntent().getExtras();
        // getExtras returns null when the Intent has no extras, so this activity must be started
        // with both extras set.
        String contactsJson = bundle.getString("contactsJson");
        String title = bundle.getString("title");
        mTitle.setText(title);
        Gson gson = new Gson();
        try {
            // The TypeToken keeps the generic type, so Gson builds a list of strings; for example
            // ["a@x","b@y"] becomes two entries. Malformed JSON is caught and leaves mItems null.
            // A missing extra gives a null string, for which Gson also returns null.
            mItems = gson.fromJson(contactsJson, new TypeToken<List<String>>(){}.getType());
        }catch (Exception e){
            mItems = null;
        }
        // The add icon becomes visible only when a list was parsed. Otherwise it keeps the
        // visibility set in the layout.
        if(mItems != null)
            mAddImageView.setVisibility(View.VISIBLE);

        mAddImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = getLayoutInflater();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(ContactListActivity.this);
                alertDialog.setTitle("Register an emergency contact");
                alertDialog.setView(inflater.inflate(R.layout.dialog_input, null));

                alertDialog.setPositiveButton(R.string.register, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Dialog alert = (Dialog) dialog;
                        // The input field belongs to the view inflated into the dialog, so it must
                        // be found through the dialog and not through the activity.
                        EditText editText = (EditText) alert.findViewById(R.id.dialog_input);

                        newContact = editText.getText().toString();
                        RegisterEmergencyContactRequest request = new RegisterEmergencyContactRequest(ContactListActivity.this, newContact, new RegisterEmergencyContactRequest.ResponseHandler() {
                            @Override
                            public void response(GenericResponse response) {
                                // Only a non-null successful response changes the list. Failures
                                // leave it as it was and show nothing to the user.
                                if (response != null && response.isSuccess()) {
                                    mItems.add(newContact);

                                    // The new entry goes into mItems, the list handed to the
                                    // adapter at construction. notifyDataSetChanged then asks the
                                    // ListView to redraw from it.
                                    mEmergencyContactAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                        request.execute();
                    }
                });

                alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                alertDialog.create();
                alertDialog.show();
            }
        });

        // The adapter is created in onCreate, before any dialog button can be pressed, so it is
        // set by the time the register callback uses it.
        mEmergencyContactAdapter = new EmergencyContactAdapter(this, 0, mItems);
        mEmergencyContactListView.setAdapter(mEmergencyContactAdapter);

        mEmergencyContactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String selectedContact = mItems.get(i);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
