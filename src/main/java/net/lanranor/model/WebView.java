package net.lanranor.model;

import android.database.Cursor;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;

/** A web page of the event: its body (mode "html") or an address (mode "url"). */
public class WebView extends Entity {
    public static final String ENTITY = "webview";

    private String mode;

    public WebView() {
        super(ENTITY);
    }

    public String getMode() { return mode; }

    public static WebView retrieveData(long id, String eventSlug) {
        // A null slug falls back to the current event, and the returned view records the slug
        // actually used.
        String slug = eventSlug != null ? eventSlug : AppgradeApplication.getCurrentEventSlug();
        try (Cursor cursor = AppgradeDatabase.getInstance().retrieveWebViewById(id, slug)) {
            if (!cursor.moveToFirst()) return null;
            WebView webView = new WebView();
            webView.setId(id);
            webView.setEventSlug(slug);
            webView.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            webView.setInfo(cursor.getString(cursor.getColumnIndexOrThrow("info")));
            webView.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
            webView.mode = cursor.getString(cursor.getColumnIndexOrThrow("mode"));
            return webView;
        }
    }

    /** A menu link to a type with a single page opens that page rather than a list. */
    public static boolean shouldOpenDirectly(String type) {
        try (Cursor cursor = AppgradeDatabase.getInstance().retrieveWebViewsByType(type, AppgradeApplication.getCurrentEventSlug())) {
            // Exactly one; none or several open a list.
            return cursor.getCount() == 1;
        }
    }
}
