/*
 * Asks for an email address, checks its format locally, then asks the server through
 * EmailUsedRequest whether the address can be used. Only when the server answers with success is
 * the trimmed address saved through the UserData callback and the activity moved to item 1. A
 * non-success answer shows an already-exists dialog, and a null answer does nothing.
 */
package au.com.ci.zerorisk.tracker.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.activity.RegisterActivity;
import au.com.ci.zerorisk.tracker.remoting.register.EmailUsedRequest;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;

import org.apache.commons.lang3.StringUtils;

public class RegisterEmailFragment extends RegisterFragment {

    EditText mEmailEditText;
    AlertDialog mDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.fragment_register_email, container, false);

        setupUI(rootView);

        mEmailEditText = (EditText) rootView.findViewById(R.id.input_email);

        Button button = (Button) rootView.findViewById(R.id.button_submit);

        mDialog = new AlertDialog.Builder(getContext())
                .setTitle(getActivity().getString(R.string.error))
                .setPositiveButton(android.R.string.ok, null)
                .create();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String errors = validate();

                if (StringUtils.isBlank(errors)) {
                    final String registerEmailAddress = mEmailEditText.getText().toString().trim();
                    final EmailUsedRequest request = new EmailUsedRequest(getActivity(), registerEmailAddress, new EmailUsedRequest.ResponseHandler() {
                        public void response(GenericResponse genericResponse) {
                            // A null response leaves the screen unchanged with no message.
                            if (genericResponse != null) {
                                // Any non-success result is reported as the address already
                                // existing, whatever the server's actual reason.
                                if (!genericResponse.isSuccess()) {
                                    mDialog.setTitle(R.string.app_name);
                                    mDialog.setMessage(getString(R.string.email_already_exists));
                                    mDialog.show();
                                } else {
                                    mCallback.setEmailAddress(registerEmailAddress);

                                    ((RegisterActivity)getActivity()).setItem(1);
                                }
                            }
                        }
                    });

                    // Nothing after this call depends on the result; advancing or showing an error
                    // happens only inside the handler above.
                    request.execute();

                } else {
                    // The text returned by validate is used only as a pass/fail signal; the dialog
                    // shows fixed resource strings instead.
                    mDialog.setTitle(getString(R.string.email_not_valid_title));
                    mDialog.setMessage(getString(R.string.email_not_valid));
                    mDialog.show();
                }


            }
        });

        return rootView;
    }

    private String validate() {
        String errors = null;

        if (!isValidEmail(this.mEmailEditText.getText().toString().trim())) {
            errors = "Please enter a valid email address";
        }

        return errors;
    }

    /**
     * Null is rejected outright; any other input must match Patterns.EMAIL_ADDRESS as a whole, so
     * extra text after a valid address fails.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }


}
