package au.com.ci.zerorisk.tracker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The company dashboard's entry: the user's session already identifies the manager, so it opens
 * the list of the users they manage.
 */
public class CorporateLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, CorporateUserActivity.class));
        finish();
    }
}
