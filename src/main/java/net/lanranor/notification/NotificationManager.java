package net.lanranor.notification;

import android.content.Context;

import net.lanranor.AppgradeApplication;

/**
 * Stand-in for the push service subscription (no push service is reachable here): it keeps which
 * person of each event this device is subscribed for.
 */
public class NotificationManager {
    private static final String PREFERENCES = "pushSubscriptions";

    public static void subscribe(String eventSlug, long personId) {
        // Keyed by event slug, so each event keeps one person; a later subscribe for the same
        // event replaces it.
        AppgradeApplication.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .edit().putLong(eventSlug, personId).apply();
    }
}
