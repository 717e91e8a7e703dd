/*
 * Drives the main screen's tabs end to end. Each test signs in, places the device, opens
 * MainActivity and selects a tab, then waits on adapter counts or dialogs, because the content
 * arrives from the server asynchronously. Rows are read by building each adapter view afresh and
 * joining its texts, and taps go through performItemClick, so the assertions see what a user would
 * see. Started activities are taken from the application's queue of started intents and built with
 * started, which lets one test follow a tap into the next screen.
 */
package au.com.ci.zerorisk.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import au.com.ci.zerorisk.tracker.activity.GeneralActivity;
import au.com.ci.zerorisk.tracker.activity.MainActivity;
import au.com.ci.zerorisk.tracker.activity.SOSEmergencyContactsActivity;
import au.com.ci.zerorisk.tracker.activity.SOSEmergencyListActivity;
import au.com.ci.zerorisk.tracker.activity.VideoActivity;
import au.com.ci.zerorisk.tracker.activity.WebActivity;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** News, Report It, safety tips and training, SOS contacts. */
public class ScreensTest extends AppTest {

    /**
     * Holds the screen from the latest openTab, used to read its strings and dialogs.
     */
    private MainActivity main;

    private View openTab(int position) throws Exception {
        return openTab(position, SYDNEY_LAT, SYDNEY_LNG);
    }

    /**
     * Tabs are chosen by position: the tests use 1 for news, 2 for Report It, 3 for tips and
     * training and 4 for SOS contacts. The view returned is that of the fragment the main screen
     * shows after the switch.
     */
    private View openTab(int position, double lat, double lng) throws Exception {
        session("traveller@example.com", "Secret1!");
        deviceAt(lat, lng);
        main = openMain("traveller@example.com", false);
        selectTab(main, position);
        return shown(main).getView();
    }

    /**
     * Each row is built with no view to reuse, so every call inflates a fresh one. A row's texts
     * are joined with " | ", which names later splits on.
     */
    private static List<String> rowTexts(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.join(" | ", texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    /**
     * The row view is built anew for the click, and the position doubles as the item id.
     */
    private static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void newsFeedShowsPostsAndRefreshes() throws Exception {
        View news = openTab(1);
        ListView list = (ListView) news.findViewById(R.id.list);
        // The list fills only after the feed request answers, so the test waits until its adapter
        // holds all three posts.
        waitFor("the news", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertTrue(rowTexts(list).get(0).contains("Severe storms are forecast"));

        View imageRow = list.getAdapter().getView(0, null, list);
        ImageView image = (ImageView) imageRow.findViewById(R.id.news_item_image_content);
        // The picture loads separately from the post, so its request to stores/news/storm.png is
        // checked only once a bitmap is shown.
        waitFor("the image", () -> image.getDrawable() instanceof BitmapDrawable);
        assertTrue(server.requests("stores/news/storm.png").size() >= 1);

        View videoRow = list.getAdapter().getView(1, null, list);
        WebView video = (WebView) videoRow.findViewById(R.id.news_item_video_content);
        assertEquals(View.VISIBLE, video.getVisibility());
        String link = server.url() + "stores/videos/weekly-briefing.html";
        assertEquals(link, shadowOf(video).getLastLoadedUrl());
        // The web view client catches navigation inside the embedded video and starts
        // VideoActivity instead of loading in place. The player then loads the same link.
        shadowOf(video).getWebViewClient().shouldOverrideUrlLoading(video, link);
        Intent play = nextStarted();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        VideoActivity player = started(VideoActivity.class, play);
        assertEquals(link, shadowOf((WebView) player.findViewById(R.id.web_view)).getLastLoadedUrl());
        // a row reused for another post shows none of the last post's video or image
        list.getAdapter().getView(2, videoRow, list);
        assertEquals(View.GONE, video.getVisibility());
        list.getAdapter().getView(1, imageRow, list);
        assertEquals(View.GONE, image.getVisibility());

        int fetched = server.requests("mob/getNewsFeed").size();
        SwipeRefreshLayout pull = (SwipeRefreshLayout) news.findViewById(R.id.swiperefresh);
        pull.setRefreshing(true);
        // SwipeRefreshLayout keeps its refresh listener in a private field, and setRefreshing does
        // not call it, so the listener is fetched by reflection and invoked directly, as a pull
        // would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        waitFor("the refresh", () -> !pull.isRefreshing());
        // The pull must send exactly one more news request and clear the spinner once it answers.
        assertEquals(fetched + 1, server.requests("mob/getNewsFeed").size());
        // with no network a pull ends at once
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void reportItSendsTheReportAtTheMapCentre() throws Exception {
        View report = openTab(2);
        Spinner categories = (Spinner) report.findViewById(R.id.reportit_spinner);
        // Six categories come back, and index 4 is the one sent below as Health.
        waitFor("the categories", () -> categories.getAdapter() != null && categories.getAdapter().getCount() == 6);
        categories.setSelection(4);
        // This first submit has a category but no text, so it only shows the ask-for-a-comment
        // dialog.
        report.findViewById(R.id.submit_reportit).performClick();
        assertTrue(dialogTexts(latestDialog()).contains(main.getString(R.string.insert_comment)));

        ((EditText) report.findViewById(R.id.editText_reportit)).setText("Water main burst on George St");
        report.findViewById(R.id.submit_reportit).performClick();
        waitFor("the report", () -> dialogTexts(latestDialog()).contains(main.getString(R.string.report_sent)));
        // The report's latitude equals the device's, since the map is centred on it, and the text
        // box is emptied once the report is sent.
        ZeroRiskRequest sent = new ZeroRiskRequest(server.requests("zero_risk/mobile/reportIncident").get(0).params);
        assertEquals("Health", sent.get("category"));
        assertEquals("Water main burst on George St", sent.get("content"));
        assertEquals(SYDNEY_LAT, Double.parseDouble(sent.get("latitude")), 1e-6);
        assertEquals("", ((EditText) report.findViewById(R.id.editText_reportit)).getText().toString());
    }

    @Test
    public void reportItWithoutCategoriesAsksForOne() throws Exception {
        session("traveller@example.com", "Secret1!");
        deviceAt(SYDNEY_LAT, SYDNEY_LNG);
        main = openMain("traveller@example.com", false);
        // Stopping the server before the tab opens means the category request fails and the
        // spinner never loads.
        server.stop();
        selectTab(main, 2);
        View report = shown(main).getView();
        // A failed load may leave no dialog or a dismissed one; either way the loading is over
        // before the submit.
        waitFor("the categories to fail", () -> latestDialog() == null || !latestDialog().isShowing());
        ((EditText) report.findViewById(R.id.editText_reportit)).setText("Something happened");
        report.findViewById(R.id.submit_reportit).performClick();
        // With text but no category, the check asks for a category.
        assertTrue(dialogTexts(latestDialog()).contains(main.getString(R.string.insert_category)));
    }

    @Test
    public void safetyTipsAndTrainingVideosOpen() throws Exception {
        View tips = openTab(3);
        ListView list = (ListView) tips.findViewById(R.id.general_list);
        waitFor("the tips", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Tip rows show only their title.
        assertEquals("Staying safe in crowds", rowTexts(list).get(1));
        tapRow(list, 1);
        waitFor("the tip page", () -> shadowOfApp().peekNextStartedActivity() != null);
        Intent page = nextStarted();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // The extra keeps the relative path, and WebActivity adds the server's address before
        // loading it.
        assertEquals("zero_risk/mobile/public/tips/crowds.html", page.getStringExtra("url"));
        WebActivity web = started(WebActivity.class, page);
        assertEquals(server.url() + "zero_risk/mobile/public/tips/crowds.html", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

        ((TabLayout) tips.findViewById(R.id.general_tab_layout)).getTabAt(1).select();
        // The same ListView refills with five rows, in which section titles such as Personal
        // safety and Health sit among the videos, so the tap on the first row, a title, starts
        // nothing.
        waitFor("the videos", () -> list.getAdapter().getCount() == 5);
        assertEquals(List.of("Personal safety", "Situational awareness", "Hotel safety", "Health", "First aid basics"), rowTexts(list));
        tapRow(list, 0);
        assertEquals(null, nextStarted());
        tapRow(list, 4);
        Intent video = nextStarted();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("First aid basics", video.getStringExtra("title"));
        // The video intent carries an absolute url built from the server's address, unlike the tip
        // page's relative one.
        assertEquals(server.url() + "stores/videos/first-aid.html", video.getStringExtra("url"));

        // back on the tips, a tap before they arrive opens nothing
        ((TabLayout) tips.findViewById(R.id.general_tab_layout)).getTabAt(0).select();
        tapRow(list, 1);
        waitForNetwork();
        assertEquals(3, list.getAdapter().getCount());
        assertNull(nextStarted());
    }

    @Test
    public void sosContactsOpenTheirScreens() throws Exception {
        // Calling permission is granted first, yet the numbers below still open the dialler with
        // ACTION_DIAL rather than placing a call.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        View contacts = openTab(4);
        ListView list = (ListView) contacts.findViewById(R.id.list);
        waitFor("the contacts", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The device's location picks the country. Its name heads the list, followed by one row
        // per contact type.
        assertEquals(List.of("Australia", "Emergency Services", "Embassy", "Hospitals", "Diseases & Vaccinations", "Local laws"), rowTexts(list));

        tapRow(list, 1);
        SOSEmergencyContactsActivity emergency = started(SOSEmergencyContactsActivity.class, nextStarted());
        assertTrue(texts(emergency.getWindow().getDecorView()).containsAll(List.of("Emergency Contacts", "000")));
        emergency.findViewById(R.id.police_number).performClick();
        Intent dial = shadowOf(emergency).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:000", dial.getData().toString());

        tapRow(list, 4);
        GeneralActivity health = started(GeneralActivity.class, nextStarted());
        // The health row opens a text page with its map hidden, while a single hospital below
        // opens the same activity with the map shown.
        assertTrue(texts(health.getWindow().getDecorView()).toString().contains("Routine vaccinations"));
        assertEquals(View.GONE, health.findViewById(R.id.map_container).getVisibility());

        tapRow(list, 3);
        Intent hospitalsIntent = nextStarted();
        // The type's name travels as the title extra.
        assertEquals("Hospitals", hospitalsIntent.getStringExtra("title"));
        SOSEmergencyListActivity hospitals = started(SOSEmergencyListActivity.class, hospitalsIntent);
        ListView rows = (ListView) hospitals.findViewById(R.id.general_list);
        assertEquals(View.VISIBLE, hospitals.findViewById(R.id.sorting_icon).getVisibility());
        assertEquals(List.of("Sydney Hospital", "St Vincent's Hospital", "Royal Prince Alfred Hospital"), names(rows));
        // Before the click the hospitals read Z to A by name, and after it A to Z.
        hospitals.findViewById(R.id.sorting_icon).performClick();
        assertEquals(List.of("Royal Prince Alfred Hospital", "St Vincent's Hospital", "Sydney Hospital"), names(rows));
        tapRow(rows, 0);
        Intent place = shadowOf(hospitals).getNextStartedActivity();
        assertEquals("Royal Prince Alfred Hospital", place.getStringExtra("title"));
        assertEquals(-33.8893, place.getDoubleExtra("latitude", 0), 1e-6);
        GeneralActivity map = started(GeneralActivity.class, place);
        assertEquals(View.VISIBLE, map.findViewById(R.id.map_container).getVisibility());
        Spanned details = (Spanned) ((TextView) map.findViewById(R.id.general_content)).getText();
        assertTrue(details.toString().contains("+61 2 9515 6111"));
        // The phone number in the details is linked exactly once, as a single URLSpan.
        assertEquals(1, details.getSpans(0, details.length(), URLSpan.class).length);

        // a country with no embassy lists its other types, and each number dials
        View japan = openTab(4, 35.68, 139.69);
        ListView japanList = (ListView) japan.findViewById(R.id.list);
        waitFor("the contacts", () -> japanList.getAdapter() != null && japanList.getAdapter().getCount() > 0);
        assertEquals(List.of("Japan", "Emergency Services"), rowTexts(japanList));
        tapRow(japanList, 1);
        emergency = started(SOSEmergencyContactsActivity.class, nextStarted());
        List<String> dialled = new ArrayList<>();
        // The fire brigade is clicked through its layout rather than a number view, and it dials
        // the same 119 as the ambulance.
        for (int id : new int[]{R.id.police_number, R.id.ambulance_number, R.id.fire_brigade_layout}) {
            emergency.findViewById(id).performClick();
            dialled.add(shadowOf(emergency).getNextStartedActivity().getData().toString());
        }
        assertEquals(List.of("tel:110", "tel:119", "tel:119"), dialled);
    }

    /**
     * Takes the first text of each row, the name, by splitting on the separator rowTexts joins
     * with.
     */
    private static List<String> names(ListView rows) {
        List<String> names = new ArrayList<>();
        for (String row : rowTexts(rows)) {
            names.add(row.split(" \\| ")[0]);
        }
        return names;
    }

    /** The parameters of a request the server recorded. */
    private static final class ZeroRiskRequest {
        private final java.util.Map<String, String> params;

        ZeroRiskRequest(java.util.Map<String, String> params) {
            this.params = params;
        }

        String get(String name) {
            return params.get(name);
        }
    }
}
