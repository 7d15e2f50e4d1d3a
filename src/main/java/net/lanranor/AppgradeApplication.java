/*
 * Holds the process-wide state in static fields that onCreate resets and the static getters read:
 * the app context, an optional chosen event slug that overrides the app's own, four colours
 * refreshed by reconfigure, and lazily built analytics trackers. The current slug drives most
 * lookups. getCurrentEventSlug falls back to the app's own slug from resources, and
 * getEventSlugWithUnifiedLogin swaps in a parent event when unified login is on. The getters read
 * sContext, so they need onCreate to have run first.
 */
package net.lanranor;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.lanranor.analytics.AnalyticsTracker;
import net.lanranor.analytics.AppAnalyticsTracker;
import net.lanranor.analytics.providers.KeenProvider;
import net.lanranor.analytics.session.UserSession;
import net.lanranor.analytics.session.UserSessionManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's process-wide state: its context, the event being shown, the event's colours and the
 * analytics trackers.
 */
public class AppgradeApplication extends Application {

    /**
     * Colours of the current event, written only by reconfigure; readers see the values from its
     * last call.
     */
    public static int mainColor;
    public static int mainTextColor;
    public static int listSectionColor;
    public static int disabledColor;

    private static Context sContext;
    /**
     * Null means no event has been chosen, so the app's own event is current.
     */
    private static String sCurrentEventSlug;
    private static Tracker sTracker;
    /**
     * One tracker per event slug, built on first request by getAnalyticsTracker and reused after
     * that.
     */
    private static final Map<String, AppAnalyticsTracker> sAnalyticsTrackers = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        // Resets the statics so the process starts on the app's own event with no cached trackers.
        sCurrentEventSlug = null;
        sAnalyticsTrackers.clear();
        sTracker = null;
        AppgradeDatabase.getInstance();
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        // The image loader is a process singleton, and this check keeps it from being initialised
        // a second time. Images are cached in memory and on disk, and the disk cache sits in the
        // app's cache directory with no size bound.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                    .diskCache(new UnlimitedDiskCache(getCacheDir()))
                    .defaultDisplayImageOptions(options)
                    .build());
        }
        // Loads the colours once at start so the static colour fields hold values before any
        // screen reads them.
        reconfigure();
    }

    public static Context getContext() {
        return sContext;
    }

    /** Reads the current event's colours again, after its config has changed. */
    public static void reconfigure() {
        mainColor = ResourceManager.getColor(R.color.main_color);
        mainTextColor = ResourceManager.getColor(R.color.main_text_color);
        listSectionColor = ResourceManager.getColor(R.color.list_section_color);
        disabledColor = ResourceManager.getColor(R.color.disabled_color);
    }

    public static String getAppEventSlug() {
        return sContext.getString(R.string.event_slug);
    }

    public static String getCurrentEventSlug() {
        // Example: before any setCurrentEventSlug call, or after setCurrentEventSlug(null), this
        // returns the app's own slug.
        return sCurrentEventSlug != null ? sCurrentEventSlug : getAppEventSlug();
    }

    public static void setCurrentEventSlug(String eventSlug) {
        sCurrentEventSlug = eventSlug;
        // Colours are read again after the slug changes, so screens drawn afterwards get the
        // values read at that point.
        reconfigure();
    }

    /** The event whose login is used: with unified login, the current event's parent. */
    public static String getEventSlugWithUnifiedLogin() {
        String parent = ResourceManager.getString("event_parent", getCurrentEventSlug());
        // Example: with unified login on and an event_parent of "p" for the current event, this
        // returns "p". With unified login off, or with an empty parent, it returns the current
        // slug.
        return isUnifiedLogin() && !TextUtils.isEmpty(parent) ? parent : getCurrentEventSlug();
    }

    public static boolean isUnifiedLogin() {
        // The flag is read from the app's own event, not the current one, so switching events does
        // not change it.
        return ResourceManager.getFlag("event_unified_login_enable", getAppEventSlug());
    }

    public static boolean isLoggedInAndIsUnifiedLogin() {
        return isUnifiedLogin() && User.isLoggedIn(getAppEventSlug());
    }

    /** A container app holds other events (its subevents). */
    public static boolean isAppContainer() {
        return !TextUtils.isEmpty(ResourceManager.getString("event_container", getAppEventSlug()));
    }

    /** True while a container app shows its own event. */
    public static boolean isHomeContainer() {
        // Example: in a container app this is true until setCurrentEventSlug picks a subevent, and
        // true again after setCurrentEventSlug(null).
        return isAppContainer() && getCurrentEventSlug().equals(getAppEventSlug());
    }

    public static boolean hasAboutFields(String eventSlug) {
        return !ResourceManager.getConfigList("login_about_fields", eventSlug).isEmpty();
    }

    public static boolean hasInterestsFields(String eventSlug) {
        return AppgradeDatabase.getInstance().hasLoginOptionCategories(eventSlug);
    }

    public static synchronized Tracker getTracker() {
        // Built on the first call; synchronized so that concurrent first calls share one instance.
        if (sTracker == null) sTracker = new Tracker();
        return sTracker;
    }

    public static synchronized AppAnalyticsTracker getAnalyticsTracker(String eventSlug) {
        // Synchronized because the map is a plain HashMap, and two first requests for one slug
        // would otherwise build two trackers.
        AppAnalyticsTracker tracker = sAnalyticsTrackers.get(eventSlug);
        if (tracker == null) {
            // The Keen project id and keys are read per event slug, so each event's tracker uses
            // that event's configured values.
            KeenProvider keen = new KeenProvider(sContext,
                    ResourceManager.getString(R.string.keen_project_id, eventSlug),
                    ResourceManager.getString(R.string.keen_write_key, eventSlug),
                    ResourceManager.getString(R.string.keen_read_key, eventSlug));
            tracker = new AppAnalyticsTracker(new AnalyticsTracker(Collections.singletonList(keen), eventSlug));
            sAnalyticsTrackers.put(eventSlug, tracker);
        }
        return tracker;
    }

    public static UserSession getUserSession() {
        // A new manager is built for the current slug on every call, so the session follows event
        // switches.
        return new UserSessionManager(getCurrentEventSlug()).getCurrentSession();
    }
}
