/*
 * Takes a password and its confirmation and checks strength, then match. On success it stores the
 * password through UserData and moves the activity to item 2. Failures are shown one at a time in
 * a dialog titled with the app name.
 */
package au.com.ci.zerorisk.tracker.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.activity.RegisterActivity;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class RegisterPasswordFragment extends RegisterFragment {

    EditText mPasswordEditText;
    EditText mConfirmPasswordEditText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.fragment_register_password, container, false);

        setupUI(rootView);

        mPasswordEditText = (EditText) rootView.findViewById(R.id.input_password);
        mConfirmPasswordEditText = (EditText) rootView.findViewById(R.id.input_confirm_password);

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
                    // The password is stored exactly as typed with no trimming; spaces are already
                    // rejected by the strength rule.
                    mCallback.setPassword(mPasswordEditText.getText().toString());

                    ((RegisterActivity)getActivity()).setItem(2);

                } else {
                    mDialog.setTitle(R.string.app_name);
                    mDialog.setMessage(errors);
                    mDialog.show();
                }


            }
        });

        return rootView;
    }

    /**
     * Strength is checked before the match, so a weak password reports only the strength message
     * even if the two fields differ.
     */
    private String validate() {
        String errors = null;

        if (!isStrongPassword(mPasswordEditText.getText())) {
            errors = "It must be at least 6 characters and contain at least an uppercase character, a lowercase character, a special character and a number.";
        } else
        if (!mConfirmPasswordEditText.getText().toString().equals(mPasswordEditText.getText().toString())) {
            errors = "Your passwords do not match.";
        }


        return errors;
    }


    private boolean isStrongPassword(CharSequence charSequence) {
        // The lookaheads each require at least one lowercase letter, one uppercase letter, one
        // digit and one of the listed symbols. The body allows only letters, digits and those
        // symbols, at least six in all. For example "Abcde1!" passes, "Abcdef1" fails for lack of
        // a symbol, and "Ab1! cd" fails on the space.
        String regex = "^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)(?=.*[$@$!%*?&])[A-Za-z\\d$@$!%*?&]{6,}";
        return Pattern.compile(regex).matcher(charSequence).matches();
    }
}
