/*
 * Fetches the news feed from the remote path "mob/getNewsFeed" with no request parameters and
 * hands the parsed outcome to a caller-supplied handler. buildResponseFromBody stores a
 * GenericResponse in the result field, and onPostExecute later passes that same field to the
 * handler. The two calls share that state, so the body must be parsed before post-execution runs.
 * No progress dialog is shown.
 */
package au.com.ci.zerorisk.tracker.remoting.news;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import au.com.ci.zerorisk.tracker.remoting.RemotingGetBase;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class NewsFetcher extends RemotingGetBase {

    private Activity activity;
    private ResponseHandler responseHandler;

    private GenericResponse  result;

    private final String mURL = "mob/getNewsFeed";

    public interface ResponseHandler{
        public void response(GenericResponse result);
    }

    private ProgressDialog progressDialog = null;

    public NewsFetcher(Activity activity, ResponseHandler responseHandler){
        super();
        this.activity = activity;
        this.responseHandler = responseHandler;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void asVoid) {
        // The handler must be non-null; it receives whatever buildResponseFromBody left in result.
        responseHandler.response(result);
    }
    @Override
    protected Map<String, String> requestParams() {
        // The news feed request carries no parameters, so an empty map is returned.
        HashMap<String,String> result = new HashMap<>();

        return result;
    }



    @Override
    protected void buildResponseFromBody(String body) {

        try {
            // StringUtils.isBlank is true for null, empty or whitespace-only bodies. These are
            // replaced by a FAILURE status document, so the handler still gets a response object.
            if (StringUtils.isBlank(body)) {
                result = GenericResponse.build(this, "{\"status\":\"FAILURE\"}");
            } else {
                result = GenericResponse.build(this, body);
            }
        } catch (JSONException e) {
            // On a parse error, result keeps its earlier value, which is null on a fresh instance,
            // and that is what the handler receives.
            e.printStackTrace();
        }
    }

    @Override
    protected Context getContext() {
        return activity;
    }

    @Override
    protected String getRemotePath() {
        return mURL;
    }
}
