/*
 * Base class for the registration screens. It binds the host activity as the UserData store that
 * collects email, password and names across steps, and hides the soft keyboard when the user
 * touches outside a text box. It also submits the collected data to create the account.
 * registerAccount reads everything back from the callback, so earlier steps must have stored their
 * values first.
 */
package au.com.ci.zerorisk.tracker.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.activity.RegisterActivity;
import au.com.ci.zerorisk.tracker.remoting.register.RegisterAccountRequest;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;

import org.json.JSONObject;

public class RegisterFragment extends Fragment {

    /**
     * Set in onAttach to the host activity, so values written by one step's fragment are read back
     * by a later one.
     */
    UserData mCallback;
    AlertDialog mDialog;
    ProgressDialog mProgressDialog;


    /**
     * Implemented by the host activity; it holds the values entered across the registration steps,
     * plus payment and order token accessors.
     */
    public interface UserData {
        public String getEmailAddress();
        public void setEmailAddress(String email);

        public String getPassword();
        public void setPassword(String password);

        public String getFirstName();
        public void setFirstName(String firstName);

        public String getLastName();
        public void setLastName(String lastName);


        public String getAndroidPaymentToken();
        public void setAndroidPaymentToken(String token);

        public String getAndroidOrderToken();
        public void setAndroidOrderToken(String token);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails at attach time if the host does not implement UserData, rethrowing with the host's
        // description in the message.
        try {
            mCallback = (UserData) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement UserData");
        }
    }


    /**
     * Walks the view tree recursively: every view except an EditText gets a listener that hides
     * the keyboard on touch, and each ViewGroup's children are visited in turn.
     */
    public void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(getActivity());
                    // Returning false leaves the touch unconsumed, so buttons and other views
                    // still handle the event normally.
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }


    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    public void registerAccount() {
        mDialog = new AlertDialog.Builder(getContext())
                .setTitle(getActivity().getString(R.string.error))
                .setPositiveButton(android.R.string.ok, null)
                .create();

        mProgressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_DARK);
        mProgressDialog.setTitle(R.string.app_name);
        mProgressDialog.setMessage(getActivity().getString(R.string.creating_account));
        mProgressDialog.setIndeterminate(true);
        // Not cancelable, so only the response handler can dismiss the spinner.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        RegisterAccountRequest request = new RegisterAccountRequest(getActivity(), mCallback.getEmailAddress(), mCallback.getPassword(), mCallback.getFirstName(), mCallback.getLastName(), new RegisterAccountRequest.ResponseHandler() {
            public void response(GenericResponse genericResponse) {
                // The spinner is dismissed first on every response, including a null one, which
                // otherwise does nothing.
                mProgressDialog.dismiss();

                if (genericResponse != null) {
                    if (!genericResponse.isSuccess()) {
                        try {
                            // A failed response is parsed as JSON and its friendlyReason field is
                            // shown, or an empty message if the field is absent. If the body does
                            // not parse, only the stack trace is printed and no dialog appears.
                            JSONObject jsonObject=new JSONObject(genericResponse.getResponse());

                            mDialog.setTitle(R.string.app_name);
                            mDialog.setMessage(jsonObject.optString("friendlyReason"));
                            mDialog.show();
                        } catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        ((RegisterActivity)getActivity()).setEmailAddress(mCallback.getEmailAddress());
                        ((RegisterActivity)getActivity()).setPassword(mCallback.getPassword());
                        ((RegisterActivity)getActivity()).setItem(3);
                    }
                }
            }
        });

        request.execute();
    }
}
