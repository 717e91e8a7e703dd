/*
 * Shows the email address saved in the "userdetails" preferences and, on each tap of that text,
 * sends a new CompanyHealthFormRequest for the address. The request's handler shows a success
 * dialog, or an error dialog whose message is the "friendlyReason" field of the JSON error body.
 */
package au.com.ci.zerorisk.tracker.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.remoting.health.CompanyHealthFormRequest;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;

import org.json.JSONObject;

public class CompanyHealthActivity extends Activity {

    private TextView mEmailAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_health);

        mEmailAddress = (TextView) findViewById(R.id.company_health_email);

        SharedPreferences userDetails = getSharedPreferences("userdetails", Context.MODE_PRIVATE);
        // The address is read once in onCreate and kept final so the click listener can capture
        // it. A later change to the preference is not seen until the activity is created again.
        // When nothing is stored, the default is shown and sent as it is.
        final String email = userDetails.getString("email", "");

        mEmailAddress.setText(email);

        mEmailAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CompanyHealthFormRequest request = new CompanyHealthFormRequest(CompanyHealthActivity.this, email, new CompanyHealthFormRequest.ResponseHandler() {
                    @Override
                    public void response(GenericResponse response) {
                        // The failure path expects the response body to be a JSON object. If
                        // parsing fails, the exception is only printed and no dialog appears. If
                        // the object has no "friendlyReason", optString gives an empty string and
                        // the dialog shows no message.
                        if (!response.isSuccess()) {
                            try {
                                JSONObject errorJSON = new JSONObject(response.getResponse());
                                AlertDialog errorDialog = new AlertDialog.Builder(CompanyHealthActivity.this)
                                        .setTitle(getApplicationContext().getString(R.string.error))
                                        .setMessage(errorJSON.optString("friendlyReason"))
                                        .setPositiveButton(android.R.string.ok, null)
                                        .create();
                                errorDialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            AlertDialog successDialog = new AlertDialog.Builder(CompanyHealthActivity.this)
                                    .setTitle(getApplicationContext().getString(R.string.success))
                                    .setMessage("An e-mail has been sent to you with a link to the health form.")
                                    .setPositiveButton(android.R.string.ok, null)
                                    .create();
                            successDialog.show();
                        }
                    }
                });
                // Starts the request. The handler above is called with its result, so a second tap
                // while one is pending sends another request.
                request.execute();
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
