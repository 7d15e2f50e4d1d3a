package net.lanranor.appgrade.entry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.analytics.events.PageView;
import net.lanranor.contentmanager.callback.head.BookmarkCountCallback;
import net.lanranor.framework.app.ListFragment;
import net.lanranor.model.Entry;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/** The timeline: posts, pinned ones first, a page at a time; a post button above them. */
public class EntryFragment extends ListFragment {
    private static final int PAGE_SIZE = 20;
    public boolean mIsLoading;
    public boolean mHasMoreItems = true;
    private EntryAdapter mAdapter;
    private List<Entry> mAll = new ArrayList<>();
    private final List<Entry> mShown = new ArrayList<>();

    private final BroadcastReceiver mCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mAdapter.updateCount(intent.getIntExtra("position", -1), String.valueOf(intent.getStringExtra("event_slug")),
                    intent.getLongExtra("entity_id", 0), intent.getIntExtra("like_count", 0), intent.getIntExtra("comment_count", 0));
        }
    };

    public static EntryFragment newInstance(String type) {
        EntryFragment fragment = new EntryFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListEntity = Entry.ENTITY;
        mListType = getArguments().getString("type", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View header = inflater.inflate(R.layout.header_banner, mListView, false);
        header.findViewById(R.id.header_placeholder).setVisibility(View.GONE);
        header.findViewById(R.id.header_entry_post).setOnClickListener(v -> {
            if (User.isLoggedIn()) getBaseActivity().switchContent(new EntryPostFragment());
            else DialogUtils.showLoginDialog(getBaseActivity());
        });
        mListView.addHeaderView(header, null, false);
        mAdapter = new EntryAdapter(getBaseActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new EntryScrollListener(this, 1, mAdapter));
        mListView.setOnItemClickListener((parent, row, position, id) ->
                NavigationManager.INSTANCE.open(getBaseActivity(), Entry.ENTITY, id, AppgradeApplication.getCurrentEventSlug()));
        mSwipeRefreshLayout.setEnabled(false);
        update();
        return view;
    }

    @Override
    public void update() {
        mAll = Entry.retrieveAllData(AppgradeApplication.getCurrentEventSlug(), 0);
        mShown.clear();
        mHasMoreItems = true;
        loadMoreItems();
    }

    public void loadMoreItems() {
        mIsLoading = true;
        int end = Math.min(mAll.size(), mShown.size() + PAGE_SIZE);
        mShown.addAll(mAll.subList(mShown.size(), end));
        mHasMoreItems = end < mAll.size();
        mAdapter.updateData(new ArrayList<>(mShown));
        mIsLoading = false;
        if (mShown.isEmpty()) showEmptyView(false);
        else mEmptyView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(getActivity());
        broadcasts.registerReceiver(mCountReceiver, new IntentFilter(BookmarkCountCallback.BROADCAST_BOOKMARK_COUNT));
        broadcasts.registerReceiver(mUpdateReceiver, new IntentFilter("update_entry"));
        update();
    }

    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
        }
    };

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mCountReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateReceiver);
        super.onPause();
    }

    @Override
    protected PageView getPageView() {
        return new PageView().setEntity(Entry.ENTITY).setType(String.valueOf(mListType));
    }
}
