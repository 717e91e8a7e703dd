/*
 * Shows one alert handed over in the launching Intent. It reads the parcelable extra
 * "selectedAlert" and fills the layout's title, last-update, location, rating and description
 * views from it. It then picks a risk icon by matching the rating text against the medium, high
 * and extreme risk constants.
 */
package au.com.ci.zerorisk.tracker.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.model.Alert;
import au.com.ci.zerorisk.tracker.utils.Constants;

public class AlertDetailActivity extends Activity {

    private TextView mLastUpdate;
    private Alert mAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_detail);

        // The launching Intent must carry this extra. The setText calls below use mAlert without a
        // null check, so a missing alert throws NullPointerException in onCreate.
        mAlert = getIntent().getParcelableExtra("selectedAlert");

        AlertDialog errorDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.error))
                .setPositiveButton(android.R.string.ok, null)
                .create();

        TextView alertTitle = (TextView) findViewById(R.id.alert_title);
        mLastUpdate = (TextView) findViewById(R.id.text_last_update);
        TextView alertLocation = (TextView) findViewById(R.id.text_location);
        TextView alertRating = (TextView) findViewById(R.id.risk_rating);
        TextView alertDescription = (TextView) findViewById(R.id.text_risk_description);
        ImageView riskLogo = (ImageView) findViewById(R.id.risk_logo);

        alertTitle.setText(mAlert.getCategory());
        mLastUpdate.setText(mAlert.getLastUpdateDate());
        alertLocation.setText(mAlert.getAddress());
        alertRating.setText(mAlert.getRating());
        alertDescription.setText(mAlert.getContent());

        // The match ignores case, so "High" and "HIGH" both select the high icon. A rating that
        // matches none of the three constants sets no drawable, and the view keeps whatever image
        // the layout gives it.
        if (mAlert.getRating().equalsIgnoreCase(Constants.RiskRating.MEDIUM.getRisk())) {
            riskLogo.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.risk_medium));
        }else if (mAlert.getRating().equalsIgnoreCase(Constants.RiskRating.HIGH.getRisk())){
            riskLogo.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.risk_high));
        }else if (mAlert.getRating().equalsIgnoreCase(Constants.RiskRating.EXTREME.getRisk())){
            riskLogo.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.risk_extreme));
        }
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
