/*
 * Shows the current event's inbox from the local database through a cursor adapter, with
 * pull-to-refresh turned off. update loads a fresh cursor and switches between the list and the
 * empty view. It runs once when the view is built and again on every resume, so the inbox is read
 * again each time the screen returns.
 */
package net.lanranor.appgrade.mail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ListFragment;
import net.lanranor.model.Mail;
import net.lanranor.navigationmanager.NavigationManager;

/** The inbox: a row per thread, unread ones in bold; a tap opens the thread. */
public class MailFragment extends ListFragment {
    private MailCursorAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListEntity = Mail.ENTITY;
        mListType = Mail.ENTITY;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mSwipeRefreshLayout.setEnabled(false);
        // The adapter starts without a cursor; the update call a few lines below gives it the
        // first one.
        mAdapter = new MailCursorAdapter(getActivity(), null, false);
        mListView.setAdapter(mAdapter);
        // The row id that the adapter reports is used as the id of the mail to open.
        mListView.setOnItemClickListener((parent, row, position, id) -> NavigationManager.INSTANCE.open(getBaseActivity(), Mail.ENTITY, id));
        update();
        return view;
    }

    @Override
    protected void update() {
        // changeCursor closes the cursor it replaces, so calling update again and again does not
        // leave old cursors open.
        mAdapter.changeCursor(AppgradeDatabase.getInstance().retrieveInbox(AppgradeApplication.getEventSlugWithUnifiedLogin()));
        // An empty inbox shows the base class's empty view. Otherwise both views are set
        // explicitly, because an earlier update may have left the empty view showing.
        if (mAdapter.getCount() == 0) showEmptyView(false);
        else {
            mListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        update();
    }
}
