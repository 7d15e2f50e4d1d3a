/*
 * Lists the web pages of the argument's type for the current event by name, each row keyed by its
 * _id. A tap hands WebView.ENTITY, that id and the current event slug to NavigationManager to open
 * the page.
 */
package net.lanranor.appgrade.webview;

import android.database.Cursor;
import android.os.Bundle;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.SimpleListFragment;
import net.lanranor.model.WebView;
import net.lanranor.navigationmanager.NavigationManager;

import java.util.ArrayList;
import java.util.List;

/** The web pages of a type; a tap opens one (DetailFragmentManager opens url pages in a custom tab). */
public class WebviewListFragment extends SimpleListFragment {

    public static WebviewListFragment newInstance(String type) {
        WebviewListFragment fragment = new WebviewListFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected List<Row> load() {
        List<Row> rows = new ArrayList<>();
        // The type comes from the "type" argument that newInstance stores; if the argument is
        // missing, getString returns null.
        try (Cursor cursor = AppgradeDatabase.getInstance().retrieveWebViewsByType(getArguments().getString("type"), AppgradeApplication.getCurrentEventSlug())) {
            while (cursor.moveToNext()) {
                // Page rows have an empty subtitle and no tag.
                rows.add(new Row(cursor.getString(cursor.getColumnIndexOrThrow("name")), "", cursor.getLong(cursor.getColumnIndexOrThrow("_id")), null));
            }
        }
        return rows;
    }

    @Override
    protected void onRowClick(Row row) {
        // The current event slug is read again at tap time rather than kept from load.
        NavigationManager.INSTANCE.open(getBaseActivity(), WebView.ENTITY, row.id, AppgradeApplication.getCurrentEventSlug());
    }
}
