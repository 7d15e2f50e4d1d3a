package net.lanranor.framework.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.lanranor.contentmanager.callback.head.BookmarkCountCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * A list shown a page at a time as it scrolls (mIsLoading, mHasMoreItems, loadMoreItems), read again
 * on its update broadcast, whose rows take the like and comment counts the server sends.
 */
public abstract class PagedListFragment<T> extends ListFragment {
    /**
     * The number of rows loadMoreItems adds on each call.
     */
    private static final int PAGE_SIZE = 20;
    public boolean mIsLoading;
    public boolean mHasMoreItems = true;
    private List<T> mAll = new ArrayList<>();
    private final List<T> mShown = new ArrayList<>();

    /** Every row, in order. */
    protected abstract List<T> loadAll();

    /** Shows the rows loaded so far. */
    protected abstract void show(List<T> rows);

    /** Takes a row's counts; false when that row is gone. The list redraws when it took them. */
    protected abstract boolean updateCount(int position, String eventSlug, long id, int likes, int comments);

    /** The broadcast after which the rows are read again. */
    protected abstract String updateAction();

    private final BroadcastReceiver mCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When extras are missing, the defaults are position -1, id 0 and counts 0. A missing
            // slug becomes the text "null".
            boolean updated = updateCount(intent.getIntExtra("position", -1), String.valueOf(intent.getStringExtra("event_slug")),
                    intent.getLongExtra("entity_id", 0), intent.getIntExtra("like_count", 0), intent.getIntExtra("comment_count", 0));
            // The list is redrawn only when updateCount reports that it took the counts.
            if (updated && mListView != null) mListView.invalidateViews();
        }
    };

    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
        }
    };

    @Override
    public void update() {
        // Replaces every row and starts over from the first page.
        mAll = loadAll();
        mShown.clear();
        mHasMoreItems = true;
        loadMoreItems();
    }

    public void loadMoreItems() {
        mIsLoading = true;
        // With 45 rows, successive calls end at 20, 40 and then 45; after the third call
        // mHasMoreItems is false.
        int end = Math.min(mAll.size(), mShown.size() + PAGE_SIZE);
        mShown.addAll(mAll.subList(mShown.size(), end));
        mHasMoreItems = end < mAll.size();
        // Passes a copy, so later addAll calls do not change the list that show received.
        show(new ArrayList<>(mShown));
        // mIsLoading is true only while this call runs.
        mIsLoading = false;
        if (mShown.isEmpty()) {
            // Runs only when there are no rows at all.
            showEmptyView(false);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(getActivity());
        broadcasts.registerReceiver(mCountReceiver, new IntentFilter(BookmarkCountCallback.BROADCAST_BOOKMARK_COUNT));
        broadcasts.registerReceiver(mUpdateReceiver, new IntentFilter(updateAction()));
        // Reloads on resume, because any broadcasts sent while paused were not received.
        update();
    }

    @Override
    public void onPause() {
        // Both receivers are registered in onResume and removed here, so they run only while
        // resumed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mCountReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateReceiver);
        super.onPause();
    }
}
