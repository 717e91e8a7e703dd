/*
 * Collects the user's first and last name as a registration step. When both are filled in, it
 * stores them through the shared UserData callback and starts account creation with the inherited
 * registerAccount. onCreateView wires the fields and the submit button. The click handler runs
 * validate, and any message it returns is shown in a dialog instead of submitting.
 */
package au.com.ci.zerorisk.tracker.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import au.com.ci.zerorisk.tracker.R;

import org.apache.commons.lang3.StringUtils;

public class RegisterDetailsFragment extends RegisterFragment {

    EditText mFirstNameEditText;
    EditText mLastNameEditText;
    /**
     * These two fields hide the base-class fields of the same name, so the dialogs that
     * registerAccount creates and shows are not these ones.
     */
    ProgressDialog mProgressDialog;
    AlertDialog mDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.fragment_register_details, container, false);

        setupUI(rootView);

        mFirstNameEditText = (EditText) rootView.findViewById(R.id.input_firstname);
        mLastNameEditText = (EditText) rootView.findViewById(R.id.input_surname);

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
                    // Names are stored untrimmed, as typed; validation only rejected empty or
                    // whitespace-only input.
                    mCallback.setFirstName(mFirstNameEditText.getText().toString());
                    mCallback.setLastName(mLastNameEditText.getText().toString());

                    registerAccount();
                } else {
                    // The error title set when the dialog was built is replaced by the app name on
                    // every failure.
                    mDialog.setTitle(getString(R.string.app_name));
                    mDialog.setMessage(errors);
                    mDialog.show();
                }


            }
        });

        return rootView;
    }

    /**
     * Returns null when both names are present, otherwise only the first failure: with both fields
     * blank, the message asks only for a first name.
     */
    private String validate() {
        String errors = null;

        if (!containsText(mFirstNameEditText.getText())) {
            errors = "You must enter in a first name.";
        } else if (!containsText(mLastNameEditText.getText())) {
            errors = "You must enter in a last name.";
        }


        return errors;
    }


    private boolean containsText(CharSequence charSequence) {
        return StringUtils.isNotBlank(charSequence);
    }
}
