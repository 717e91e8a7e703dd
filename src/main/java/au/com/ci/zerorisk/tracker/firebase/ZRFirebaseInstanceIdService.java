/*
 * Handles a new Firebase messaging token by registering it with the server through
 * RegisterPushGoogle as an ANDROID device. This happens only while ApplicationController holds a
 * non-blank user email.
 */
package au.com.ci.zerorisk.tracker.firebase;

import android.util.Log;

import au.com.ci.zerorisk.tracker.controller.ApplicationController;
import au.com.ci.zerorisk.tracker.remoting.home.RegisterPushGoogle;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.apache.commons.lang3.StringUtils;

public class ZRFirebaseInstanceIdService extends FirebaseMessagingService {

    private static final String TAG = FirebaseMessagingService.class.getSimpleName();

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        ApplicationController app = (ApplicationController) getApplication();
        // With a null or blank email the token is only logged and is not sent.
        if (app != null && StringUtils.isNotBlank(app.getEmail())) {
            RegisterPushGoogle registerPushGoogle = new RegisterPushGoogle(this,
                    token, "ANDROID",
                    new RegisterPushGoogle.ResponseHandler() {
                        @Override
                        public void response(GenericResponse response) {
                            // A null response is passed over without any action.
                            if (response != null) {
                                response.getResponse();
                            }
                        }
                    });
            registerPushGoogle.execute();
        }
    }

}
