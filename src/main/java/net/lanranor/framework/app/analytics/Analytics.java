/*
 * Sends Google Analytics hits through the application-wide Tracker, one hit per call, with no
 * state of its own. Each method fills an EventBuilder (or, in trackPage, a ScreenViewBuilder),
 * puts the current event slug in custom dimension 1, and sends it at once. Most methods also put
 * an item or type in dimension 2, an id or second key in dimension 3, and the language string
 * resource in dimension 4. When the application reports itself as a container app, the caller's
 * readable label or screen name is swapped for a colon-joined pair built from the values that fill
 * dimensions 2 and 3.
 */
package net.lanranor.framework.app.analytics;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.util.ResourceManager;

public class Analytics {

    /**
     * The plain overload: the label is sent as given even in container apps, and only dimension 1
     * is set, so dimensions 2 to 4 stay empty on these hits.
     */
    public static void sendEvent(String category, String action, String label) {
        // The tracker is fetched on every call rather than kept in a field, so each hit uses
        // whatever tracker the application holds at that moment.
        Tracker tracker = AppgradeApplication.getTracker();
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category);
        builder.setAction(action);
        builder.setLabel(label);
        // The slug is read when the hit is built, so it reflects the event that is current at the
        // time of the call, not when tracking began.
        builder.setCustomDimension(1, AppgradeApplication.getCurrentEventSlug());

        tracker.send(builder.build());
    }

    /**
     * The action is "Liked" whether liked is true or false; the flag shows up only in the label,
     * and only outside container apps. For example, liked false with item "session" and id 7 gives
     * the label "Unliked", or "session:7" in a container app, while dimension 3 holds "7".
     */
    public static void sendLikeEvent(String category, String item, long itemId, boolean liked) {
        String label = liked ? "Liked" : "Unliked";
        // Container apps label the hit with item and id instead of the default label
        if (AppgradeApplication.isAppContainer()) {
            label = item + ":" + itemId;
        }

        Tracker tracker = AppgradeApplication.getTracker();
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category);
        builder.setAction("Liked");
        builder.setLabel(label);
        builder.setCustomDimension(1, AppgradeApplication.getCurrentEventSlug());
        builder.setCustomDimension(2, item);
        builder.setCustomDimension(3, String.valueOf(itemId));
        // Dimension 4 comes from the string resource R.string.language, looked up again on every
        // call.
        builder.setCustomDimension(4, ResourceManager.getString(R.string.language));

        tracker.send(builder.build());
    }

    /**
     * Same shape as sendLikeEvent: the action is always "Favorited", and the favorite flag reaches
     * the hit only through the label outside container apps.
     */
    public static void sendFavoriteEvent(String category, String item, long itemId, boolean favorite) {
        String label = favorite ? "Favorited" : "Unfavorited";
        if (AppgradeApplication.isAppContainer()) {
            label = item + ":" + itemId;
        }

        Tracker tracker = AppgradeApplication.getTracker();
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category);
        builder.setAction("Favorited");
        builder.setLabel(label);
        builder.setCustomDimension(1, AppgradeApplication.getCurrentEventSlug());
        builder.setCustomDimension(2, item);
        builder.setCustomDimension(3, String.valueOf(itemId));
        builder.setCustomDimension(4, ResourceManager.getString(R.string.language));

        tracker.send(builder.build());
    }

    /**
     * Same shape as sendLikeEvent: the action is always "Visited", and the visit flag shows only
     * in the non-container label.
     */
    public static void sendVisitEvent(String category, String item, long itemId, boolean visit) {
        String label = visit ? "Visited" : "Unvisited";
        if (AppgradeApplication.isAppContainer()) {
            label = item + ":" + itemId;
        }

        Tracker tracker = AppgradeApplication.getTracker();
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category);
        builder.setAction("Visited");
        builder.setLabel(label);
        builder.setCustomDimension(1, AppgradeApplication.getCurrentEventSlug());
        builder.setCustomDimension(2, item);
        builder.setCustomDimension(3, String.valueOf(itemId));
        builder.setCustomDimension(4, ResourceManager.getString(R.string.language));

        tracker.send(builder.build());
    }

    /**
     * The caller's name is the label; in a container app it becomes type:id, for example
     * "document:3", matching dimensions 2 and 3.
     */
    public static void sendOpenDataEvent(String category, String name, String type, long id) {
        if (AppgradeApplication.isAppContainer()) {
            name = type + ":" + id;
        }

        Tracker tracker = AppgradeApplication.getTracker();
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category);
        builder.setAction("Data");
        builder.setLabel(name);
        builder.setCustomDimension(1, AppgradeApplication.getCurrentEventSlug());
        builder.setCustomDimension(2, type);
        // The long id is sent as its decimal text, so dimension 3 holds "3" for id 3.
        builder.setCustomDimension(3, String.valueOf(id));
        builder.setCustomDimension(4, ResourceManager.getString(R.string.language));

        tracker.send(builder.build());
    }

    /**
     * The action is fixed to "Click"; in a container app the title label is dropped for item:id.
     */
    public static void sendClickEvent(String category, String title, String item, long id) {
        if (AppgradeApplication.isAppContainer()) {
            title = item + ":" + id;
        }

        Tracker tracker = AppgradeApplication.getTracker();
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category);
        builder.setAction("Click");
        builder.setLabel(title);
        builder.setCustomDimension(1, AppgradeApplication.getCurrentEventSlug());
        builder.setCustomDimension(2, item);
        builder.setCustomDimension(3, String.valueOf(id));
        builder.setCustomDimension(4, ResourceManager.getString(R.string.language));

        tracker.send(builder.build());
    }

    /**
     * Unlike the three-argument overload, this one fills all four dimensions and takes the id as a
     * String, so it suits ids that are not numeric.
     */
    public static void sendEvent(String category, String action, String label, String item, String itemId) {
        if (AppgradeApplication.isAppContainer()) {
            label = item + ":" + itemId;
        }

        Tracker tracker = AppgradeApplication.getTracker();
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category);
        builder.setAction(action);
        builder.setLabel(label);
        builder.setCustomDimension(1, AppgradeApplication.getCurrentEventSlug());
        builder.setCustomDimension(2, item);
        // String.valueOf on a String gives back the same text, or the text "null" when itemId is
        // null. The container label built above likewise holds "null" for a null part.
        builder.setCustomDimension(3, String.valueOf(itemId));
        builder.setCustomDimension(4, ResourceManager.getString(R.string.language));

        tracker.send(builder.build());
    }

    /**
     * Same layout as sendOpenDataEvent with the action "Shared": the label is the name, or type:id
     * in a container app.
     */
    public static void sendShareEvent(String category, String name, String type, long id) {
        if (AppgradeApplication.isAppContainer()) {
            name = type + ":" + id;
        }

        Tracker tracker = AppgradeApplication.getTracker();
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category);
        builder.setAction("Shared");
        builder.setLabel(name);
        builder.setCustomDimension(1, AppgradeApplication.getCurrentEventSlug());
        builder.setCustomDimension(2, type);
        builder.setCustomDimension(3, String.valueOf(id));
        builder.setCustomDimension(4, ResourceManager.getString(R.string.language));

        tracker.send(builder.build());
    }

    /**
     * The label built for container apps joins entity and type with a colon, the same pair that
     * fills dimensions 2 and 3.
     */
    public static void sendFilterEvent(String category, String filter, String entity, String type) {
        if (AppgradeApplication.isAppContainer()) {
            filter = entity + ":" + type;
        }

        Tracker tracker = AppgradeApplication.getTracker();
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category);
        builder.setAction("Filter");
        builder.setLabel(filter);
        builder.setCustomDimension(1, AppgradeApplication.getCurrentEventSlug());
        builder.setCustomDimension(2, entity);
        // type is already a String, so a null value is sent as the text "null".
        builder.setCustomDimension(3, String.valueOf(type));
        builder.setCustomDimension(4, ResourceManager.getString(R.string.language));

        tracker.send(builder.build());
    }

    /**
     * Here term and type fill dimensions 2 and 3, and in a container app the query label becomes
     * term:type.
     */
    public static void sendSearchEvent(String category, String query, String term, String type) {
        if (AppgradeApplication.isAppContainer()) {
            query = term + ":" + type;
        }

        Tracker tracker = AppgradeApplication.getTracker();
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category);
        builder.setAction("Search");
        builder.setLabel(query);
        builder.setCustomDimension(1, AppgradeApplication.getCurrentEventSlug());
        builder.setCustomDimension(2, term);
        builder.setCustomDimension(3, String.valueOf(type));
        builder.setCustomDimension(4, ResourceManager.getString(R.string.language));

        tracker.send(builder.build());
    }

    /**
     * The category argument is sent as the action, while the category itself is always "Push". In
     * a container app the label becomes app:event.
     */
    public static void sendPushEvent(String category, String label, String app, String event) {
        if (AppgradeApplication.isAppContainer()) {
            label = app + ":" + event;
        }

        Tracker tracker = AppgradeApplication.getTracker();
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        // Every push hit shares the category "Push", so the caller's category only tells push hits
        // apart through the action.
        builder.setCategory("Push");
        builder.setAction(category);
        builder.setLabel(label);
        builder.setCustomDimension(1, AppgradeApplication.getCurrentEventSlug());
        builder.setCustomDimension(2, app);
        builder.setCustomDimension(3, String.valueOf(event));
        builder.setCustomDimension(4, ResourceManager.getString(R.string.language));

        tracker.send(builder.build());
    }

    /**
     * The parameter named category is sent as the label; the hit's category is always
     * "Recommendation".
     */
    public static void sendRecommendation(String action, String category, String item, String itemId) {
        if (AppgradeApplication.isAppContainer()) {
            // In container apps the label becomes item:itemId, for example "speaker:12".
            category = item + ":" + itemId;
        }

        Tracker tracker = AppgradeApplication.getTracker();
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory("Recommendation");
        builder.setCustomDimension(1, AppgradeApplication.getCurrentEventSlug());
        builder.setCustomDimension(2, item);
        builder.setCustomDimension(3, String.valueOf(itemId));
        builder.setCustomDimension(4, ResourceManager.getString(R.string.language));
        // The setters only fill the builder, and nothing is sent until build and send below, so
        // setting the action and label after the dimensions gives the same hit.
        builder.setAction(action);
        builder.setLabel(category);

        tracker.send(builder.build());
    }

    /**
     * Tracks a screen view rather than an event: the page name goes onto the tracker, and the hit
     * carries the same four dimensions as the event methods.
     */
    public static void trackPage(String page, String entity, String pageId) {
        if (AppgradeApplication.isAppContainer()) {
            // In container apps the screen name becomes entity:pageId, the same values sent in
            // dimensions 2 and 3.
            page = entity + ":" + pageId;
        }

        // The screen name is set on the tracker itself, not on the builder, so it also stays on
        // later hits sent through this tracker, including events from the other methods, until
        // trackPage runs again.
        AppgradeApplication.getTracker().setScreenName(page);

        Tracker tracker = AppgradeApplication.getTracker();
        // The builder is typed as HitBuilder<ScreenViewBuilder> so that setCustomDimension,
        // declared on HitBuilder, can be chained on it; build then yields the screen view hit.
        HitBuilders.HitBuilder<HitBuilders.ScreenViewBuilder> builder = new HitBuilders.ScreenViewBuilder();
        builder.setCustomDimension(1, AppgradeApplication.getCurrentEventSlug());
        builder.setCustomDimension(2, entity);
        builder.setCustomDimension(3, String.valueOf(pageId));
        builder.setCustomDimension(4, ResourceManager.getString(R.string.language));

        tracker.send(builder.build());
    }
}
