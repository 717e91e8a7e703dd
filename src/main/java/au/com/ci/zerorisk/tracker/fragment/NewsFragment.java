/*
 * Shows a news list from the news service, with pull-to-refresh. The instance is retained, so
 * mNews and the initialised flag survive view recreation: the first onCreateView starts a fetch,
 * while later ones render the cached list at once. onResume also fetches, and each successful
 * reply replaces mNews and builds a new adapter. The refresh indicator is cleared after a reply
 * arrives while the fragment is attached, and straight away when offline.
 */
package au.com.ci.zerorisk.tracker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.adapter.NewsAdapter;
import au.com.ci.zerorisk.tracker.model.News;
import au.com.ci.zerorisk.tracker.remoting.news.NewsFetcher;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;
import au.com.ci.zerorisk.tracker.utils.Utils;

import java.util.ArrayList;

public class NewsFragment extends Fragment {

    private ArrayList<News> mNews = new ArrayList<>();
    private ListView mNewsListView;
    /**
     * Set once the first fetch has been started; thanks to the retained instance it stays true
     * across view recreation.
     */
    private boolean initialised;
    private View mCustomView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public NewsFragment() {
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);

        mNewsListView = (ListView) rootView.findViewById(R.id.list);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        fetchNews();
                    }
                }
        );

        // On first creation a fetch starts and onResume starts another one; later recreations show
        // mNews right away, which is still the empty initial list if no fetch has succeeded yet.
        if (!initialised) {
            fetchNews();
            initialised = true;
        } else {
            renderView();
        }
        return rootView;
    }

    @Override public void onResume() {
        super.onResume();
        fetchNews();
    }

    private void fetchNews() {
        if (Utils.isConnectionAvailable(getActivity())) {
            new NewsFetcher(getActivity(), new NewsFetcher.ResponseHandler() {
                @Override
                public void response(GenericResponse response) {
                    // A reply that arrives after the fragment has been detached is dropped before
                    // any view is touched, and the refresh indicator is left as it is.
                    if (getActivity() == null) return;
                    if ((response != null) && (response.isSuccess())) {
                        // The parsed list replaces the old one completely; failed replies keep the
                        // previous news.
                        mNews = Utils.parseNewsJson(response.getResponse());
                        renderView();
                    }

                    // This runs for failed replies too, so the indicator stops even when nothing
                    // changed.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }).execute();
        } else {
            // Offline, no request is sent and the indicator is cleared at once, so a pull does not
            // spin with nothing to wait for.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void renderView(){
        // A new adapter is built over the current mNews each time, with this fragment passed in as
        // well.
        NewsAdapter adapter = new NewsAdapter(getActivity(), 0, mNews, this);
        mNewsListView.setAdapter(adapter);
    }
}
