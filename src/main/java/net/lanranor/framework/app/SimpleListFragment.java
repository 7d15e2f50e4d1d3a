/*
 * Keeps a list of Row values in mRows and shows it through an ArrayAdapter that wraps that same
 * list. update clears mRows, refills it from load, notifies the adapter and shows the empty view
 * when nothing came back. onResume registers one receiver for each action in reloadActions and
 * reloads; onPause unregisters it. Taps and long presses pass the Row at that position to
 * onRowClick and onRowLongClick.
 */
package net.lanranor.framework.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.lanranor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain list of rows (title and subtitle) that reloads on the broadcasts it names; a tap or a
 * long press goes to the subclass.
 */
public abstract class SimpleListFragment extends ContentFragment {
    /** One row: what it shows and what it stands for. */
    protected static class Row {
        public final String title, subtitle;
        public final long id;
        public final Object tag;

        public Row(String title, String subtitle, long id, Object tag) {
            this.title = title;
            this.subtitle = subtitle;
            this.id = id;
            this.tag = tag;
        }

        /**
         * The ArrayAdapter puts toString() into the cell_title text view, so the title shows
         * there.
         */
        @Override
        public String toString() {
            return title;
        }
    }

    protected ListView mListView;
    protected View mEmptyView;
    protected final List<Row> mRows = new ArrayList<>();
    private ArrayAdapter<Row> mAdapter;

    private final BroadcastReceiver mReloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
        }
    };

    protected abstract List<Row> load();

    protected void onRowClick(Row row) {
    }

    protected void onRowLongClick(Row row) {
    }

    /** Broadcasts after which the list is read again. */
    protected String[] reloadActions() {
        return new String[]{"update"};
    }

    protected int layout() {
        return R.layout.fragment_simple_list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layout(), container, false);
        mListView = view.findViewById(R.id.listView);
        mEmptyView = view.findViewById(R.id.empty_layout);
        // The adapter wraps mRows itself, so update changes that list in place and only has to
        // notify.
        mAdapter = new ArrayAdapter<Row>(getActivity(), R.layout.cell_info, R.id.cell_title, mRows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(R.id.cell_description)).setText(getItem(position).subtitle);
                return row;
            }
        };
        mListView.setAdapter(mAdapter);
        // The list has no header rows, so the position indexes mRows directly.
        mListView.setOnItemClickListener((parent, row, position, id) -> onRowClick(mRows.get(position)));
        mListView.setOnItemLongClickListener((parent, row, position, id) -> {
            onRowLongClick(mRows.get(position));
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
        return view;
    }

    @Override
    public void update() {
        // Needs onCreateView to have run first, because mAdapter and mEmptyView are set there.
        mRows.clear();
        mRows.addAll(load());
        mAdapter.notifyDataSetChanged();
        mEmptyView.setVisibility(mRows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same receiver is registered once for each action, and the single unregister in
        // onPause removes every one of those registrations.
        for (String action : reloadActions()) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReloadReceiver, new IntentFilter(action));
        }
        // Reloads on every resume, because broadcasts sent while the fragment was paused do not
        // reach it.
        update();
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReloadReceiver);
        super.onPause();
    }
}
