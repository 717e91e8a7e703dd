/*
 * Profile screen: it shows the stored email, fetches the user's record from the user-details
 * service, and fills the first and last name fields from it. It also links to logout, the privacy
 * policy and end user agreement PDFs, an emergency contact list and a company dashboard login. The
 * instance is retained, so mUserData, userEmail and initialised survive view recreation; only the
 * first onCreateView fetches, later ones render the cached record, and every onResume fetches
 * again. Company users, per the "isCompany" preference, lose the name and contact rows and see the
 * dashboard row only for two user types.
 */
package au.com.ci.zerorisk.tracker.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;

import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.activity.ContactListActivity;
import au.com.ci.zerorisk.tracker.activity.CorporateLoginActivity;
import au.com.ci.zerorisk.tracker.activity.MainActivity;
import au.com.ci.zerorisk.tracker.activity.PdfActivity;
import au.com.ci.zerorisk.tracker.controller.ApplicationController;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;
import au.com.ci.zerorisk.tracker.remoting.user.UserDetailsFetcher;
import au.com.ci.zerorisk.tracker.remoting.utils.RemotingServer;
import au.com.ci.zerorisk.tracker.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {

    private TextView mProfileName;

    private TextView mFirstName;
    private TextView mLastName;
    private EditText mEditFirstName;
    private EditText mEditLastName;

    /**
     * First object of the "data" array from the latest parsed reply; null until one arrives, so
     * until then the contacts tap does nothing and renderView fails quietly.
     */
    private JSONObject mUserData;
    /**
     * Read from preferences in each onCreateView and reused by onResume for the refetch.
     */
    private String userEmail;

    private ImageView mEditModeIcon;

    private ViewSwitcher mFirstNameViewSwitcher;
    private ViewSwitcher mLastNameViewSwitcher;

    private Button mLogoutButton;

    private RelativeLayout mFirstNameLayout;
    private RelativeLayout mLastNameLayout;
    private RelativeLayout mEmergencyContactLayout;
    private RelativeLayout mCompanyDashboardLayout;
    private RelativeLayout mPrivacyPolicyLayout;
    private RelativeLayout mEndUserAgreementLayout;

    private TextView mPrivacyPolicy;
    private TextView mEndUserAgreement;

    private TextView mEmergencyContact;
    private TextView mCompanyDashboard;

    private long timer;

    boolean editMode = false;

    /**
     * Kept true across view recreation by the retained instance, so the initial fetch happens once
     * per fragment instance.
     */
    private boolean initialised = false;

    boolean isTelephoneEnabled;

    public ProfileFragment() {
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        mProfileName = (TextView) rootView.findViewById(R.id.user_profile_name);
        mFirstName  = (TextView) rootView.findViewById(R.id.profile_input_firstname);
        mLastName  = (TextView) rootView.findViewById(R.id.profile_input_lastname);
        mEditFirstName = (EditText) rootView.findViewById(R.id.hidden_edit_firstname_view);
        mEditLastName = (EditText) rootView.findViewById(R.id.hidden_edit_lastname_view);
        mEditModeIcon = (ImageView) rootView.findViewById(R.id.profile_edit_button);
        mLogoutButton = (Button) rootView.findViewById(R.id.profile_logout_button);

        mFirstNameLayout = (RelativeLayout) rootView.findViewById(R.id.profile_firstname_layout);
        mLastNameLayout = (RelativeLayout) rootView.findViewById(R.id.profile_lastname_layout);
        mEmergencyContactLayout = (RelativeLayout) rootView.findViewById(R.id.layout_emergency_contacts);
        mCompanyDashboardLayout = (RelativeLayout) rootView.findViewById(R.id.layout_company_dashboard);
        mPrivacyPolicyLayout = (RelativeLayout) rootView.findViewById(R.id.profile_privacy_policy_layout);
        mEndUserAgreementLayout = (RelativeLayout) rootView.findViewById(R.id.profile_end_user_layout);

        mPrivacyPolicy = (TextView) rootView.findViewById(R.id.profile_privacy_policy);
        mEndUserAgreement  = (TextView) rootView.findViewById(R.id.profile_end_user);

        mEmergencyContact = (TextView) rootView.findViewById(R.id.profile_emergency_contacts);
        mCompanyDashboard = (TextView) rootView.findViewById(R.id.profile_company_dashboard);

        mFirstNameViewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.profile_viewswitcher_firstname);
        mLastNameViewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.profile_viewswitcher_lastname);

        isTelephoneEnabled = Utils.isTelephonyEnabled(getActivity());

        SharedPreferences mUserDetails = getActivity()
                .getSharedPreferences("userdetails", Context.MODE_PRIVATE);
        // With nothing stored, an empty string is both displayed and sent as the lookup email.
        userEmail = mUserDetails.getString("email", "");
        mProfileName.setText(userEmail);

        // First creation fetches and onResume fetches again, so two requests go out on first
        // display; later recreations render mUserData, and if it is still null the caught
        // exception leaves the names unset.
        if(!initialised) {
            fetchUserProfile(userEmail);
            initialised = true;
        } else {
            renderView();
        }


        if (mUserDetails.getBoolean("isCompany", false)) {
            mEmergencyContactLayout.setVisibility(View.GONE);

            mFirstNameLayout.setVisibility(View.GONE);
            mLastNameLayout.setVisibility(View.GONE);

            // The comparison ignores case, so "corp_manager" also shows the dashboard row; any
            // other type hides it.
            if (MainActivity.userType.equalsIgnoreCase("Corp_ZeroRisk") || MainActivity.userType.equalsIgnoreCase("Corp_Manager")) {
                mCompanyDashboardLayout.setVisibility(View.VISIBLE);
            } else {
                mCompanyDashboardLayout.setVisibility(View.GONE);
            }

        } else {
            mEmergencyContactLayout.setVisibility(View.VISIBLE);

            mFirstNameLayout.setVisibility(View.VISIBLE);
            mLastNameLayout.setVisibility(View.VISIBLE);

            mCompanyDashboardLayout.setVisibility(View.GONE);
        }

        mCompanyDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CorporateLoginActivity.class);
                // FLAG_ACTIVITY_NO_HISTORY keeps the login activity off the back stack once the
                // user leaves it, so Back does not return to it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
        });

        mEmergencyContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps made before any profile reply has been parsed are ignored.
                if (mUserData != null) {

                    Bundle bundle = new Bundle();
                    bundle.putString("title", "Contacts");
                    // optString passes the field's value as text, or "" when the key is absent,
                    // and ContactListActivity receives it under "contactsJson".
                    bundle.putString("contactsJson", mUserData.optString("attrmulti_checkinpubliccontacts"));
                    Intent intent = new Intent(getActivity(), ContactListActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        mLogoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole logout is left to the shared ApplicationController, with the current
                // activity passed in.
                ApplicationController.sharedInstance().logout(getActivity());
            }
        });

        mPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),
                        PdfActivity.class);
                // The path is joined to the active server's base URL with no separator added, so
                // that base URL is expected to end with "/".
                intent.putExtra("pdf_url",
                        RemotingServer.active().getUrl() + "stores/ZeroRiskPP.pdf");
                startActivity(intent);
            }
        });

        mEndUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),
                        PdfActivity.class);
                intent.putExtra("pdf_url",
                        RemotingServer.active().getUrl() + "stores/ZeroRiskEU.pdf");
                startActivity(intent);
            }
        });

        return rootView;
    }

    @Override public void onResume() {
        super.onResume();
        // Fetching on every resume picks up profile changes made while the screen was in the
        // background.
        fetchUserProfile(userEmail);
    }

    private void fetchUserProfile(String email) {

        new UserDetailsFetcher(getActivity(), email, new UserDetailsFetcher.ResponseHandler() {
            @Override
            public void response(GenericResponse response) {
                // Only null is rejected; the body of a failed reply is still parsed, and if it has
                // no usable "data" the exception is caught and mUserData keeps its previous value.
                if (response != null) {
                    try {
                        JSONObject responseJson = new JSONObject(response.getResponse());

                        JSONArray dataArray = responseJson.optJSONArray("data");

                        // Only the first record is used; an empty array throws here and leaves the
                        // cached record unchanged.
                        JSONObject userData = dataArray.getJSONObject(0);

                        // The record is stored before rendering so that later view recreations can
                        // render it without another request.
                        mUserData = userData;

                        renderView();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).execute();
    }

    private void renderView() {
        try {
            // getString throws when a key is missing; since both names are read before either is
            // set, one missing name leaves both fields unchanged.
            String firstName = mUserData.getString("attr_firstname");
            String lastName = mUserData.getString("attr_lastname");

            mFirstName.setText(firstName);
            mLastName.setText(lastName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
