/*
 * Shows the current event's notifications by filling in PagedListFragment's hooks. loadAll reads
 * them from the database, and show passes the rows to the adapter. updateCount hands like and
 * comment counts to the adapter and returns the adapter's result. updateAction returns the
 * notification callback's update broadcast action. Pull-to-refresh is turned off, and the scroll
 * listener is given this fragment and the adapter.
 */
package net.lanranor.appgrade.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.callback.get.NotificationCallback;
import net.lanranor.framework.app.PagedListFragment;
import net.lanranor.model.Notification;
import net.lanranor.navigationmanager.NavigationManager;

import java.util.ArrayList;
import java.util.List;

/** The event's notifications, newest first, a page at a time; a tap opens one. */
public class NotificationFragment extends PagedListFragment<Notification> {
    private NotificationAdapter mAdapter;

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
        return view;
    }

    @Override
    protected List<Notification> loadAll() {
        return Notification.retrieveAllData(AppgradeApplication.getCurrentEventSlug(), 0);
    }

    @Override
    protected void show(List<Notification> rows) {
        mAdapter.updateData(rows);
    }

    @Override
    protected boolean updateCount(int position, String eventSlug, long id, int likes, int comments) {
        // True only when the adapter reports that it changed a row.
        return mAdapter.updateCount(position, eventSlug, id, likes, comments);
    }

    @Override
    protected String updateAction() {
        return NotificationCallback.BROADCAST_UPDATE_NOTIFICATION;
    }
}
