package au.com.ci.zerorisk.tracker.remoting.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.webkit.CookieManager;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Downloads one image over HTTP, sharing cookies with the WebView CookieManager, and shows it in
 * the given ImageView.
 */
public class ImageLoaderTask extends AsyncTask<String, Void, Bitmap> {
    Context context;
    ImageView bmImage;

    public ImageLoaderTask(ImageView bmImage, Context context) {
        this.bmImage = bmImage;
        this.context = context;
    }

    /**
     * Override this method to perform a computation on a background thread. The
     * specified parameters are the parameters passed to {@link #execute}
     * by the caller of this task.
     * <p/>
     * This method can call {@link #publishProgress} to publish updates
     * on the UI thread.
     *
     * @param params The parameters of the task.
     * @return A result, defined by the subclass of this task.
     * @see #onPreExecute()
     * @see #onPostExecute
     * @see #publishProgress
     */
    @Override
    protected Bitmap doInBackground(String... params) {
        // Only the first URL is loaded, so execute must be given at least one.
        return getImageBitmapFromUrl(params[0]);
    }


    /**
     * <p>Runs on the UI thread after {@link #doInBackground}. The
     * specified result is the value returned by {@link #doInBackground}.</p>
     * <p/>
     * <p>This method won't be invoked if the task was cancelled.</p>
     *
     * @param result The result of the operation computed by {@link #doInBackground}.
     * @see #onPreExecute
     * @see #doInBackground
     * @see #onCancelled(Object)
     */
    @Override
    protected void onPostExecute(Bitmap result) {
        // A null result, meaning any failure, leaves the ImageView unchanged.
        if (result != null) {
            // A mutable ARGB_8888 copy is made because a Canvas can only draw on a mutable bitmap.
            Bitmap image = result.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(image);
            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            bmImage.setImageBitmap(image);
        }
    }

    private Bitmap getImageBitmapFromUrl(String imageUrl) {
        Bitmap bitmap = null;
        try {

            URL url = new URL(imageUrl);
            HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
            CookieManager cm = CookieManager.getInstance();
            // Cookies held by the WebView for this URL are sent, so the image request shares that
            // session.
            String cookie = cm.getCookie(ucon.getURL().toString());
            if (cookie != null) {
                ucon.setRequestProperty("Cookie", cookie);
            }
           // Get the header fields from our openConnection
            ucon.connect();
            Map<String, List<String>> headerFields =  ucon.getHeaderFields();
            List<String> setCookie = headerFields.get("Set-Cookie");

            if(setCookie != null){

                Iterator<String> cookies = setCookie.iterator();
                String nameValue = null;

                while (cookies.hasNext()){
                    nameValue = cookies.next();
                    // Each Set-Cookie value is stored back, so later WebView and image requests
                    // send it.
                    cm.setCookie(ucon.getURL().toString(), nameValue);
                }
            }
            int responseCode = ucon.getResponseCode();

            // Any status other than 200 returns null without reading the body.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return null;
            }

            ucon.connect();
            InputStream is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            try {
                // An OutOfMemoryError during decoding is swallowed, leaving bitmap null instead of
                // crashing.
                bitmap = BitmapFactory.decodeStream(bis);
            } catch (OutOfMemoryError e) {
            }
            bis.close();
            is.close();

        } catch (Exception e) {
        }

        // Null on a bad URL, a network error, a non-200 status, or an undecodable image.
        return bitmap;
    }
}
