/*
 * Builds a health menu whose rows open general health information, emergency numbers, company
 * health, a COVID page or the phone dialler. What is shown comes from the "isCompany" flag in the
 * "userdetails" preferences and from static fields on MainActivity: country name and code,
 * emergency contact number and general health data. These are read while the view is built and
 * read again inside the click handlers, so a tap uses the values current at tap time. The instance
 * is retained across activity recreation, but every view and listener is looked up and bound again
 * in each onCreateView.
 */
package au.com.ci.zerorisk.tracker.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.activity.CompanyHealthActivity;
import au.com.ci.zerorisk.tracker.activity.GeneralActivity;
import au.com.ci.zerorisk.tracker.activity.MainActivity;
import au.com.ci.zerorisk.tracker.activity.WHOCovidActivity;
import au.com.ci.zerorisk.tracker.activity.WorldwideEmergencyActivity;
import au.com.ci.zerorisk.tracker.utils.Utils;

import org.apache.commons.lang3.StringUtils;

public class HealthFragment extends Fragment {

    private RelativeLayout mCompanyHealthLayout;
    private RelativeLayout mGeneralHealthLayout;
    private RelativeLayout mEmergencyServicesLayout;
    private RelativeLayout mWorldwideEmergencyLayout;
    private RelativeLayout mCovidLayout;

    private TextView mEmergencyServices;
    private TextView mGeneralHealth;
    private TextView mGeneralHealthCountry;
    private TextView mCompanyHealth;
    private TextView mWorldwideEmergency;
    private TextView mCovid;
    private TextView mCovidCountry;

    /**
     * Holds the latest location error dialog; each tap on the COVID row without a country code
     * replaces it with a new one.
     */
    AlertDialog mAlertDialog;

    boolean isTelephoneEnabled;

    public HealthFragment() {
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the instance means its fields survive a configuration change such as rotation,
        // while onCreateView still runs again and rebinds everything.
        setRetainInstance(true);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_health, container, false);

        mCompanyHealthLayout = (RelativeLayout) rootView.findViewById(R.id.company_health_layout);
        mGeneralHealthLayout = (RelativeLayout) rootView.findViewById(R.id.general_health_layout);
        mEmergencyServicesLayout = (RelativeLayout) rootView.findViewById(R.id.emergency_services_layout);
        mWorldwideEmergencyLayout = (RelativeLayout) rootView.findViewById(R.id.worldwide_emergency_layout);
        mCovidLayout = (RelativeLayout) rootView.findViewById(R.id.covid_layout);

        mEmergencyServices = (TextView) rootView.findViewById(R.id.profile_emergency_services);
        mGeneralHealth = (TextView) rootView.findViewById(R.id.profile_general_health);
        mGeneralHealthCountry = (TextView) rootView.findViewById(R.id.profile_general_health_country);
        mCompanyHealth = (TextView) rootView.findViewById(R.id.profile_company_health);
        mWorldwideEmergency = (TextView) rootView.findViewById(R.id.profile_worldwide_emergency);
        mCovid = (TextView) rootView.findViewById(R.id.profile_covid);
        mCovidCountry = (TextView) rootView.findViewById(R.id.profile_covid_country);


        isTelephoneEnabled = Utils.isTelephonyEnabled(getActivity());

        SharedPreferences mUserDetails = getActivity()
                .getSharedPreferences("userdetails", Context.MODE_PRIVATE);


        // The emergency row starts hidden and is shown only for company users with a non-blank
        // MainActivity.emergencyContactNumber; a company user whose number is "" or spaces sees no
        // row.
        mEmergencyServicesLayout.setVisibility(View.GONE);

        // A missing flag reads as false, so users without it get the non-company layout.
        if (mUserDetails.getBoolean("isCompany", false)) {
            mCompanyHealthLayout.setVisibility(View.VISIBLE);
            if (StringUtils.isNotBlank(MainActivity.emergencyContactNumber)) {
                mEmergencyServicesLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mCompanyHealthLayout.setVisibility(View.GONE);
            // In this branch the inner text view is hidden as well; the emergency layout is
            // already GONE from the step above.
            mEmergencyServices.setVisibility(View.GONE);
        }

        // Both country labels show the same value from MainActivity as it stood when the view was
        // built.
        mCovidCountry.setText(MainActivity.currentCountry);
        mGeneralHealthCountry.setText(MainActivity.currentCountry);

        // The general health label appears only when the data exists and holds at least one item;
        // the click handler repeats the same three checks because the data may be set or cleared
        // before the tap.
        if ((MainActivity.mGeneralHealthData != null)
                && (MainActivity.mGeneralHealthData.getItems() != null)
                && (MainActivity.mGeneralHealthData.getItems().size() > 0)) {
            mGeneralHealth.setVisibility(View.VISIBLE);
        } else {
            mGeneralHealth.setVisibility(View.GONE);
        }

        mGeneralHealthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();

                // GeneralActivity receives its screen title and body text through these two Bundle
                // extras.
                bundle.putString("title", "Health Information");
                if ((MainActivity.mGeneralHealthData != null)
                        && (MainActivity.mGeneralHealthData.getItems() != null)
                        && (MainActivity.mGeneralHealthData.getItems().size() > 0)) {
                    // Only the first item's content is passed on; any later items are not shown.
                    bundle.putString("content", MainActivity.mGeneralHealthData.getItems().get(0).getContent());
                } else {
                    // The fallback text guarantees GeneralActivity always receives a "content"
                    // extra, even with no data.
                    bundle.putString("content", "No health information has been found");
                }
                Intent intent = new Intent(getActivity(), GeneralActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        mEmergencyServicesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialler with the number filled in and lets the user
                // place the call, so no call permission is needed here.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                // The number is read at tap time, so a value of "112" produces the URI "tel:112".
                callIntent.setData(Uri.parse("tel:" + MainActivity.emergencyContactNumber));

                startActivity(callIntent);
            }
        });

        mWorldwideEmergencyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();

                Intent intent = new Intent(getActivity(), WorldwideEmergencyActivity.class);
                // Only a title is passed; WorldwideEmergencyActivity gets no other extras from
                // here.
                bundle.putString("title", "Emergency Numbers");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        mCompanyHealthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The company health screen is opened without extras; this row is visible only to
                // company users.
                Intent intent = new Intent(getActivity(), CompanyHealthActivity.class);
                startActivity(intent);
            }
        });

        mCovidLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A country code is required for the COVID page; it is passed lower-cased, so "AU"
                // becomes "au".
                if (MainActivity.currentCountryCode != null) {
                    Intent intent = new Intent(getContext(), WHOCovidActivity.class);
                    intent.putExtra("content", MainActivity.currentCountryCode.toLowerCase());

                    // This handler starts the activity through getContext(), while the other rows
                    // call the fragment's own startActivity.
                    getContext().startActivity(intent);
                } else {
                    // With no known location the user gets an error dialog instead of an empty
                    // page.
                    mAlertDialog = new AlertDialog.Builder(getContext())
                            .setTitle(getActivity().getString(R.string.error))
                            .setPositiveButton(android.R.string.ok, null).create();
                    mAlertDialog.setMessage("We could not determine your current location. Please try again later.");
                    mAlertDialog.show();
                }
            }
        });
        return rootView;

    }

    @Override public void onResume() {
        super.onResume();

    }

}
