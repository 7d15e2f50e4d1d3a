/*
 * Shows the timeline through the paged list base class. loadAll reads the current event's posts
 * from the database, show hands them to an EntryAdapter, and updateCount lets fresh like and
 * comment counts reach a single row. A header holding only the post button sits above the posts. A
 * tap on a post opens its detail under the current event.
 */
package net.lanranor.appgrade.entry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.analytics.events.PageView;
import net.lanranor.framework.app.PagedListFragment;
import net.lanranor.model.Entry;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.DialogUtils;

import java.util.List;

/** The timeline: posts, pinned ones first, a page at a time; a post button above them. */
public class EntryFragment extends PagedListFragment<Entry> {
    private EntryAdapter mAdapter;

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
        // A missing or null type becomes "", and the page view's type is then empty.
        mListType = getArguments().getString("type", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The shared banner header is reused with its image hidden, leaving only the post button.
        View header = inflater.inflate(R.layout.header_banner, mListView, false);
        header.findViewById(R.id.header_placeholder).setVisibility(View.GONE);
        header.findViewById(R.id.header_entry_post).setOnClickListener(v -> {
            if (User.isLoggedIn()) getBaseActivity().switchContent(new EntryPostFragment());
            else DialogUtils.showLoginDialog(getBaseActivity());
        });
        // Not selectable, so taps on the header never reach the item click listener.
        mListView.addHeaderView(header, null, false);
        mAdapter = new EntryAdapter(getBaseActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new EntryScrollListener(this, 1, mAdapter));
        // The id is the adapter's post id, which stays correct even though the header shifts every
        // row's position by one.
        mListView.setOnItemClickListener((parent, row, position, id) ->
                NavigationManager.INSTANCE.open(getBaseActivity(), Entry.ENTITY, id, AppgradeApplication.getCurrentEventSlug()));
        mSwipeRefreshLayout.setEnabled(false);
        return view;
    }

    @Override
    protected List<Entry> loadAll() {
        return Entry.retrieveAllData(AppgradeApplication.getCurrentEventSlug(), 0);
    }

    @Override
    protected void show(List<Entry> rows) {
        mAdapter.updateData(rows);
    }

    @Override
    protected boolean updateCount(int position, String eventSlug, long id, int likes, int comments) {
        return mAdapter.updateCount(position, eventSlug, id, likes, comments);
    }

    @Override
    protected String updateAction() {
        return "update_entry";
    }

    @Override
    protected PageView getPageView() {
        return new PageView().setEntity(Entry.ENTITY).setType(String.valueOf(mListType));
    }
}
