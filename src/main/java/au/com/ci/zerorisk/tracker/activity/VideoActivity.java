package au.com.ci.zerorisk.tracker.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;

/**
 * Plays a training or news video ("url", as given) in a web view, under its "title" when one is
 * given.
 */
public class VideoActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView.setWebChromeClient(new WebChromeClient());
    }

    @Override
    protected String pageTitle(Bundle extras) {
        return extras.getString("title", "Video");
    }

    @Override
    protected String pageUrl(Bundle extras) {
        return extras.getString("url", "");
    }
}
