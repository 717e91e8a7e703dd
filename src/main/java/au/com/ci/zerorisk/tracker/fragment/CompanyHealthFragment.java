/*
 * Shows the signed-in user's stored email address and, when it is tapped, sends that address in a
 * company health form request. The address is read once from the "userdetails" preferences while
 * the view is built, and the click listener captures it. Only failed replies are handled: the body
 * is parsed as JSON and its "friendlyReason" text is shown in an error dialog.
 */
package au.com.ci.zerorisk.tracker.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;

import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.remoting.health.CompanyHealthFormRequest;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;

import org.json.JSONObject;

public class CompanyHealthFragment extends Fragment {

    private TextView mEmailAddress;
    private ViewSwitcher mFirstNameViewSwitcher;
    private ViewSwitcher mLastNameViewSwitcher;
    private RelativeLayout mFirstNameLayout;
    boolean editMode = false;


    public CompanyHealthFragment() {
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_company_health, container, false);

        mEmailAddress = (TextView) rootView.findViewById(R.id.company_health_email);
        // When no email is stored the default empty string is shown, and the same empty value is
        // what a tap would send.
        String email = getActivity().getSharedPreferences("userdetails", Context.MODE_PRIVATE).getString("email", "");
        mEmailAddress.setText(email);

        mEmailAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap starts a separate request, so repeated taps send repeated requests.
                new CompanyHealthFormRequest(getActivity(), email, new CompanyHealthFormRequest.ResponseHandler() {
                    @Override
                    public void response(GenericResponse response) {
                        // Successful replies need no feedback here, so only failures reach the
                        // dialog code.
                        if (!response.isSuccess()) {
                            try {
                                // The failure body must be a JSON object; if it is not, the
                                // constructor throws and the catch below leaves the user with no
                                // dialog.
                                JSONObject jsonObject = new JSONObject(response.getResponse());

                                // Both getContext() and getActivity() are used inside the
                                // callback, so the fragment must still be attached when the reply
                                // arrives.
                                AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                                        .setTitle(getActivity().getString(R.string.error))
                                        .setMessage(jsonObject.optString("friendlyReason"))
                                        .setPositiveButton(android.R.string.ok, null).create();
                                alertDialog.show();

                            } catch (Exception e) {
                                // Any exception from parsing or from building the dialog is only
                                // printed to the log.
                                e.printStackTrace();
                            }
                        }
                    }
                }).execute();
            }
        });

        return rootView;
    }

    /**
     * Nothing is refreshed on resume; the email shown stays as read in onCreateView.
     */
    @Override public void onResume() {
        super.onResume();
    }
}
