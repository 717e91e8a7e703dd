/*
 * Shows police, ambulance and fire numbers taken from the list of Type passed under
 * "emergencyContacts", and opens the phone dialer when a number or its row is tapped. Each number
 * starts as TEL_STRING. For every Type whose name matches Police, Ambulance or Fire (ignoring
 * case), the content of its first item replaces that number, so a later matching Type overrides an
 * earlier one. Click listeners are built only after this loop, so they carry the final numbers.
 */
package au.com.ci.zerorisk.tracker.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.model.Type;
import au.com.ci.zerorisk.tracker.utils.Utils;

import java.util.ArrayList;

public class SOSEmergencyContactsActivity extends Activity {


    private TextView mTitle;
    private boolean isTelephoneEnabled = false;

    private String mPoliceNumber;
    private String mAmbulanceNumber;
    private String mFireBrigadeNumber;
    private TextView mPoliceNumberTextView;
    private TextView mAmbulanceNumberTextView;
    private TextView mFireBrigadeNumberTextView;
    private LinearLayout mPoliceNumberLinearLayout;
    private LinearLayout mAmbulanceNumberLinearLayout;
    private LinearLayout mFireBrigadeNumberLinearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_emergency_contacts);

        // The extra must be present, because its size is read below without a null check.
        ArrayList<Type> mEmergencyContacts = (ArrayList<Type>) super.getIntent().getSerializableExtra("emergencyContacts");


        isTelephoneEnabled = Utils.isTelephonyEnabled(this);

        mTitle = (TextView) findViewById(R.id.general_title);
        mTitle.setText("Emergency Contacts");


        mPoliceNumberTextView = (TextView) findViewById(R.id.police_number);
        mAmbulanceNumberTextView = (TextView) findViewById(R.id.ambulance_number);
        mFireBrigadeNumberTextView = (TextView) findViewById(R.id.fire_number);


        mPoliceNumberTextView.setText(TEL_STRING);
        mAmbulanceNumberTextView.setText(TEL_STRING);
        mFireBrigadeNumberTextView.setText(TEL_STRING);

        mPoliceNumber = TEL_STRING;
        mAmbulanceNumber = TEL_STRING;
        mFireBrigadeNumber = TEL_STRING;


        mPoliceNumberLinearLayout = (LinearLayout) findViewById(R.id.police_layout);
        mAmbulanceNumberLinearLayout = (LinearLayout) findViewById(R.id.ambulance_layout);
        mFireBrigadeNumberLinearLayout = (LinearLayout) findViewById(R.id.fire_brigade_layout);

        // An empty list leaves all three numbers and labels at TEL_STRING.
        if (mEmergencyContacts.size() > 0) {

            for (Type type : mEmergencyContacts) {
                if (type.getType().equalsIgnoreCase("Police")) {
                    // Only the first item of a matching type is used, so that type needs at least
                    // one item or get(0) throws.
                    mPoliceNumber = type.getItems().get(0).getContent();
                    mPoliceNumberTextView.setText(mPoliceNumber);

                } else if (type.getType().equalsIgnoreCase("Ambulance")) {
                    mAmbulanceNumber = type.getItems().get(0).getContent();
                    mAmbulanceNumberTextView.setText(mAmbulanceNumber);

                } else if (type.getType().equalsIgnoreCase("Fire")) {
                    mFireBrigadeNumber = type.getItems().get(0).getContent();
                    mFireBrigadeNumberTextView.setText(mFireBrigadeNumber);

                }
            }
        }



        // Each listener copies the number string when it is constructed, so these lines must
        // follow the loop. Created earlier, they would keep TEL_STRING.
        mPoliceNumberTextView.setOnClickListener(new ContactsClickListener(mPoliceNumber));
        mAmbulanceNumberTextView.setOnClickListener(new ContactsClickListener(mAmbulanceNumber));
        mFireBrigadeNumberTextView.setOnClickListener(new ContactsClickListener(mFireBrigadeNumber));


        // The surrounding rows get the same numbers, so a tap anywhere on a row dials.
        mPoliceNumberLinearLayout.setOnClickListener(new ContactsClickListener(mPoliceNumber));
        mAmbulanceNumberLinearLayout.setOnClickListener(new ContactsClickListener(mAmbulanceNumber));
        mFireBrigadeNumberLinearLayout.setOnClickListener(new ContactsClickListener(mFireBrigadeNumber));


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
     * Once the call permission is granted, opens the dialer with the given number, falling back
     * to "000" when it is empty.
     */
    public class ContactsClickListener implements View.OnClickListener {

        /**
         * Fixed at construction. Later changes to the activity fields do not reach it.
         */
        String number;

        public ContactsClickListener(String number) {
            this.number = number;
        }

        @Override
        public void onClick(View view) {
            // Without CALL_PHONE granted, a tap does nothing and no request is made.
            int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.CALL_PHONE);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                // Only a supplied number is trimmed. ACTION_DIAL opens the dialer with the number
                // filled in and does not place the call.
                String emergencyNumber = number.isEmpty()? "000" : number.trim();
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + emergencyNumber));
                startActivity(intent);
            }
        }
    }

    /**
     * Field initializers run during construction, before onCreate, so this value is ready even
     * though it is declared last.
     */
    private final String TEL_STRING = "";
}
