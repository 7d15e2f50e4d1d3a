package net.lanranor.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.database.AppgradeDatabase;

/**
 * The user of an event: the login the server sends back is kept in the preferences file named by
 * the event slug (written by the login callbacks), and the static getters read it. An instance is
 * the body of a login or sign-up request.
 */
public class User {
    /**
     * Key in the current event's preferences file.
     */
    public static final String LAST_SYNC_DATE = "lastSyncDate";

    private String id;
    private String token;
    private String name;
    private String password;
    private PersonBody person;

    /** A user not yet known to the server, keyed by the session's token; its id stays empty. */
    public User(String token) {
        this.token = token;
    }

    public String getId() { return id; }

    /** The server's id of a user who edits an existing profile. */
    public void setId(String id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public void setPassword(String password) { this.password = password; }

    public PersonBody getPerson() { return person; }

    public void setPerson(PersonBody person) { this.person = person; }

    /**
     * One private preferences file per event slug.
     */
    private static SharedPreferences preferences(String eventSlug) {
        return AppgradeApplication.getContext().getSharedPreferences(eventSlug, Context.MODE_PRIVATE);
    }

    /**
     * The unified-login slug, which need not be the current event's.
     */
    private static String defaultSlug() {
        return AppgradeApplication.getEventSlugWithUnifiedLogin();
    }

    public static boolean isLoggedIn() { return isLoggedIn(defaultSlug()); }

    public static boolean isLoggedIn(String eventSlug) {
        // False when the event has never stored a login.
        return preferences(eventSlug).getBoolean("userLoggedIn", false);
    }

    public static String getLogin() { return getLogin(defaultSlug()); }

    public static String getLogin(String eventSlug) {
        return preferences(eventSlug).getString("userUsername", "");
    }

    public static String getPassHash(String eventSlug) {
        return preferences(eventSlug).getString("userAuthorization", "");
    }

    public static String getUserId() { return getUserId(defaultSlug()); }

    public static String getUserId(String eventSlug) {
        return preferences(eventSlug).getString("userId", "");
    }

    public static long getParticipantId() { return getParticipantId(defaultSlug()); }

    public static long getParticipantId(String eventSlug) {
        // 0 when no participant is stored.
        return preferences(eventSlug).getLong("userParticipantId", 0);
    }

    /** When the current event was last synced, in ms; 0 before the first sync. */
    public static long getLastSyncDate() {
        // Reads the current event's file, not the unified-login one.
        return preferences(AppgradeApplication.getCurrentEventSlug()).getLong(LAST_SYNC_DATE, 0);
    }

    /** Syncs the current event now, as a new user's data has arrived. */
    public static void syncData() {
        Context context = AppgradeApplication.getContext();
        // Starts the content service on each call.
        context.startService(new Intent(context, EventContentManager.class));
    }

    /** The team of the logged-in person, 0 when the person is in none. */
    public static long getTeamId() {
        return personColumn("team");
    }

    public static boolean hasSuperUserAccess() {
        // isLoggedIn short-circuits, so a logged-out user never reaches the database; only a value
        // of exactly 1 counts.
        return isLoggedIn() && personColumn("super_user") == 1;
    }

    public static boolean isUserOwner(long personId) {
        // The login check comes first, so a person id of 0 never matches a logged-out user.
        return isLoggedIn() && personId == getParticipantId();
    }

    private static long personColumn(String column) {
        String slug = defaultSlug();
        try (Cursor cursor = AppgradeDatabase.getInstance().retrievePersonById(getParticipantId(slug), slug)) {
            // 0 when the person row is absent; the column is read as a long.
            return cursor.moveToFirst() ? cursor.getLong(cursor.getColumnIndexOrThrow(column)) : 0;
        }
    }
}
