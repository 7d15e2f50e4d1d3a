/*
 * Shows a paged list of leads for the list type and owner id passed in the arguments, read from
 * the local database by `LeadTask` one page at a time and appended to `mLeads`. The filter header
 * opens `LeadFilterActivity`. The sort, rating, date and person values it returns are kept in
 * fields. `configureQuery` turns them into an SQL fragment that both the page fetch and the header
 * count use. Swipe-to-refresh starts the `EventContentManager` service. When that service's
 * `UPDATE_DONE` local broadcast arrives, the list reloads from page 0. `mIsLoading` and
 * `mHasMoreItems` gate the scroll-driven paging.
 */
package net.lanranor.appgrade.lead;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ListFragment;
import net.lanranor.model.Lead;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.ThreadHelperKt;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.LoadingView;
import net.lanranor.views.Toast;

public class LeadListFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String LEAD_TYPE = "LeadType";
    private static final String LEAD_OWNER_ID = "LeadOwnerId";
    /**
     * Request code for the filter screen; `onActivityResult` reacts only to results carrying it.
     */
    private static final int LEAD_FILTER_CODE = 284;
    private ColoredTextView mHeaderFilter;
    private TextView mHeaderLabel;
    private LeadTask mLeadTask = new LeadTask();
    private LeadAdapter mListAdapter;
    private ArrayList<Lead> mLeads = new ArrayList<>();
    private long mCurrentPage;
    private String mSearch = "";
    private boolean mIsRefreshing = false;
    private long mLeadOwnerId = 0;
    private LeadFilterActivity.SortType mSelectedSort = LeadFilterActivity.SortType.RATING;
    /**
     * Comma-separated rating values placed as-is into an `IN (...)` clause; empty means no rating
     * filter.
     */
    private String mSelectedRating = "";
    /**
     * Comma-separated millisecond timestamps, one per selected day; empty means no date filter.
     */
    private String mSelectedDate = "";
    private String mSelectedPerson = "";

    protected boolean mHasMoreItems;
    protected boolean mIsLoading;
    private LoadingView mLoadingView;

    /**
     * Acts only on an `UPDATE_DONE` that follows a refresh started by `onRefresh`. It clears the
     * flag, stops the spinner and reloads the list. Other update broadcasts are ignored.
     */
    private BroadcastReceiver mUpdateMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(mIsRefreshing) {
                mIsRefreshing = false;

                Toast.makeText(context, ResourceManager.getString(R.string.up_to_date), Toast.LENGTH_LONG).show();
                mSwipeRefreshLayout.setRefreshing(false);

                update();
            }
        }
    };

    public static LeadListFragment newInstance(String leadType, long leadOwnerId) {
        LeadListFragment fragment = new LeadListFragment();
        Bundle args = new Bundle();
        args.putString(LEAD_TYPE, leadType);
        args.putLong(LEAD_OWNER_ID, leadOwnerId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLoadingView = new LoadingView(getContext());

        mListEntity = "lead";
        mListType = getArguments().getString(LEAD_TYPE);
        mLeadOwnerId = getArguments().getLong(LEAD_OWNER_ID);
        mListAdapter = new LeadAdapter(getActivity(), mLeads);

        // When this flag is set, the owner id from the arguments is replaced by the current
        // participant's id, so only that participant's leads are queried and counted.
        if (ResourceManager.getFlag("lead_hide_team_leads_enable", AppgradeApplication.getAppEventSlug()))
            mLeadOwnerId = User.getParticipantId();

        loadItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mSwipeRefreshLayout.setOnRefreshListener(this);

        configureList();
        configureHeader();
        hideEmptyView();

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A cancelled filter screen leaves every filter unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case LEAD_FILTER_CODE: {
                    Bundle extras = intent.getExtras();

                    // A missing sort extra keeps the previous sort. A missing string extra becomes
                    // "", which `configureQuery` treats as no filter. `update()` then reloads from
                    // page 0, and the header is refreshed when the page arrives.
                    Serializable selectedSort = extras.getSerializable("filter_sort_selected");
                    if (selectedSort != null)
                        mSelectedSort = (LeadFilterActivity.SortType) selectedSort;

                    mSelectedRating = extras.getString("filter_rating_values", "");
                    mSelectedDate = extras.getString("filter_date_ranges", "");
                    mSelectedPerson = extras.getString("filter_person_ids", "");

                    update();
                    break;
                }
            }
        }
    }

    public void configureHeader() {
        // The empty view lives inside this header, so it appears above the rows. The header is
        // added as non-selectable, so list item clicks never reach it.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_lead_filter, null);
        mEmptyView = (LinearLayout) header.findViewById(R.id.empty_layout);
        mHeaderFilter = (ColoredTextView) header.findViewById(net.lanranor.movimat.R.id.button);
        mHeaderLabel = (TextView) header.findViewById(R.id.text);
        mListView.addHeaderView(header, null, false);

        // The current filter state is passed along so the filter screen opens with it preselected.
        header.setOnClickListener((v) -> {
            Intent filterActivity = new Intent(getActivity(), LeadFilterActivity.class);
            filterActivity.putExtra("filter_sort_selected", mSelectedSort);
            filterActivity.putExtra("filter_rating_values", mSelectedRating);
            filterActivity.putExtra("filter_date_ranges", mSelectedDate);
            filterActivity.putExtra("filter_person_ids", mSelectedPerson);

            startActivityForResult(filterActivity, LEAD_FILTER_CODE);
        });

        updateHeader();
    }

    public void updateHeader() {
        // Only rating, date and person count as a filter here; the sort order and search text do
        // not change the header.
        boolean hasFilter = !TextUtils.isEmpty(mSelectedRating) || !TextUtils.isEmpty(mSelectedDate) || !TextUtils.isEmpty(mSelectedPerson);

        final int filterText = hasFilter ? R.string.lead_filtered : R.string.lead_filter;
        final int filterImage = hasFilter ? R.drawable.icon_filter_on : R.drawable.icon_filter_off;
        final int labelText = hasFilter ? R.string.lead_filter_results : R.string.lead_filter_items;

        mHeaderFilter.setText(ResourceManager.getString(filterText));
        mHeaderFilter.setCompoundDrawablesWithIntrinsicBounds(filterImage, 0, 0, 0);

        // The count goes through `configureQuery()` with the same owner id and search as the list,
        // so the label matches the filtered total rather than the loaded pages.
        ThreadHelperKt.runOnBackground(() -> {
            // The fragment may be detached before or while this runs, so the activity is taken once
            // and there may be none to post to.
            final Activity activity = getActivity();
            if(activity == null) return;
            
            final int count = AppgradeDatabase.getInstance().retrieveCountLeadsByType(mListType, configureQuery(), mSearch, mLeadOwnerId);
            activity.runOnUiThread(() -> mHeaderLabel.setText(String.format(ResourceManager.getString(labelText), count)));
        });
    }

    /**
     * Each instance runs once; `loadItems` and `loadMoreItems` create a new one per page.
     * `doInBackground` reads the page, filter and sort fields when it runs, not when it is
     * created.
     */
    private class LeadTask extends AsyncTask<Void, Void, ArrayList<Lead>> {
        @Override
        protected void onPreExecute() {
            mIsLoading = true;
        }

        @Override
        protected ArrayList<Lead> doInBackground(Void... params) {
            return Lead.retrieveAllData(mCurrentPage, mListType, configureQuery(), mSearch, mSelectedSort.toSQL(), mLeadOwnerId);
        }

        @Override
        protected void onPostExecute(ArrayList<Lead> data) {
            // Appends the page and clears the loading flag. This lets the scroll listener ask for
            // the next page.
            updateLeadList(data);
            mIsLoading = false;
        }
    }

    /**
     * Every clause starts with " AND ", so the result can be appended to a WHERE condition, and an
     * empty string means no extra condition. The search clause holds a `?` placeholder; `mSearch`
     * is passed separately to the database calls.
     */
    private String configureQuery() {
        String selection = "";

        if (!TextUtils.isEmpty(mSearch))
            selection += " AND lead.search_ascii LIKE ? ";

        if (!TextUtils.isEmpty(mSelectedRating))
            selection += " AND bookmark.value IN (" + mSelectedRating + ") ";

        if (!TextUtils.isEmpty(mSelectedDate)) {
            ArrayList<String> selectedClauses = new ArrayList<>();

            // each selected day becomes a range from its first to its last second (in epoch seconds)
            for (String date : mSelectedDate.split(",")) {
                // The calendar uses the device time zone, so a day runs from local midnight to
                // 23:59:59. On a normal day the two bounds are 86399 seconds apart. Each entry
                // must parse as a long, or `parseLong` throws.
                Calendar startDate = Calendar.getInstance();
                startDate.setTimeInMillis(Long.parseLong(date));
                startDate.set(Calendar.HOUR_OF_DAY, 0);
                startDate.set(Calendar.MINUTE, 0);
                startDate.set(Calendar.SECOND, 0);
                Long fromDate = startDate.getTimeInMillis() / 1000;

                startDate.set(Calendar.HOUR_OF_DAY, 23);
                startDate.set(Calendar.MINUTE, 59);
                startDate.set(Calendar.SECOND, 59);
                Long toDate = startDate.getTimeInMillis() / 1000;

                selectedClauses.add("lead.pub_date BETWEEN " + fromDate + " AND " + toDate);
            }

            // Days are OR-ed inside parentheses, so two selected days give " AND (lead.pub_date
            // BETWEEN a AND b OR lead.pub_date BETWEEN c AND d)".
            selection += " AND (" + TextUtils.join(" OR ", selectedClauses) + ")";
        }

        if (!TextUtils.isEmpty(mSelectedPerson))
            selection += " AND lead.from_person IN (" + mSelectedPerson + ") ";

        return selection;
    }

    private void configureList() {
        mListView.setDrawSelectorOnTop(false);
        mListView.setDividerHeight(0);
        mListView.setFastScrollEnabled(true);
        mListView.setAdapter(mListAdapter);

        mListView.setOnItemClickListener((parent, view, position, id) -> {
            KeyboardResources.hideKeyboard(getActivity());

            // The adapter's row id is what the lead screen receives.
            NavigationManager.INSTANCE.open(getBaseActivity(), "lead", id);
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row becomes visible. `mIsLoading` keeps a second page
                // request from starting while one is running, and `mHasMoreItems` stops paging
                // after a short page.
                if (!mIsLoading && mHasMoreItems && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                    loadMoreItems();
                }
            }
        });

        // An empty adapter here means the first page has not arrived yet, so the loading footer is
        // shown.
        if (mListAdapter.getCount() == 0)
            mListView.addFooterView(mLoadingView);
        else
            mListView.removeFooterView(mLoadingView);
    }

    @Override
    public void update() {
        // Returns the list to its loading look until `updateLeadList` restores selector and
        // dividers. The footer is removed before being added so it is never attached twice.
        mListView.setDrawSelectorOnTop(false);
        mListView.setDividerHeight(0);
        mListView.removeFooterView(mLoadingView);
        mListView.addFooterView(mLoadingView);

        loadItems();
    }

    public void setFavorite(boolean favorite) {
        mIsFavorite = favorite;
    }

    /**
     * Only stores the text; a later `update()` applies it to the list and the count.
     */
    public void setSearch(String search) {
        if (!mSearch.equals(search)) {
            mSearch = search;
        }
    }

    @Override
    protected void showEmptyView(boolean isSearchEmpty) {
        // The list stays visible because the empty view sits in its header.
        mListView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.VISIBLE);

        String emptyTitle;
        String emptyDescription;

        int emptyImageRes;

        if (isSearchEmpty) {
            emptyTitle = ResourceManager.getString(R.string.search_empty_title);
            emptyDescription = ResourceManager.getString(R.string.search_empty_description);
            emptyImageRes = R.drawable.search_empty_image;
        } else {
            // Strings are looked up by name built from the list type, i.e. `mListType` followed by
            // "_empty_title" or "_empty_description".
            emptyTitle = ResourceManager.getString(mListType + "_empty_title");
            emptyDescription = ResourceManager.getString(mListType + "_empty_description");
            emptyImageRes = R.drawable.lead_empty_image;
        }

        ((ColoredTextView) mEmptyView.findViewById(R.id.empty_title)).setText(emptyTitle);
        ((TextView) mEmptyView.findViewById(R.id.empty_description)).setText(emptyDescription);
        ((ColoredImageView) mEmptyView.findViewById(R.id.empty_image)).setImageResource(emptyImageRes);
    }

    protected void hideEmptyView() {
        mListView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only between `onResume` and `onPause`, so an update finishing
        // while paused is not seen here.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateMessageReceiver, new IntentFilter(EventContentManager.UPDATE_DONE));
        getBaseActivity().setBannerBehavior(View.GONE);
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateMessageReceiver);
        super.onPause();
    }

    private void loadItems() {
        // A cancelled `AsyncTask` skips `onPostExecute`, so a stale page is not appended after the
        // list is cleared.
        if (mIsLoading) mLeadTask.cancel(true);

        // Resets to page 0 and empties the adapter before the first page is fetched.
        mCurrentPage = 0;
        mLeads.clear();
        mListAdapter.updateData(mLeads);
        mLeadTask = new LeadTask();
        mLeadTask.execute();
    }

    protected void loadMoreItems() {
        // The page number is raised before the task runs, because `doInBackground` reads it.
        mCurrentPage += 1;
        mLeadTask = new LeadTask();
        mLeadTask.execute();
    }

    private void updateLeadList(ArrayList<Lead> data) {
        mListView.setDrawSelectorOnTop(true);
        mListView.setDividerHeight(1);
        mListView.removeFooterView(mLoadingView);

        // A full page means more may follow; a shorter page ends paging. If the total is an exact
        // multiple of the page size, one last empty page is fetched.
        mHasMoreItems = data.size() == AppgradeDatabase.PAGE_SIZE;
        if (mHasMoreItems) {
            mListView.addFooterView(mLoadingView);
        }

        if (data.size() > 0) {
            mLeads.addAll(data);
            mListAdapter.updateData(mLeads);
        }

        // With nothing loaded, the search variant of the empty view is shown only while search
        // text is set.
        if (mLeads.size() == 0)
            showEmptyView(!TextUtils.isEmpty(mSearch));
        else
            hideEmptyView();

        updateHeader();
    }

    @Override
    public void onRefresh() {
        if(Reachability.isConnected()) {
            mIsRefreshing = true;
            // The flag is set before the service starts, so its `UPDATE_DONE` broadcast is
            // recognised as the end of this refresh.
            getActivity().startService(new Intent(getActivity(), EventContentManager.class));
        } else {
            // Offline no refresh starts, so the flag is left as it is: a later UPDATE_DONE
            // broadcast is not taken for one.
            mSwipeRefreshLayout.setRefreshing(false);

            Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.no_connection_alt), Toast.LENGTH_LONG).show();
        }
    }
}
