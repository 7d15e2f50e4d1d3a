/*
 * Opens one SQLite helper per application context and exposes its writable handle as a static
 * field, which the sync callbacks also write to directly. Reads build raw SQL with "?" marks bound
 * from values turned to text; most are scoped to an event slug, either passed in or the current
 * event's. Table names reach the SQL text only after table() checks them against a fixed set, and
 * category ids only after parsing as numbers. Many reads join the user's own bookmarks and the
 * server's stored counts, and hide what persons on the active blacklist wrote.
 */
package net.lanranor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.lanranor.AppgradeApplication;
import net.lanranor.model.AsyncEntity;
import net.lanranor.model.Blacklist;
import net.lanranor.model.Entity;
import net.lanranor.model.Interaction;
import net.lanranor.model.User;
import net.lanranor.database.version.DatabaseVersion42;
import net.lanranor.database.version.DatabaseVersion43;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's local store: one table for each thing the server sends or the app keeps, keyed by
 * event slug. The schema is created as of version 41 and brought up by the versioned updates.
 */
public class AppgradeDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "appgrade.db";
    /**
     * Raising this runs onUpgrade on existing installs; each new step also needs its check in
     * onUpgrade, since onCreate reaches the latest schema through it.
     */
    private static final int DATABASE_VERSION = 43;
    /**
     * The leading columns shared by the entity tables; it ends with a comma so each table appends
     * its own columns, and KEY then closes the list with the composite key.
     */
    private static final String ENTITY = "_id INTEGER, event_slug TEXT, name TEXT, info TEXT, type TEXT, ";
    /**
     * Rows are keyed by server id and event slug together, so the same id can be stored once for
     * each event.
     */
    private static final String KEY = ", PRIMARY KEY (_id, event_slug))";

    /**
     * The version 41 schema, run in this order by onCreate. Bookmark, lead, attachment and
     * blacklist take a local autoincrement _id instead of the server's id; the first three and
     * blacklist keep the server's id in ralf_id, which defaults to 0.
     */
    private static final String[] TABLES = {
            "CREATE TABLE config (name TEXT, value TEXT, event_slug TEXT, PRIMARY KEY (name, event_slug))",
            "CREATE TABLE last_update (type TEXT, last_update INTEGER, event_slug TEXT, PRIMARY KEY (type, event_slug))",
            "CREATE TABLE menu (" + ENTITY + "mode TEXT, link TEXT, sort INTEGER, icon TEXT, subtitle TEXT" + KEY,
            "CREATE TABLE category (" + ENTITY + "mode TEXT, link TEXT, parent INTEGER DEFAULT 0, color TEXT, required INTEGER DEFAULT 0, sort INTEGER" + KEY,
            "CREATE TABLE entity_category (mode TEXT, link INTEGER, category_id INTEGER, event_slug TEXT, PRIMARY KEY (mode, link, category_id, event_slug))",
            "CREATE TABLE company (" + ENTITY + "photo TEXT, email TEXT, phone TEXT, website TEXT, place_id INTEGER, search_ascii TEXT" + KEY,
            "CREATE TABLE person (" + ENTITY + "photo TEXT, email TEXT, phone TEXT, company_name TEXT, job_title TEXT, company_id INTEGER, team INTEGER DEFAULT 0, apid TEXT, super_user INTEGER DEFAULT 0, search_ascii TEXT" + KEY,
            "CREATE TABLE product (" + ENTITY + "photo TEXT, company_id INTEGER, search_ascii TEXT" + KEY,
            "CREATE TABLE ongoing (" + ENTITY + "startdate INTEGER, enddate INTEGER, place_id INTEGER, rsvp_enable INTEGER DEFAULT 0, question_enable INTEGER DEFAULT 0, search_ascii TEXT" + KEY,
            "CREATE TABLE ongoing_person (ongoing_id INTEGER, person_id INTEGER, event_slug TEXT, PRIMARY KEY (ongoing_id, person_id, event_slug))",
            "CREATE TABLE entry (" + ENTITY + "image TEXT, pub_date INTEGER, pin_date INTEGER DEFAULT 0, mode TEXT, link TEXT, premium INTEGER DEFAULT 0, from_person INTEGER" + KEY,
            "CREATE TABLE poll_option (_id INTEGER, entry_id INTEGER, name TEXT, info TEXT, event_slug TEXT" + KEY,
            "CREATE TABLE bookmark (_id INTEGER PRIMARY KEY AUTOINCREMENT, ralf_id INTEGER DEFAULT 0, active INTEGER DEFAULT 1, ext_id TEXT, name TEXT, info TEXT, mode TEXT, link INTEGER, temp_link TEXT, value TEXT, type TEXT, pub_date INTEGER, last_update INTEGER, from_person INTEGER, sync INTEGER DEFAULT 1, event_slug TEXT)",
            "CREATE TABLE bookmark_count (event_slug TEXT, type TEXT, mode TEXT, link TEXT, count INTEGER, PRIMARY KEY (event_slug, type, mode, link))",
            "CREATE TABLE place (" + ENTITY + "floor INTEGER, x REAL, y REAL, width REAL, height REAL, visible INTEGER DEFAULT 1, search_ascii TEXT" + KEY,
            "CREATE TABLE subevent (" + ENTITY + "slug TEXT, photo TEXT, start_time INTEGER, end_time INTEGER, restricted INTEGER DEFAULT 0, custom_url TEXT, accessed INTEGER DEFAULT 0, search_ascii TEXT" + KEY,
            "CREATE TABLE webview (" + ENTITY + "mode TEXT, link TEXT" + KEY,
            "CREATE TABLE advertisement (" + ENTITY + "mode TEXT, link TEXT, photo TEXT" + KEY,
            "CREATE TABLE hyperlink (" + ENTITY + "mode TEXT, link INTEGER" + KEY,
            "CREATE TABLE question (" + ENTITY + "ongoing_id INTEGER, from_person INTEGER, pub_date INTEGER" + KEY,
            "CREATE TABLE lead (_id INTEGER PRIMARY KEY AUTOINCREMENT, ralf_id INTEGER DEFAULT 0, name TEXT, type TEXT, credential_id TEXT, credential_type TEXT, active INTEGER DEFAULT 1, scanned_info TEXT, job_title TEXT, company_name TEXT, phone TEXT, email TEXT, city TEXT, state TEXT, country TEXT, person_id INTEGER, from_person INTEGER, team INTEGER, info TEXT, pub_date INTEGER, sync INTEGER DEFAULT 1, search_ascii TEXT, event_slug TEXT)",
            "CREATE TABLE attachment (_id INTEGER PRIMARY KEY AUTOINCREMENT, mode TEXT, link INTEGER, type TEXT, source TEXT, event_slug TEXT)",
            "CREATE TABLE mail (_id INTEGER, ext_id TEXT, parent INTEGER, name TEXT, info TEXT, type TEXT, alarm INTEGER DEFAULT 0, local INTEGER DEFAULT 0, startdate INTEGER, enddate INTEGER, status INTEGER, from_person INTEGER, person INTEGER, createddate INTEGER, mandatory INTEGER DEFAULT 0, updated_time INTEGER, unread INTEGER DEFAULT 1, event_slug TEXT" + KEY,
            "CREATE TABLE participant_agenda (_id INTEGER PRIMARY KEY, event_slug TEXT, startdate INTEGER, enddate INTEGER, recorddate INTEGER, name TEXT, person_id INTEGER)",
            "CREATE TABLE blacklist (_id INTEGER PRIMARY KEY AUTOINCREMENT, ralf_id INTEGER DEFAULT 0, active INTEGER DEFAULT 1, mode TEXT, link TEXT, type TEXT, from_person INTEGER, sync INTEGER DEFAULT 0, event_slug TEXT)",
    };

    /**
     * Replaced by getInstance whenever the application context differs from the one it was made
     * with.
     */
    private static AppgradeDatabase sInstance;
    /**
     * Static and public so callers write to it without an instance; it is set only inside
     * getInstance, so it stays null until that has run once.
     */
    public static SQLiteDatabase mSqliteDatabase;
    private final Context mContext;

    private AppgradeDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /** One helper per application context (a test's new application gets a new one). */
    public static synchronized AppgradeDatabase getInstance() {
        // Runs under the class lock, so concurrent first calls build only one helper.
        Context context = AppgradeApplication.getContext();
        // The context is compared by identity, so a new application object gets a fresh helper and
        // handle.
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new AppgradeDatabase(context);
            // Opening the writable database here runs onCreate or onUpgrade when the file is new
            // or older, before any query can use the handle.
            mSqliteDatabase = sInstance.getWritableDatabase();
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds version 41 and then runs every update from there, so a new install passes through
        // the same steps as an upgraded one.
        for (String table : TABLES) db.execSQL(table);
        onUpgrade(db, 41, DATABASE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step runs when the stored version is below it, in rising order: from 41 both run,
        // from 42 only the 43 step, at 43 none.
        if (oldVersion < 42) DatabaseVersion42.update(db);
        if (oldVersion < 43) DatabaseVersion43.update(db);
    }

    /**
     * Every bound value becomes text; String.valueOf turns null into the text "null" rather than
     * SQL NULL, and numbers bind as their decimal text, so 42L binds as "42".
     */
    private static String[] args(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) args[i] = String.valueOf(values[i]);
        return args;
    }

    /**
     * Values must follow the order of the "?" marks across the whole SQL text, joins and
     * subqueries included, not only the WHERE clause.
     */
    private Cursor query(String sql, Object... values) {
        return mSqliteDatabase.rawQuery(sql, args(values));
    }

    /**
     * True when the query yields at least one row; try-with-resources closes the cursor either
     * way.
     */
    private boolean exists(String sql, Object... values) {
        try (Cursor cursor = query(sql, values)) {
            return cursor.moveToFirst();
        }
    }

    /** The config value the server sent for an event, or null. */
    public String retrieveConfigValue(String name, String eventSlug) {
        // Only the first row is read; the (name, event_slug) key allows at most one.
        try (Cursor cursor = query("SELECT value FROM config WHERE name = ? AND event_slug = ?", name, eventSlug)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public Cursor retrievePersonById(long id, String eventSlug) {
        return query("SELECT * FROM person WHERE _id = ? AND event_slug = ?", id, eventSlug);
    }

    public boolean hasLoginOptionCategories(String eventSlug) {
        return exists("SELECT _id FROM category WHERE mode = 'login_option' AND event_slug = ?", eventSlug);
    }
    /**
     * Rows per page of retrieveAllLeadsByType.
     */
    public static final int PAGE_SIZE = 20;
    /** The tables that an entity's kind (its mode) names. */
    private static final Set<String> ENTITY_TABLES = new HashSet<>(Arrays.asList("company", "person",
            "product", "ongoing", "entry", "notification", "place", "subevent", "webview", "question", "mail", "lead"));

    /**
     * The current event's slug, used by every method that takes no slug as a parameter.
     */
    private static String slug() {
        return AppgradeApplication.getCurrentEventSlug();
    }

    /**
     * Modes are spliced into the SQL as table names, so any mode outside ENTITY_TABLES throws
     * before a query is built: "bookmark" fails, "person" passes unchanged.
     */
    private static String table(String mode) {
        if (!ENTITY_TABLES.contains(mode)) throw new IllegalArgumentException("No table for " + mode);
        return mode;
    }

    /**
     * The first column of the first row as an int, or 0 when the query yields no row.
     */
    private int count(String sql, Object... values) {
        try (Cursor cursor = query(sql, values)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /**
     * Unix time in whole seconds as text, the unit of the start and end columns compared against
     * it; 1234567 ms gives "1234".
     */
    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    // ---- Generic entities

    public boolean hasEntityById(String mode, long id, String eventSlug) {
        String table = table(mode);
        // A lead counts only while active, so a deactivated lead reads as absent; other tables
        // have no such check.
        if (table.equals("lead")) return exists("SELECT _id FROM lead WHERE _id = ? AND event_slug = ? AND active = 1", id, eventSlug);
        return exists("SELECT _id FROM " + table + " WHERE _id = ? AND event_slug = ?", id, eventSlug);
    }

    /** With unified login, entries and notifications may also stand under the parent event. */
    public boolean hasEntityByIdWithUnifiedLogin(String mode, long id, String eventSlug) {
        // Tries the given event first, then the unified-login event's slug.
        return hasEntityById(mode, id, eventSlug) || hasEntityById(mode, id, AppgradeApplication.getEventSlugWithUnifiedLogin());
    }

    public Cursor retrieveEntityById(String mode, long id) {
        return retrieveEntityById(mode, id, slug());
    }

    /** Any entity's row, with its first attachment as attachment_source. */
    public Cursor retrieveEntityById(String mode, long id, String eventSlug) {
        String table = table(mode);
        // The correlated subquery picks one attachment of the same mode, link and event, with no
        // order given, and yields NULL when there is none; mode is bound first because its "?"
        // comes before the WHERE clause.
        return query("SELECT t.*, (SELECT source FROM attachment a WHERE a.mode = ? AND a.link = t._id AND a.event_slug = t.event_slug LIMIT 1) AS attachment_source"
                + " FROM " + table + " t WHERE t._id = ? AND t.event_slug = ?", mode, id, eventSlug);
    }

    public Cursor retrieveHyperlinksByEntityId(String mode, long id, String eventSlug) {
        return query("SELECT * FROM hyperlink WHERE mode = ? AND link = ? AND event_slug = ? ORDER BY _id", mode, id, eventSlug);
    }

    public Cursor retrieveCategoriesOfEntity(String mode, long id, String eventSlug) {
        // Joins on both category id and event, so an id reused by another event does not match;
        // sort order comes first, then name.
        return query("SELECT c._id, c.name, c.color FROM category c JOIN entity_category ec ON ec.category_id = c._id AND ec.event_slug = c.event_slug"
                + " WHERE ec.mode = ? AND ec.link = ? AND ec.event_slug = ? ORDER BY c.sort, c.name", mode, id, eventSlug);
    }

    public Cursor retrieveCategoryByEntity(String entityName, String entityType) {
        // Matches the kind's categories whose link is this type or empty; a null type binds "", so
        // only categories without a link come back.
        return query("SELECT * FROM category WHERE mode = ? AND (link = ? OR link IS NULL OR link = '') AND event_slug = ? ORDER BY sort, name",
                entityName, entityType == null ? "" : entityType, slug());
    }

    // ---- Menu

    public Cursor retrieveFirstMenu(String type) {
        // The item of this type with the lowest sort, at most one row.
        return query("SELECT mode, link FROM menu WHERE type = ? AND event_slug = ? ORDER BY sort LIMIT 1", type, slug());
    }

    public Cursor retrieveMenuByLink(String link) {
        return query("SELECT mode FROM menu WHERE link = ? AND event_slug = ?", link, slug());
    }

    public Cursor retrieveHomeMenu() {
        return query("SELECT * FROM menu WHERE type = 'home_menu' AND event_slug = ? ORDER BY sort", slug());
    }

    public Cursor retrieveMenuByType(String type) {
        return query("SELECT * FROM menu WHERE type = ? AND event_slug = ? ORDER BY sort", type, slug());
    }

    public boolean hasMenuByEventSlug(String eventSlug) {
        // True once any menu row of the event is stored.
        return exists("SELECT _id FROM menu WHERE event_slug = ?", eventSlug);
    }

    // ---- Bookmarks

    private static final String BOOKMARK_COLUMNS = "_id, ralf_id, active, ext_id, name, info, mode, link, temp_link, value, type, pub_date, last_update, from_person, sync, event_slug";

    /** The user's own marks on an entity (favorite, like, rating, rsvp, poll …), not comments. */
    public Cursor retrieveBookmarkByEntityId(Entity entity, String eventSlug) {
        // Comments are left out, and only rows by the user's participant id in that event match;
        // that id binds last, after mode, id and slug.
        return query("SELECT " + BOOKMARK_COLUMNS + " FROM bookmark WHERE mode = ? AND link = ? AND event_slug = ? AND type != 'comment' AND from_person = ? ORDER BY _id",
                entity.getEntity(), entity.getId(), eventSlug, User.getParticipantId(eventSlug));
    }

    /** Marks on synced content (a lead's rating), whoever in the team set them. */
    public Cursor retrieveBookmarkByAsyncEntityId(AsyncEntity entity, String eventSlug) {
        // Without a person check, so rows by any author come back, oldest local _id first.
        return query("SELECT " + BOOKMARK_COLUMNS + " FROM bookmark WHERE mode = ? AND link = ? AND event_slug = ? AND type != 'comment' ORDER BY _id",
                entity.getEntity(), entity.getId(), eventSlug);
    }

    /** Leaves out what a person the user has blocked wrote (rows of table alias a). */
    private static String notBlocked(String a) {
        // A NOT EXISTS check against active person blocks in the same event; it adds no "?", so
        // callers bind nothing for it.
        return " AND NOT EXISTS (SELECT 1 FROM blacklist k WHERE k.mode = 'person' AND k.link = " + a + ".from_person AND k.active = 1"
                + " AND k.event_slug = " + a + ".event_slug)";
    }

    public Cursor retrieveCommentsByEntityId(Interaction interaction) {
        // The LEFT JOIN keeps comments whose author has no person row, with NULL name and photo;
        // only active comments are listed, oldest first.
        return query("SELECT b.*, p.name AS person_name, p.photo AS person_photo FROM bookmark b"
                + " LEFT JOIN person p ON p._id = b.from_person AND p.event_slug = b.event_slug"
                + " WHERE b.mode = ? AND b.link = ? AND b.event_slug = ? AND b.type = 'comment' AND b.active = 1" + notBlocked("b") + " ORDER BY b.pub_date",
                interaction.getEntity(), interaction.getId(), interaction.getEventSlug());
    }

    public Cursor retrieveRandomRecommendations() {
        // ORDER BY RANDOM() reshuffles on every call.
        return query("SELECT mode, link FROM bookmark WHERE type = 'recommendation' AND active = 1 AND event_slug = ? ORDER BY RANDOM()", slug());
    }

    public int getRecommendationCount() {
        // Counts only active recommendations of the current event.
        return count("SELECT COUNT(*) FROM bookmark WHERE type = 'recommendation' AND active = 1 AND event_slug = ?", slug());
    }

    public boolean hasAnyRecommendation(String entityName, String entityType) {
        // The entity table is joined so a type filter can apply; a null type binds "" twice and
        // the (? = '' OR ...) test then lets every type through.
        return exists("SELECT b._id FROM bookmark b JOIN " + table(entityName) + " t ON t._id = b.link AND t.event_slug = b.event_slug"
                + " WHERE b.mode = ? AND b.type = 'recommendation' AND b.active = 1 AND b.event_slug = ? AND (? = '' OR t.type = ?)",
                entityName, slug(), entityType == null ? "" : entityType, entityType == null ? "" : entityType);
    }

    /** Keeps the server's count of likes, comments or RSVPs on an entity. */
    public void updateBookmarkCount(String type, Entity entity, int count) {
        ContentValues values = new ContentValues();
        values.put("event_slug", entity.getEventSlug());
        values.put("type", type);
        values.put("mode", entity.getEntity());
        values.put("link", String.valueOf(entity.getId()));
        values.put("count", count);
        // The key spans event, type, mode and link, so REPLACE overwrites an older count: storing
        // a like count of 3 and then 5 leaves one row of 5.
        mSqliteDatabase.insertWithOnConflict("bookmark_count", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static String countColumn(String type, String mode, String table) {
        // Reads the stored count of one type into a column named after it, such as like_count,
        // with 0 where no count was stored; the arguments are spliced as text, and the callers
        // here pass only literals.
        return "IFNULL((SELECT count FROM bookmark_count c WHERE c.type = '" + type + "' AND c.mode = '" + mode + "' AND c.link = " + table
                + "._id AND c.event_slug = " + table + ".event_slug), 0) AS " + type + "_count";
    }

    private static String bookmarkJoin(String alias, String type, String mode, String table) {
        // A LEFT JOIN of the user's bookmark of one type onto each row, keeping rows without one
        // (its columns then NULL); it brings one "?" for the person, which must bind before the
        // WHERE values.
        return " LEFT JOIN bookmark " + alias + " ON " + alias + ".mode = '" + mode + "' AND " + alias + ".link = " + table + "._id AND "
                + alias + ".type = '" + type + "' AND " + alias + ".event_slug = " + table + ".event_slug AND " + alias + ".from_person = ?";
    }

    // ---- Entries and notifications

    private static final String ENTRY_SELECT = "SELECT entry.*, " + countColumn("like", "entry", "entry") + ", " + countColumn("comment", "entry", "entry")
            + ", bl._id AS bookmark_like_id, bl.ralf_id AS bookmark_like_ralf_id, bl.active AS bookmark_like_active";

    /** The timeline, pinned posts first; fromPerson 0 gives every author's. */
    public Cursor retrieveEntries(String eventSlug, long fromPerson) {
        // Bind order follows the text: participant for the like join, then slug, then fromPerson
        // twice. Bound values are text, so CAST turns "0" into 0 for the test and 0 drops the
        // author filter. Posts by blocked authors are hidden, and a later pin_date sorts first,
        // unpinned posts (0) after.
        return query(ENTRY_SELECT + ", p._id AS person_id, p.name AS person_name, p.photo AS person_photo FROM entry"
                + bookmarkJoin("bl", "like", "entry", "entry")
                + " LEFT JOIN person p ON p._id = entry.from_person AND p.event_slug = entry.event_slug"
                + " WHERE entry.event_slug = ? AND (CAST(? AS INTEGER) = 0 OR entry.from_person = ?)" + notBlocked("entry") + " ORDER BY entry.pin_date DESC, entry.pub_date DESC",
                User.getParticipantId(eventSlug), eventSlug, fromPerson, fromPerson);
    }

    public Cursor retrieveInteractionEntityById(String mode, long id, String eventSlug) {
        // Works for any table in ENTITY_TABLES under the alias entry, adding the user's poll
        // answer beside the like; the participant id binds twice, once per join, before id and
        // slug.
        return query(ENTRY_SELECT + ", bp._id AS bookmark_poll_id, bp.value AS bookmark_poll_value, bp.info AS bookmark_poll_info,"
                + " bp.ralf_id AS bookmark_poll_ralf_id, bp.active AS bookmark_poll_active FROM " + table(mode) + " entry"
                + bookmarkJoin("bl", "like", mode, "entry") + bookmarkJoin("bp", "poll_answer", mode, "entry")
                + " WHERE entry._id = ? AND entry.event_slug = ?",
                User.getParticipantId(eventSlug), User.getParticipantId(eventSlug), id, eventSlug);
    }

    public Cursor retrievePollOptionsByEntryId(long entryId) {
        // Options in _id order, for the current event.
        return query("SELECT name, info FROM poll_option WHERE entry_id = ? AND event_slug = ? ORDER BY _id", entryId, slug());
    }

    /**
     * Built once with its like join, so every query that extends it binds the participant id
     * first.
     */
    private static final String NOTIFICATION_SELECT = "SELECT notification.*, " + countColumn("like", "notification", "notification") + ", "
            + countColumn("comment", "notification", "notification")
            + ", bl._id AS bookmark_like_id, bl.ralf_id AS bookmark_like_ralf_id, bl.active AS bookmark_like_active FROM notification"
            + bookmarkJoin("bl", "like", "notification", "notification");

    /** The notifications published up to pubDate (seconds; 0 for all), newest first. */
    public Cursor retrieveNotifications(String eventSlug, long pubDate) {
        // A pubDate of 0 lists all; 1000 keeps only notifications with pub_date up to 1000.
        return query(NOTIFICATION_SELECT + " WHERE notification.event_slug = ? AND (CAST(? AS INTEGER) = 0 OR notification.pub_date <= ?) ORDER BY notification.pub_date DESC",
                User.getParticipantId(eventSlug), eventSlug, pubDate, pubDate);
    }

    public Cursor retrieveNotificationById(long id, String eventSlug) {
        // The participant id binds first for the like join, then id and slug.
        return query(NOTIFICATION_SELECT + " WHERE notification._id = ? AND notification.event_slug = ?", User.getParticipantId(eventSlug), id, eventSlug);
    }

    // ---- Attachments and ads

    public Cursor retrieveAttachmentsByEntityId(String mode, long id, String eventSlug) {
        // Ordered by the local autoincrement _id, which is the order rows were stored.
        return query("SELECT type, source FROM attachment WHERE mode = ? AND link = ? AND event_slug = ? ORDER BY _id", mode, id, eventSlug);
    }

    public Cursor retrieveAttachByEntityId(String mode, long id, String eventSlug) {
        return retrieveAttachmentsByEntityId(mode, id, eventSlug);
    }

    /** Stores an entity's images; replace drops the ones it had. */
    public void createAttachments(String mode, long link, List<String> images, boolean replace) {
        // The delete and the inserts use the current event's slug, not one taken from the entity,
        // so the call has to run while that event is current.
        if (replace) mSqliteDatabase.delete("attachment", "mode = ? AND link = ? AND event_slug = ?", args(mode, link, slug()));
        for (String image : images) {
            ContentValues values = new ContentValues();
            values.put("mode", mode);
            values.put("link", link);
            values.put("type", "image");
            values.put("source", image);
            values.put("event_slug", slug());
            mSqliteDatabase.insert("attachment", null, values);
        }
    }

    public Cursor retrieveAdvertisementsByType(String type) {
        return query("SELECT * FROM advertisement WHERE type = ? AND event_slug = ? ORDER BY _id", type, slug());
    }

    public Cursor retrieveAdvertisementById(long id) {
        return query("SELECT * FROM advertisement WHERE _id = ? AND event_slug = ?", id, slug());
    }

    // ---- Persons, sessions, subevents, web pages

    public Cursor retrievePersonByEmail(String email) {
        return query("SELECT _id, team, type FROM person WHERE email = ? AND event_slug = ?", email, slug());
    }

    public Cursor retrieveOnGoingById(long id, String eventSlug) {
        return query("SELECT * FROM ongoing WHERE _id = ? AND event_slug = ?", id, eventSlug);
    }

    public Cursor retrieveOnGoingsDatesByType(String type, String search, int unused) {
        // One row per local calendar day with the earliest start of that day; startdate is read as
        // Unix seconds.
        return query("SELECT DISTINCT date(startdate, 'unixepoch', 'localtime') AS day, MIN(startdate) AS startdate FROM ongoing"
                + " WHERE event_slug = ? AND (? = '' OR type = ?) GROUP BY day ORDER BY startdate", slug(), type == null ? "" : type, type == null ? "" : type);
    }

    public int retrieveNextOnGoingsByType(String type) {
        // A session counts as next until its end passes, so one in progress is included;
        // retrievePastOnGoingsByType counts the rest.
        return count("SELECT COUNT(*) FROM ongoing WHERE event_slug = ? AND (? = '' OR type = ?) AND enddate >= ?",
                slug(), type == null ? "" : type, type == null ? "" : type, now());
    }

    public int retrievePastOnGoingsByType(String type) {
        return count("SELECT COUNT(*) FROM ongoing WHERE event_slug = ? AND (? = '' OR type = ?) AND enddate < ?",
                slug(), type == null ? "" : type, type == null ? "" : type, now());
    }

    public Cursor retrieveSubeventById(long id, String eventSlug) {
        return query("SELECT * FROM subevent WHERE _id = ? AND event_slug = ?", id, eventSlug);
    }

    public Cursor retrieveSubeventByCustomUrl(String code) {
        // The code is matched against custom_url within the current event.
        return query("SELECT * FROM subevent WHERE custom_url = ? AND event_slug = ?", code, slug());
    }

    /** Subevents of a type with the caller's extra conditions; search binds its one "?". */
    public Cursor retrieveAllSubeventByType(String type, String selection, boolean unused, String categoryIds, String search, String eventSlug, boolean showPast) {
        // The selection is appended verbatim after the type test, so it has to begin with its own
        // AND; when search is given it binds after the slug and type values.
        String sql = "SELECT subevent.* FROM subevent WHERE subevent.event_slug = ? AND (? = '' OR subevent.type = ?)" + selection;
        String typeArg = type == null ? "" : type;
        if (search != null && !search.isEmpty()) {
            // showPast reverses the order, so the latest start comes first.
            return query(sql + " ORDER BY subevent.start_time" + (showPast ? " DESC" : ""), eventSlug, typeArg, typeArg, "%" + search + "%");
        }
        return query(sql + " ORDER BY subevent.start_time" + (showPast ? " DESC" : ""), eventSlug, typeArg, typeArg);
    }

    public boolean hasAnyPastSubeventByType(String type) {
        // True when any subevent of the type ended before now; a null type checks all.
        return exists("SELECT _id FROM subevent WHERE event_slug = ? AND (? = '' OR type = ?) AND end_time < ?",
                slug(), type == null ? "" : type, type == null ? "" : type, now());
    }

    public static boolean subeventWasAccessed(long id, String eventSlug) {
        // Static so it can be asked without a held helper; it goes through getInstance, which also
        // opens the handle when needed.
        return getInstance().exists("SELECT _id FROM subevent WHERE _id = ? AND event_slug = ? AND accessed = 1", id, eventSlug);
    }

    public Cursor retrieveWebViewById(long id, String eventSlug) {
        return query("SELECT * FROM webview WHERE _id = ? AND event_slug = ?", id, eventSlug);
    }

    public Cursor retrieveWebViewsByType(String type, String eventSlug) {
        return query("SELECT * FROM webview WHERE type = ? AND event_slug = ? ORDER BY _id", type, eventSlug);
    }

    // ---- Floor plan

    public boolean hasAnyStand(String eventSlug) {
        // Any place row counts, stand or not.
        return exists("SELECT _id FROM place WHERE event_slug = ?", eventSlug);
    }

    public Cursor retrieveMapSize(String eventSlug) {
        // The plan's extent is the furthest right and bottom edge of any place: places at x 0
        // width 10 and x 20 width 5 give a width of 25, and an event without places gives 0 by 0.
        return query("SELECT IFNULL(MAX(x + width), 0), IFNULL(MAX(y + height), 0) FROM place WHERE event_slug = ?", eventSlug);
    }

    public Cursor retrieveAllStands() {
        // The LEFT JOIN keeps places with no company, and a place shared by two companies yields
        // two rows; the company id is aliased company__id so it does not clash with the place's
        // _id.
        return query("SELECT place.*, company._id AS company__id, company.name AS company_name FROM place"
                + " LEFT JOIN company ON company.place_id = place._id AND company.event_slug = place.event_slug WHERE place.event_slug = ?", slug());
    }

    public Cursor retrieveCompaniesWithPlaces(String search) {
        // Only companies placed on the plan (place_id above 0) match, the search found anywhere in
        // search_ascii.
        return query("SELECT _id, name FROM company WHERE place_id > 0 AND event_slug = ? AND search_ascii LIKE ? ORDER BY search_ascii", slug(), "%" + search + "%");
    }

    public boolean hasAnyVisibleService() {
        // Services are visible places that are neither stands nor hidden walls.
        return exists("SELECT _id FROM place WHERE type != 'stand' AND type != 'hidden_wall' AND visible = 1 AND event_slug = ?", slug());
    }

    public Cursor retrieveAllVisibleServicesName(String search) {
        // Grouping on info and type folds duplicate services into one row, keeping the smallest id
        // as its key.
        return query("SELECT MIN(_id) AS _id, info, type FROM place WHERE type != 'stand' AND type != 'hidden_wall' AND visible = 1 AND event_slug = ?"
                + " AND search_ascii LIKE ? GROUP BY info, type ORDER BY search_ascii", slug(), "%" + search + "%");
    }

    // ---- Leads

    private static final String LEAD_FROM = " FROM lead" + bookmarkJoin("bookmark", "rating", "lead", "lead").replace(" AND bookmark.from_person = ?", "")
            + " WHERE lead.active = 1 AND lead.event_slug = ? AND (CAST(? AS INTEGER) = 0 OR lead.from_person = ?)";

    /**
     * Every lead query starts from LEAD_FROM, whose rating join is stripped of its person check so
     * any author's rating joins. Bind order is slug, then ownerId twice, then the search for the
     * selection's "?" when one is given; an ownerId of 0 lifts the owner filter.
     */
    private Cursor leads(String columns, String selection, String search, long ownerId, String tail) {
        String sql = "SELECT " + columns + LEAD_FROM + selection + tail;
        if (search != null && !search.isEmpty()) return query(sql, slug(), ownerId, ownerId, "%" + search + "%");
        return query(sql, slug(), ownerId, ownerId);
    }

    /** A page of the leads; selection's one "?" takes the search. */
    public Cursor retrieveAllLeadsByType(long page, String type, String selection, String search, String orderBy, long ownerId) {
        // The first attachment of each lead becomes source. page counts from 0, so page 2 skips 40
        // rows and returns rows 41 to 60; orderBy goes into the SQL as given.
        return leads("lead.*, IFNULL(bookmark.value, 0) AS bookmark_rating, (SELECT source FROM attachment a WHERE a.mode = 'lead' AND a.link = lead._id LIMIT 1) AS source",
                selection, search, ownerId, " ORDER BY " + orderBy + " LIMIT " + PAGE_SIZE + " OFFSET " + (page * PAGE_SIZE));
    }

    public int retrieveCountLeadsByType(String type, String selection, String search, long ownerId) {
        // The same filters without ordering or paging, so the count covers all pages of the list;
        // 0 when no row comes back.
        try (Cursor cursor = leads("COUNT(*)", selection, search, ownerId, "")) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    public Cursor retrieveLeadById(long id, String eventSlug) {
        // Returns the lead whatever its active state.
        return query("SELECT * FROM lead WHERE _id = ? AND event_slug = ?", id, eventSlug);
    }

    public Cursor retrieveLeadByCredentialId(String credentialId) {
        // Only active leads of the current event match the credential.
        return query("SELECT _id FROM lead WHERE credential_id = ? AND active = 1 AND event_slug = ?", credentialId, slug());
    }

    /** One row per lead, with its rating value (0 unrated). */
    public Cursor retrieveLeadsCountByQuality() {
        // No selection, search or owner (0), so every active lead of the current event is listed;
        // unrated leads read 0 through IFNULL.
        return leads("IFNULL(bookmark.value, 0) AS value", "", null, 0, "");
    }

    // ---- Mail

    private static final String MAIL_COLUMNS = "mail._id, mail.ext_id, mail.name, mail.info, mail.type, mail.alarm, mail.local, mail.startdate, mail.enddate,"
            + " mail.status, mail.from_person, mail.createddate, mail.mandatory, mail.updated_time";

    public Cursor retrieveMailById(long id) {
        // Mail is read under the unified-login event's slug rather than the current one.
        return query("SELECT " + MAIL_COLUMNS + " FROM mail WHERE _id = ? AND event_slug = ?", id, AppgradeApplication.getEventSlugWithUnifiedLogin());
    }

    public Cursor retrieveMeetingResponseByMeetingId(long meetingId, long fromPerson) {
        // The given person's answer to a meeting, matched through its parent.
        return query("SELECT " + MAIL_COLUMNS + " FROM mail WHERE parent = ? AND type = 'meeting_response' AND from_person = ? AND event_slug = ?",
                meetingId, fromPerson, AppgradeApplication.getEventSlugWithUnifiedLogin());
    }

    /** A thread: its first mail and the replies, oldest first, each with its sender. */
    public Cursor retrieveMailsByParentId(long threadId, String eventSlug) {
        // The thread id matches its first mail by _id and the replies by parent; rows come from
        // the unified-login event, and equal createddate values fall back to _id order.
        return query("SELECT " + MAIL_COLUMNS + ", p.name AS person_name, p.type AS person_type, p.photo AS person_photo FROM mail"
                + " LEFT JOIN person p ON p._id = mail.from_person AND p.event_slug = mail.event_slug"
                + " WHERE (mail._id = ? OR mail.parent = ?) AND mail.event_slug = ? ORDER BY mail.createddate, mail._id",
                threadId, threadId, AppgradeApplication.getEventSlugWithUnifiedLogin());
    }

    /**
     * Everyone who sent or received a mail of the thread; UNION removes duplicates, and the text
     * holds six "?" marks: thread, thread, slug, twice over.
     */
    private static final String THREAD_PERSONS = "SELECT from_person AS person_id FROM mail WHERE (_id = ? OR parent = ?) AND event_slug = ?"
            + " UNION SELECT person FROM mail WHERE (_id = ? OR parent = ?) AND event_slug = ?";

    public Cursor retrievePersonIdByThreadId(long threadId, String eventSlug) {
        String slug = AppgradeApplication.getEventSlugWithUnifiedLogin();
        return query(THREAD_PERSONS, threadId, threadId, slug, threadId, threadId, slug);
    }

    public Cursor retrievePersonByThreadId(long threadId, String eventSlug) {
        String slug = AppgradeApplication.getEventSlugWithUnifiedLogin();
        // Wraps THREAD_PERSONS as a subquery: the outer slug binds first, then its six values,
        // then the user's participant id, so the user's own name is left out.
        return query("SELECT p.name FROM person p WHERE p.event_slug = ? AND p._id IN (" + THREAD_PERSONS + ") AND p._id != ?",
                slug, threadId, threadId, slug, threadId, threadId, slug, User.getParticipantId(slug));
    }

    /** The sender ("from") and recipient ("to") of a mail. */
    public Cursor retrievePersonByMailId(long mailId) {
        String slug = AppgradeApplication.getEventSlugWithUnifiedLogin();
        // Each half is an inner join, so a side whose person row is missing yields no row; UNION
        // ALL keeps both rows even when sender and recipient are the same person.
        return query("SELECT 'from' AS role, p._id, p.name, p.photo, p.type FROM mail m JOIN person p ON p._id = m.from_person AND p.event_slug = m.event_slug"
                + " WHERE m._id = ? AND m.event_slug = ? UNION ALL SELECT 'to', p._id, p.name, p.photo, p.type FROM mail m"
                + " JOIN person p ON p._id = m.person AND p.event_slug = m.event_slug WHERE m._id = ? AND m.event_slug = ?", mailId, slug, mailId, slug);
    }

    // ---- Interests (login options)

    public Cursor retrieveLoginOptionSuperCategories(String eventSlug) {
        // Top-level interest groups have parent 0; retrieveLoginOptionSubCategories returns the
        // others.
        return query("SELECT * FROM category WHERE mode = 'login_option' AND parent = 0 AND event_slug = ? ORDER BY sort, name", eventSlug);
    }

    public Cursor retrieveLoginOptionSubCategories(String eventSlug) {
        return query("SELECT * FROM category WHERE mode = 'login_option' AND parent != 0 AND event_slug = ? ORDER BY sort, name", eventSlug);
    }

    /** The categories of the user's own person. */
    public Cursor retrieveMyInterests(String eventSlug) {
        // Reads the rows EditMyInterestCallback writes for the user's participant id.
        return query("SELECT category_id FROM entity_category WHERE mode = 'person' AND link = ? AND event_slug = ?",
                User.getParticipantId(eventSlug), eventSlug);
    }

    /** True while a required interest group has none of the chosen categories. */
    public boolean hasRequiredLoginOptionSuperCategoriesNotSelected(String eventSlug, List<Long> chosen) {
        // Checks each required group's children against chosen: with required group A (children 4,
        // 5), group B (child 7) and chosen {4}, A passes and B returns true. With no required
        // group it returns false.
        try (Cursor groups = query("SELECT _id FROM category WHERE mode = 'login_option' AND parent = 0 AND required = 1 AND event_slug = ?", eventSlug)) {
            while (groups.moveToNext()) {
                boolean selected = false;
                // Children are found by parent and event alone, without a mode check.
                try (Cursor children = query("SELECT _id FROM category WHERE parent = ? AND event_slug = ?", groups.getLong(0), eventSlug)) {
                    while (children.moveToNext()) selected |= chosen.contains(children.getLong(0));
                }
                // Stops at the first group with nothing chosen.
                if (!selected) return true;
            }
        }
        return false;
    }

    // ---- Blacklist

    public long createBlacklist(Blacklist blacklist, String eventSlug) {
        // Returns the new local row id, or -1 when the insert fails.
        return mSqliteDatabase.insert("blacklist", null, blacklistValues(blacklist, eventSlug));
    }

    public void updateBlacklist(Blacklist blacklist) {
        // Rewrites every column of the row with this local _id, taking the slug from the object,
        // so it must be set before the call, as CreateBlacklistCallback does.
        mSqliteDatabase.update("blacklist", blacklistValues(blacklist, blacklist.getEventSlug()), "_id = ?", args(blacklist.getId()));
    }

    public void deleteBlacklist(Blacklist blacklist) {
        // Removes the row by local _id only, whatever its sync state.
        mSqliteDatabase.delete("blacklist", "_id = ?", args(blacklist.getId()));
    }

    /**
     * Maps every column but _id, so an insert gets a new autoincrement id and an update keeps its
     * own; synced is stored as 1 or 0.
     */
    private static ContentValues blacklistValues(Blacklist blacklist, String eventSlug) {
        ContentValues values = new ContentValues();
        values.put("ralf_id", blacklist.getRalfId());
        values.put("active", blacklist.getActive());
        values.put("mode", blacklist.getMode());
        values.put("link", blacklist.getLink());
        values.put("type", blacklist.getType());
        values.put("from_person", blacklist.getFromPerson());
        values.put("sync", blacklist.getSynced() ? 1 : 0);
        values.put("event_slug", eventSlug);
        return values;
    }
    // ---- Lists of the screens

    private static String favoriteClause(String table, String mode) {
        // Requires an active favourite by the user on the row; it brings one "?" for the person,
        // bound where the clause sits in the text.
        return " AND EXISTS (SELECT 1 FROM bookmark f WHERE f.mode = '" + mode + "' AND f.link = " + table + "._id AND f.type = 'favorite'"
                + " AND f.active = 1 AND f.event_slug = " + table + ".event_slug AND f.from_person = ?)";
    }

    /**
     * Parses each comma-separated id as a number, so only numbers reach the SQL text; blanks are
     * skipped, so "3, ,7" becomes IN (3,7), a list of blanks adds no filter, and a non-number
     * throws NumberFormatException.
     */
    private static String categoryClause(String table, String mode, String categoryIds) {
        StringBuilder ids = new StringBuilder();
        for (String id : categoryIds.split(",")) {
            if (!id.trim().isEmpty()) ids.append(ids.length() > 0 ? "," : "").append(Long.parseLong(id.trim()));
        }
        if (ids.length() == 0) return "";
        return " AND EXISTS (SELECT 1 FROM entity_category c WHERE c.mode = '" + mode + "' AND c.link = " + table + "._id AND c.event_slug = "
                + table + ".event_slug AND c.category_id IN (" + ids + "))";
    }

    /** A kind's entities of a type (all types for ""), by name: _id, name, subtitle, photo, event_slug. */
    public Cursor retrieveEntityList(String mode, String type, boolean favorite, boolean recommendation, String search, String categoryIds) {
        String table = table(mode);
        // Only persons have a subtitle and only persons, companies and products a photo; other
        // kinds return NULL there so every list has the same columns.
        String subtitle = table.equals("person") ? "company_name" : "NULL";
        String photo = table.equals("person") || table.equals("company") || table.equals("product") ? "photo" : "NULL";
        // Values are added in the order of their clauses, favourite person, then mode, then
        // search, so each "?" lines up.
        List<Object> args = new ArrayList<>(Arrays.asList(slug(), type == null ? "" : type, type == null ? "" : type));
        String sql = "SELECT _id, name, " + subtitle + " AS subtitle, " + photo + " AS photo, event_slug FROM " + table + " WHERE event_slug = ? AND (? = '' OR type = ?)";
        if (favorite) {
            sql += favoriteClause(table, mode);
            args.add(User.getParticipantId(slug()));
        }
        if (recommendation) {
            sql += " AND EXISTS (SELECT 1 FROM bookmark r WHERE r.mode = ? AND r.link = " + table + "._id AND r.type = 'recommendation'"
                    + " AND r.active = 1 AND r.event_slug = " + table + ".event_slug)";
            args.add(mode);
        }
        if (search != null && !search.isEmpty()) {
            sql += " AND search_ascii LIKE ?";
            args.add("%" + search + "%");
        }
        // A null categoryIds skips the category filter; a blank one does too, through
        // categoryClause.
        if (categoryIds != null) sql += categoryClause(table, mode, categoryIds);
        return query(sql + " ORDER BY search_ascii", args.toArray());
    }

    /** The persons who liked a post or notification. */
    public Cursor retrievePersonsWhoLiked(Interaction interaction) {
        // Only active likes count; names sort without regard to case.
        return query("SELECT p._id, p.name, p.company_name AS subtitle, p.photo, p.event_slug FROM person p JOIN bookmark b ON b.from_person = p._id"
                + " AND b.event_slug = p.event_slug WHERE b.mode = ? AND b.link = ? AND b.type = 'like' AND b.active = 1 AND b.event_slug = ? ORDER BY p.name COLLATE NOCASE",
                interaction.getEntity(), interaction.getId(), interaction.getEventSlug());
    }

    /** The entities of a kind recommended to the user (matchmaking). */
    public Cursor retrieveRecommendedEntities(String mode, String search) {
        String table = table(mode);
        // A null search binds "" and lists every recommended entity; otherwise the text is matched
        // anywhere in search_ascii.
        return query("SELECT t._id, t.name, " + (table.equals("person") ? "t.company_name" : "NULL") + " AS subtitle, t.photo, t.event_slug FROM " + table + " t"
                + " JOIN bookmark b ON b.mode = ? AND b.link = t._id AND b.event_slug = t.event_slug WHERE b.type = 'recommendation' AND b.active = 1"
                + " AND t.event_slug = ? AND (? = '' OR t.search_ascii LIKE ?) ORDER BY t.name COLLATE NOCASE",
                mode, slug(), search == null ? "" : search, "%" + (search == null ? "" : search) + "%");
    }

    public Cursor retrieveParticipantAgenda(long personId, String eventSlug) {
        // One person's agenda rows for the event, by start.
        return query("SELECT * FROM participant_agenda WHERE person_id = ? AND event_slug = ? ORDER BY startdate", personId, eventSlug);
    }

    /** The persons of the user's team (lead owners). */
    public Cursor retrieveTeamMembers() {
        // team > 0 keeps a user with team 0 from matching every person who has no team.
        return query("SELECT _id, name FROM person WHERE team > 0 AND team = ? AND event_slug = ? ORDER BY name COLLATE NOCASE", User.getTeamId(), slug());
    }

    public Cursor retrievePersonsOfOnGoing(long onGoingId, String eventSlug) {
        // Persons linked to the session through ongoing_person, within the same event.
        return query("SELECT p._id, p.name FROM person p JOIN ongoing_person o ON o.person_id = p._id AND o.event_slug = p.event_slug"
                + " WHERE o.ongoing_id = ? AND o.event_slug = ? ORDER BY p.name COLLATE NOCASE", onGoingId, eventSlug);
    }

    /** The server's count of likes, comments or RSVPs of an entity, 0 when not known. */
    public int retrieveBookmarkCount(String type, Entity entity) {
        // Reads what updateBookmarkCount stored; 0 when no row exists.
        return count("SELECT count FROM bookmark_count WHERE type = ? AND mode = ? AND link = ? AND event_slug = ?",
                type, entity.getEntity(), entity.getId(), entity.getEventSlug());
    }

    /** A page of sessions: mode 3 upcoming, 2 past, 1 any (favourites); day in ms, 0 for all days. */
    public Cursor retrieveOnGoings(String type, int mode, boolean favorite, boolean recommendation, String search, String categoryIds, long day, int limit, int offset) {
        // The three leading values bind slug and type; later ones follow in clause order:
        // favourite person, search, then day.
        List<Object> args = new ArrayList<>(Arrays.asList(slug(), type == null ? "" : type, type == null ? "" : type));
        String sql = "SELECT * FROM ongoing WHERE event_slug = ? AND (? = '' OR type = ?)";
        // now() goes into the text directly, so modes 3 and 2 add no bound value; any other mode,
        // such as 1, adds no time filter.
        if (mode == 3) sql += " AND enddate >= " + now();
        if (mode == 2) sql += " AND enddate < " + now();
        if (favorite) {
            sql += favoriteClause("ongoing", "ongoing");
            args.add(User.getParticipantId(slug()));
        }
        if (recommendation) {
            sql += " AND EXISTS (SELECT 1 FROM bookmark r WHERE r.mode = 'ongoing' AND r.link = ongoing._id AND r.type = 'recommendation' AND r.active = 1 AND r.event_slug = ongoing.event_slug)";
        }
        if (search != null && !search.isEmpty()) {
            sql += " AND search_ascii LIKE ?";
            args.add("%" + search + "%");
        }
        if (categoryIds != null) sql += categoryClause("ongoing", "ongoing", categoryIds);
        // day is in milliseconds and becomes seconds, so 86400000 binds 86400; sessions that start
        // on that local day match.
        if (day > 0) {
            sql += " AND date(startdate, 'unixepoch', 'localtime') = date(?, 'unixepoch', 'localtime')";
            args.add(day / 1000);
        }
        // Past sessions list latest first; name breaks ties in start time, and limit and offset go
        // into the text as numbers.
        return query(sql + " ORDER BY startdate" + (mode == 2 ? " DESC" : "") + ", name LIMIT " + limit + " OFFSET " + offset, args.toArray());
    }

    /** The user's agenda: favourite sessions and accepted meetings, in time order (mode tells which). */
    public Cursor retrieveAgenda(String eventSlug, String mailSlug) {
        // Bind order: eventSlug for sessions, the participant for the favourite check, then
        // mailSlug for meetings. A meeting counts when its own status is 1 or any response to it
        // has status 1; both halves name their time startdate, on which the union is sorted.
        return query("SELECT 'ongoing' AS mode, o._id, o.name, o.startdate FROM ongoing o WHERE o.event_slug = ?" + favoriteClause("o", "ongoing")
                + " UNION ALL SELECT 'mail' AS mode, m._id, m.name, m.startdate FROM mail m WHERE m.event_slug = ? AND m.type = 'meeting' AND (m.status = 1"
                + " OR EXISTS (SELECT 1 FROM mail r WHERE r.parent = m._id AND r.type = 'meeting_response' AND r.status = 1 AND r.event_slug = m.event_slug))"
                + " ORDER BY startdate", eventSlug, User.getParticipantId(eventSlug), mailSlug);
    }

    public Cursor retrieveQuestionSessions(String eventSlug) {
        // Only sessions with question_enable set, in start order.
        return query("SELECT _id, name FROM ongoing WHERE question_enable = 1 AND event_slug = ? ORDER BY startdate", eventSlug);
    }

    public Cursor retrieveQuestionsOfOnGoing(long onGoingId, String eventSlug) {
        // Questions by blocked persons are hidden; equal pub_date values fall back to newest _id
        // first.
        return query("SELECT q._id, q.info, q.from_person, p.name AS person_name FROM question q LEFT JOIN person p ON p._id = q.from_person"
                + " AND p.event_slug = q.event_slug WHERE q.ongoing_id = ? AND q.event_slug = ?" + notBlocked("q") + " ORDER BY q.pub_date DESC, q._id DESC", onGoingId, eventSlug);
    }

    /**
     * The inbox: a row per thread with its latest update, the other person, how many take part and
     * when the user last read it (bookmark_value).
     */
    public Cursor retrieveInbox(String eventSlug) {
        // The user's participant id picks the other person: when the user sent the first mail the
        // recipient is named, otherwise the sender.
        long me = User.getParticipantId(eventSlug);
        // Only first mails (parent NULL or 0) become rows; updated_time is the latest of each
        // thread mail's updated_time, or its createddate where that is NULL, and recipient_count
        // is always 2.
        return query("SELECT m._id, m.name, m.type, m.from_person, m.status,"
                + " (SELECT MAX(IFNULL(r.updated_time, r.createddate)) FROM mail r WHERE (r._id = m._id OR r.parent = m._id) AND r.event_slug = m.event_slug) AS updated_time,"
                + " (SELECT p.name FROM person p WHERE p._id = (CASE WHEN m.from_person = ? THEN m.person ELSE m.from_person END) AND p.event_slug = m.event_slug) AS person_name,"
                + " 2 AS recipient_count,"
                + " (SELECT b.value FROM bookmark b WHERE b.mode = 'mail' AND b.link = m._id AND b.type = 'read' AND b.event_slug = m.event_slug) AS bookmark_value"
                + " FROM mail m WHERE (m.parent IS NULL OR m.parent = 0) AND m.event_slug = ? ORDER BY updated_time DESC", me, eventSlug);
    }

    /** Remembers that the user has entered a subevent. */
    public void markSubeventAccessed(String slug) {
        ContentValues values = new ContentValues();
        values.put("accessed", 1);
        // Matches subevents by their slug column in every stored event, not by _id;
        // subeventWasAccessed then finds accessed = 1.
        mSqliteDatabase.update("subevent", values, "slug = ?", args(slug));
    }
}
