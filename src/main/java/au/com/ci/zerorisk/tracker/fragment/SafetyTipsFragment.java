/*
 * Runs two tabs, "Safety Tips" and "Videos", over one ListView. filterType (0 or 1) chooses which
 * fetch runs. Each fetch method first replaces the list's item click listener, then loads in the
 * background. On success it swaps in a new adapter, but only if filterType still matches its tab.
 * A tapped tip triggers a details fetch, and when any response arrives WebActivity opens with the
 * tip's URL. A tapped video row opens VideoActivity directly. The tab listener refetches on every
 * change, so nothing is cached between switches.
 */
package au.com.ci.zerorisk.tracker.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import au.com.ci.zerorisk.tracker.R;
import au.com.ci.zerorisk.tracker.activity.VideoActivity;
import au.com.ci.zerorisk.tracker.activity.WebActivity;
import au.com.ci.zerorisk.tracker.adapter.CustomAdapter;
import au.com.ci.zerorisk.tracker.adapter.SafetyTipsAdapter;
import au.com.ci.zerorisk.tracker.model.ListHeader;
import au.com.ci.zerorisk.tracker.model.ListItem;
import au.com.ci.zerorisk.tracker.model.SafetyTip;
import au.com.ci.zerorisk.tracker.model.Training;
import au.com.ci.zerorisk.tracker.model.TrainingListItem;
import au.com.ci.zerorisk.tracker.remoting.response.GenericResponse;
import au.com.ci.zerorisk.tracker.remoting.safetytips.SafetyTipsDetailsFetcher;
import au.com.ci.zerorisk.tracker.remoting.safetytips.SafetyTipsFetcher;
import au.com.ci.zerorisk.tracker.remoting.training.TrainingFetcher;
import au.com.ci.zerorisk.tracker.utils.Utils;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SafetyTipsFragment extends Fragment {

    /**
     * Backs the tips adapter; a tapped row's position is used as an index into this list.
     */
    private ArrayList<SafetyTip> mSafetyTips = new ArrayList<SafetyTip>();
    private SafetyTipsAdapter mSafetyTipsAdapter = null;
    private ListView mSafetyTipsListView;
    private TabLayout                   mSafetyTipsTab = null;

    private ArrayList<Training> mTrainings = new ArrayList<Training>();
    /**
     * Reused across video fetches; it is cleared and rebuilt so that headers and their items
     * interleave in order.
     */
    private List<TrainingListItem> mItems =  new ArrayList<TrainingListItem>();
    /**
     * 0 means tips and 1 means videos. It is written by the tab listener and read by both fetch
     * callbacks to discard answers for a tab that has been left.
     */
    private int filterType = 0;
    private SafetyTip tip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_information, container, false);
        mSafetyTipsListView = (ListView) view.findViewById(R.id.general_list);
        mSafetyTipsTab = (TabLayout) view.findViewById(R.id.general_tab_layout);

        // The first load runs with filterType 0, before the tab listener is attached.
        fetchFilteredInformation();

        mSafetyTipsTab.addTab(mSafetyTipsTab.newTab().setText("Safety Tips"));
        mSafetyTipsTab.addTab(mSafetyTipsTab.newTab().setText("Videos"));
        mSafetyTipsTab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabIndex = tab.getPosition();
                // Any index other than 0 or 1 falls back to the tips view; with two tabs that
                // branch is not reached.
                switch (tabIndex) {
                    case 0:
                        filterType = tabIndex;
                        break;
                    case 1:
                        filterType = tabIndex;
                        break;
                    default:
                        filterType = 0;
                        break;
                }

                // Every tab change fetches again. Reselecting the current tab does nothing,
                // because onTabReselected is empty.
                fetchFilteredInformation();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        return view;
    }

    /**
     * filterType 1 loads videos; every other value loads tips.
     */
    private void fetchFilteredInformation() {
        switch (filterType) {
            case 1:
                fetchSafetyVideosInformation();
                break;
            case 0:
            default:
                fetchSafetyTipsInformation();
                break;
        }
    }

    private void fetchSafetyTipsInformation() {
        mSafetyTipsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Until the tips arrive the list may still show the videos.
                if (adapterView.getAdapter() != mSafetyTipsAdapter) return;
                // Kept in a field; each tap's callback reads its own tip.
                tip = mSafetyTips.get(position);
                final SafetyTip tappedTip = tip;
                if (Utils.isConnectionAvailable(getActivity())) {
                    // The details request uses the tip's URL, but its response body is not read.
                    // Any non-null result, even a failed one, opens WebActivity with the title and
                    // URL captured at tap time.
                    SafetyTipsDetailsFetcher safetyTipsDetailsFetcher = new SafetyTipsDetailsFetcher(getActivity(), tip.getUrl(), new SafetyTipsDetailsFetcher.ResponseHandler() {

                        @Override
                        public void response(GenericResponse result) {
                            if (getActivity() == null) return;
                            if (result != null) {
                                Bundle args = new Bundle();

                                args.putString("title", tappedTip.getTitle());
                                args.putString("url", tappedTip.getUrl());
                                Intent intent = new Intent(getActivity(), WebActivity.class);
                                intent.putExtras(args);
                                startActivity(intent);

                            }
                        }

                    });
                    safetyTipsDetailsFetcher.execute();
                }
            }
        });

        // Without a connection the tips adapter is not set. The list keeps whatever it showed
        // before, and the guard in the click listener ignores taps on it.
        if (Utils.isConnectionAvailable(getActivity())) {
            SafetyTipsFetcher safetyTipsFetcher = new SafetyTipsFetcher(getActivity(), new SafetyTipsFetcher.ResponseHandler() {
                @Override
                public void response(final GenericResponse result) {
                    if (getActivity() == null) return;
                    if (result != null) {
                        // An answer for a tab the user has left is not shown.
                        if (result.isSuccess() && filterType == 0) {
                            mSafetyTips = Utils.parseSafetyTips(result.getResponse());
                            // A new adapter is made on every load; the click guard compares
                            // against this exact instance.
                            mSafetyTipsAdapter = new SafetyTipsAdapter(getActivity(), 0, mSafetyTips);
                            mSafetyTipsListView.setAdapter(mSafetyTipsAdapter);
                        }
                    }
                }
            });
            safetyTipsFetcher.execute();
        }
    }

    private void fetchSafetyVideosInformation() {
        // Only ListItem rows react to a tap; the training headers are skipped. A detail's "url"
        // value travels as the item's content and becomes the video URL.
        mSafetyTipsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (adapterView.getItemAtPosition(position) instanceof ListItem) {
                    ListItem listItem = (ListItem) adapterView.getItemAtPosition(position);
                    Bundle args = new Bundle();

                    args.putString("title", listItem.getTitle());
                    args.putString("url", listItem.getContent());
                    Intent intent = new Intent(getActivity(), VideoActivity.class);
                    intent.putExtras(args);
                    startActivity(intent);
                }
            }
        });

        if (Utils.isConnectionAvailable(getActivity())) {
            TrainingFetcher trainingFetcher = new TrainingFetcher(getActivity(), new TrainingFetcher.ResponseHandler() {

                @Override
                public void response(GenericResponse result) {
                    if (getActivity() == null) return;
                    if (result != null) {
                        if (result.isSuccess() && filterType == 1) {
                            mTrainings = Utils.parseTraining(result.getResponse());
                            // Clearing first keeps repeated visits to the Videos tab from adding
                            // duplicate rows. For example, one training with two details and a
                            // second with none gives: header, item, item, header.
                            mItems.clear();
                            for (Training training : mTrainings) {
                                mItems.add(new ListHeader(training.getTitle()));
                                if (training.getDetails() != null && training.getDetails().size() > 0 ) {
                                    for (HashMap<String, String> detail : training.getDetails()) {
                                        mItems.add(new ListItem(detail.get("title"), detail.get("url")));
                                    }
                                }
                            }
                            // The list items are kept in mItems, but this adapter is not stored.
                            // Tip taps made while it is shown fail the tips listener's adapter
                            // check.
                            CustomAdapter adapter = new CustomAdapter(getActivity(), mItems);
                            mSafetyTipsListView.setAdapter(adapter);
                        }
                    }
                }

            });
            trainingFetcher.execute();
        }
    }
}
