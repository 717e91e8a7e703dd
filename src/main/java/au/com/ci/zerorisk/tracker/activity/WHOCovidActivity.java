package au.com.ci.zerorisk.tracker.activity;

import android.os.Bundle;

/**
 * The World Health Organization's public COVID-19 page for the country whose lower-case code is
 * in "content".
 */
public class WHOCovidActivity extends WebActivity {

    private static final String WHO_COUNTRY_PAGE = "https://covid19.who.int/region/all/country/";

    @Override
    protected String pageTitle(Bundle extras) {
        return "COVID-19";
    }

    @Override
    protected String pageUrl(Bundle extras) {
        return WHO_COUNTRY_PAGE + extras.getString("content", "");
    }
}
