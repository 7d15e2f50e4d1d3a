/*
 * Starts the sync of one event's content. For each kind in ENTITIES it gets RequestParams from
 * RequestsManager (a client plus the kind's stored last-update stamp), sets the language and page
 * size, and calls the matching RalfRequest endpoint with that kind's callback, which receives the
 * same params object to carry on with. The calls return at once. update() and updateUserData()
 * return how many requests were actually sent, so a caller can wait for that many completion
 * broadcasts; EventContentManager adds the two.
 */
package net.lanranor.contentmanager;

import net.lanranor.R;
import net.lanranor.contentmanager.callback.get.*;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;

import java.util.Arrays;
import java.util.List;

/**
 * Syncs an event's content: each kind is asked for what changed since its last sync (keyed by the
 * kind's name), page by page, through the kind's callback.
 */
public class ContentManager {
    /**
     * Page size for every paged kind and for the user's leads and mails. Unpaged kinds send rpp 0
     * instead.
     */
    private static final int RPP = 50;
    /** Config and menu first, so the screens can be built while the rest arrives. */
    public static final List<String> ENTITIES = Arrays.asList("config", "menu", "category", "advertisement", "company", "person",
            "product", "ongoing", "entry", "notification", "place", "subevent", "webview", "hyperlink", "question", "bookmark");

    /**
     * Fixed at construction. It selects the server client, the stored stamps, the language string
     * and the login checks.
     */
    private final String mEventSlug;

    public ContentManager(String eventSlug) {
        mEventSlug = eventSlug;
    }

    /** Syncs every kind; returns how many requests were sent (each ends in one REQUEST_DONE). */
    public int update() {
        // Counts only the kinds actually sent. With 16 kinds and only bookmark able to be skipped,
        // the result is 16 when logged in and 15 otherwise.
        int requests = 0;
        for (String entity : ENTITIES) {
            if (updateEntity(entity)) requests++;
        }
        return requests;
    }

    /** Syncs one kind; false when it wasn't sent (bookmarks need a logged-in user). */
    public boolean updateEntity(String entity) {
        // Config, menu and bookmark come back in one response, so their endpoints take no page or
        // rpp. Every other kind is fetched 50 items per page.
        boolean paged = !entity.equals("config") && !entity.equals("menu") && !entity.equals("bookmark");
        RequestParams params = RequestsManager.getRequestParams(entity, mEventSlug, paged);
        // The language is looked up per event, so two events can sync in different languages.
        params.language = ResourceManager.getString(R.string.language, mEventSlug);
        params.rpp = paged ? RPP : 0;
        RalfRequest request = params.request;
        switch (entity) {
            // Config and menu are first in ENTITIES and need only the stamp, language and source.
            case "config": request.responseConfig(params.lastUpdate, params.language, params.source, new MetaCallback(params)); break;
            case "menu": request.responseMenu(params.lastUpdate, params.language, params.source, new MenuCallback(params)); break;
            case "bookmark":
                // Returns before anything is sent, so update() does not count a request that will
                // never broadcast completion.
                if (!User.isLoggedIn(mEventSlug)) return false;
                // Stored on params as well as passed to the endpoint, so the bookmark callback can
                // see whose data it got.
                params.userId = User.getUserId(mEventSlug);
                request.responseBookmark(params.userId, params.lastUpdate, params.source, new BookmarkCallback(params));
                break;
            // The kind's own name goes out as the type query, e.g. "category" here. Paged kinds
            // start at page 1, the RequestParams default.
            case "category": request.responseCategory(entity, params.lastUpdate, params.language, params.source, params.page, params.rpp, new CategoryCallback(params)); break;
            case "advertisement": request.responseAdvertisement(entity, params.lastUpdate, params.language, params.source, params.page, params.rpp, new AdvertisementCallback(params)); break;
            case "company": request.responseCompany(entity, params.lastUpdate, params.language, params.source, params.page, params.rpp, new CompanyCallback(params)); break;
            case "person": request.responsePerson(entity, params.lastUpdate, params.language, params.source, params.page, params.rpp, new PersonCallback(params)); break;
            case "product": request.responseProduct(entity, params.lastUpdate, params.language, params.source, params.page, params.rpp, new ProductCallback(params)); break;
            case "ongoing": request.responseOnGoing(entity, params.lastUpdate, params.language, params.source, params.page, params.rpp, new OnGoingCallback(params)); break;
            case "entry": request.responseEntry(entity, params.lastUpdate, params.language, params.source, params.page, params.rpp, new EntryCallback(params)); break;
            case "notification": request.responseNotification(entity, params.lastUpdate, params.language, params.source, params.page, params.rpp, new NotificationCallback(params)); break;
            case "place": request.responsePlace(entity, params.lastUpdate, params.language, params.source, params.page, params.rpp, new PlaceCallback(params)); break;
            case "subevent": request.responseSubevent(entity, params.lastUpdate, params.language, params.source, params.page, params.rpp, new SubeventCallback(params)); break;
            case "webview": request.responseWebView(entity, params.lastUpdate, params.language, params.source, params.page, params.rpp, new WebViewCallback(params)); break;
            case "hyperlink": request.responseHyperlink(entity, params.lastUpdate, params.language, params.source, params.page, params.rpp, new HyperlinkCallback(params)); break;
            case "question": request.responseQuestion(entity, params.lastUpdate, params.language, params.source, params.page, params.rpp, new QuestionCallback(params)); break;
            // Every name in ENTITIES has a case, so only a direct caller passing another name
            // reaches this.
            default: throw new IllegalArgumentException("Unknown content kind " + entity);
        }
        return true;
    }

    /** The logged-in user's leads and mails (they are kept per user, not per kind). */
    public int updateUserData() {
        RequestParams leads = RequestsManager.getRequestParamsForUser("lead", mEventSlug);
        // Nobody is logged in, so neither leads nor mails are sent and 0 is counted.
        if (leads == null) return 0;
        // getRequestParamsForUser builds unpaged params, so paging is switched on here by hand.
        leads.hasPagination = true;
        leads.rpp = RPP;
        leads.request.responseLead(leads.userId, leads.lastUpdate, leads.source, leads.page, leads.rpp, new LeadCallback(leads));
        // Not null-checked: it relies on the login check that the lead params just passed.
        RequestParams mails = RequestsManager.getRequestParamsForUser("mail", mEventSlug);
        mails.hasPagination = true;
        mails.rpp = RPP;
        mails.request.responseMail(mails.userId, mails.lastUpdate, mails.source, mails.page, mails.rpp, new MailCallback(mails));
        // Both requests were sent once this line is reached.
        return 2;
    }
}
