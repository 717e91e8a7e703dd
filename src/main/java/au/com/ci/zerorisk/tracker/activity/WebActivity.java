/*
 * Builds the screen from the launching intent's extras. Subclasses override pageTitle and pageUrl
 * to choose the title and address, and onCreate loads the result in a web view with JavaScript
 * enabled.
 */
package au.com.ci.zerorisk.tracker.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.remoting.utils.RemotingServer;

/**
 * Shows a page of the app's server ("url", a path on it) in a web view under "title".
 */
public class WebActivity extends Activity {

    protected WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // A missing extras bundle becomes an empty one, so the getters fall back to their defaults
        // instead of failing.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        ((TextView) findViewById(R.id.general_title)).setText(pageTitle(extras));
        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain client keeps link navigation inside this web view.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(pageUrl(extras));
    }

    protected String pageTitle(Bundle extras) {
        return extras.getString("title", "");
    }

    protected String pageUrl(Bundle extras) {
        // Without a "url" extra, this loads the server's base address.
        return RemotingServer.active().getUrl() + extras.getString("url", "");
    }
}
