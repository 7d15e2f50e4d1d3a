package net.lanranor.appgrade.notification;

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
import net.lanranor.contentmanager.callback.get.NotificationCallback;
import net.lanranor.contentmanager.callback.head.BookmarkCountCallback;
import net.lanranor.framework.app.ListFragment;
import net.lanranor.model.Notification;
import net.lanranor.navigationmanager.NavigationManager;

import java.util.ArrayList;
import java.util.List;

/** The event's notifications, newest first, a page at a time; a tap opens one. */
public class NotificationFragment extends ListFragment {
    private static final int PAGE_SIZE = 20;
    public boolean mIsLoading;
    public boolean mHasMoreItems = true;
    private NotificationAdapter mAdapter;
    private List<Notification> mAll = new ArrayList<>();
    private final List<Notification> mShown = new ArrayList<>();

    private final BroadcastReceiver mCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mAdapter.updateCount(intent.getIntExtra("position", -1), String.valueOf(intent.getStringExtra("event_slug")),
                    intent.getLongExtra("entity_id", 0), intent.getIntExtra("like_count", 0), intent.getIntExtra("comment_count", 0));
        }
    };

    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListEntity = "notification";
        mListType = "notification";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mAdapter = new NotificationAdapter(getActivity(), getBaseActivity(), new ArrayList<>());
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new NotificationScrollListener(this, 0, mAdapter));
        mListView.setOnItemClickListener((parent, row, position, id) ->
                NavigationManager.INSTANCE.open(getBaseActivity(), "notification", id, mAdapter.getItem(position).getEventSlug()));
        mSwipeRefreshLayout.setEnabled(false);
        update();
        return view;
    }

    @Override
    public void update() {
        mAll = Notification.retrieveAllData(AppgradeApplication.getCurrentEventSlug(), 0);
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
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(getActivity());
        broadcasts.registerReceiver(mCountReceiver, new IntentFilter(BookmarkCountCallback.BROADCAST_BOOKMARK_COUNT));
        broadcasts.registerReceiver(mUpdateReceiver, new IntentFilter(NotificationCallback.BROADCAST_UPDATE_NOTIFICATION));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mCountReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateReceiver);
        super.onPause();
    }
}
