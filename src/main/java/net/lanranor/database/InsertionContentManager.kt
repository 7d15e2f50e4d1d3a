/*
 * Writes server items into the local SQLite tables, with each manage call running in one
 * transaction. Most tables go through save, which turns an item's JSON fields into columns,
 * replaces or deletes the row by _id and slug, and then rebuilds its child rows in
 * entity_category, ongoing_person and poll_option. Bookmark, blacklist and lead rows keep their
 * own _id and are matched on ralf_id instead, and config rows are keyed by name. The known columns
 * of each table are read once and cached, so every later item of that table is filtered against
 * the same set.
 */
package net.lanranor.database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.google.gson.Gson
import com.google.gson.JsonObject
import net.lanranor.database.model.ralf.*
import net.lanranor.util.StringNormalizer

/**
 * Writes what the server sends into the tables the queries read: each item replaces its row, and
 * an item with active 0 removes it. The item's JSON fields are the table's columns (id is _id).
 */
object InsertionContentManager {
    private val gson = Gson()
    private val columnsByTable = HashMap<String, Set<String>>()

    /**
     * Wraps one item in a RequestJson so a single change can go through the list-based manage
     * methods, for example createListItem(bookmark) passed to manageBookmark.
     */
    fun <T> createListItem(item: T): RequestJson<T> = RequestJson<T>().apply { content = listOf(item) }

    fun manageAdvertisements(json: RequestJson<RawAdvertisement>, slug: String) = save("advertisement", json, slug)
    fun manageCategory(json: RequestJson<RawCategory>, slug: String) = save("category", json, slug)
    fun manageCompany(json: RequestJson<RawCompany>, slug: String) = save("company", json, slug)
    fun manageEntries(json: RequestJson<out RawEntity>, slug: String) = save("entry", json, slug)
    fun manageHyperlinks(json: RequestJson<RawHyperlink>, slug: String) = save("hyperlink", json, slug)
    fun manageMails(json: RequestJson<out RawEntity>, slug: String) = save("mail", json, slug)
    fun manageMenu(json: RequestJson<RawMenu>, slug: String) = save("menu", json, slug)
    fun manageNotification(json: RequestJson<RawNotification>, slug: String) = save("notification", json, slug)
    fun manageOnGoings(json: RequestJson<RawOnGoing>, slug: String) = save("ongoing", json, slug)
    fun managePersons(json: RequestJson<RawPerson>, slug: String) = save("person", json, slug)
    fun managePlaces(json: RequestJson<RawPlace>, slug: String) = save("place", json, slug)
    fun manageProducts(json: RequestJson<RawProduct>, slug: String) = save("product", json, slug)
    fun manageQuestion(json: RequestJson<out RawEntity>, slug: String) = save("question", json, slug)
    fun manageSubevent(json: RequestJson<RawSubevent>, slug: String) = save("subevent", json, slug)
    fun manageWebView(json: RequestJson<RawWebView>, slug: String) = save("webview", json, slug)

    /**
     * Config rows have no id, so a row is found by its name and the slug. Active 0 deletes it, and
     * anything else writes name and value with the replace conflict rule.
     */
    fun manageMeta(json: RequestJson<RawConfig>, slug: String) = transaction { db ->
        json.content?.forEach {
            if (it.active == 0) db.delete("config", "name = ? AND event_slug = ?", arrayOf(it.name, slug))
            else db.insertWithOnConflict("config", null, ContentValues().apply {
                put("name", it.name); put("value", it.value); put("event_slug", slug)
            }, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    /** Bookmarks and leads keep a local id; the server's id is their ralf_id. */
    fun manageBookmark(json: RequestJson<RawBookmark>, slug: String) = saveByRalfId("bookmark", json, slug)
    fun manageBlacklist(json: RequestJson<RawBlacklist>, slug: String) = saveByRalfId("blacklist", json, slug)

    /**
     * The lead's rating lives in the bookmark table, linked by the lead's local id. For a lead
     * with rating 3, the old rating row is deleted and one row with value 3 is added. With rating
     * 0 the row is only deleted. A removed lead returns null and skips to the next lead, leaving
     * its bookmark rows as they are.
     */
    fun manageLead(json: RequestJson<RawLead>, slug: String) = transaction { db ->
        json.content?.forEach { lead ->
            val localId = saveByRalfId(db, "lead", lead, slug) ?: return@forEach
            db.delete("bookmark", "mode = 'lead' AND link = ? AND type = 'rating' AND event_slug = ?", arrayOf(localId.toString(), slug))
            if (lead.rating > 0) db.insert("bookmark", null, ContentValues().apply {
                put("mode", "lead"); put("link", localId); put("type", "rating"); put("value", lead.rating)
                put("from_person", lead.from_person); put("event_slug", slug)
            })
        }
    }

    /**
     * If block throws, setTransactionSuccessful is skipped, so endTransaction rolls back every
     * write of the call. Whatever block returns is discarded.
     */
    private fun <T> transaction(block: (SQLiteDatabase) -> T) {
        AppgradeDatabase.getInstance()
        val db = AppgradeDatabase.mSqliteDatabase
        db.beginTransaction()
        try {
            block(db)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    private fun columns(db: SQLiteDatabase, table: String): Set<String> = columnsByTable.getOrPut(table) {
        db.rawQuery("PRAGMA table_info($table)", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(1) else null }.toSet()
        }
    }

    private fun values(db: SQLiteDatabase, table: String, item: Any, slug: String): ContentValues {
        val columns = columns(db, table)
        val values = ContentValues()
        // Only JSON primitives whose key names a column are kept. Arrays such as categories,
        // persons and poll are left to saveChildren. By default Gson leaves out null fields, so
        // such a column is not set, and a replaced row gets the column's default.
        gson.toJsonTree(item).asJsonObject.entrySet().forEach { (key, value) ->
            val column = if (key == "id") "_id" else key
            // Every value is stored as its string form, so a numeric field 5 is put as "5".
            if (column in columns && value.isJsonPrimitive) values.put(column, value.asString)
        }
        values.put("event_slug", slug)
        // A place is looked for by its info (a service's name), anything else by its name.
        if ("search_ascii" in columns) values.put("search_ascii", StringNormalizer.normalize(values.getAsString(if (table == "place") "info" else "name")))
        return values
    }

    private fun save(table: String, json: RequestJson<out RawEntity>, slug: String) = transaction { db ->
        json.content?.forEach { item ->
            val key = arrayOf(item.id.toString(), slug)
            if (item.active == 0) {
                // An item with active 0 is only deleted. Any other active value counts as present.
                db.delete(table, "_id = ? AND event_slug = ?", key)
            } else {
                db.insertWithOnConflict(table, null, values(db, table, item, slug), SQLiteDatabase.CONFLICT_REPLACE)
            }
            // This also runs for removed items, so their child rows are cleared along with the
            // row.
            saveChildren(db, table, item.id, gson.toJsonTree(item).asJsonObject, slug, item.active == 0)
        }
    }

    /** Categories, session persons, poll options and images that come inside an item. */
    private fun saveChildren(db: SQLiteDatabase, table: String, id: Long, item: JsonObject, slug: String, removed: Boolean) {
        // entity_category is keyed by the table name in mode, so category links of, say, a company
        // and an entry with the same id stay apart.
        val key = arrayOf(table, id.toString(), slug)
        db.delete("entity_category", "mode = ? AND link = ? AND event_slug = ?", key)
        if (table == "ongoing") db.delete("ongoing_person", "ongoing_id = ? AND event_slug = ?", arrayOf(id.toString(), slug))
        if (table == "entry") db.delete("poll_option", "entry_id = ? AND event_slug = ?", arrayOf(id.toString(), slug))
        // A removed item stops here, after its old child rows were deleted and before any new ones
        // are added.
        if (removed) return
        item.getAsJsonArray("categories")?.forEach {
            db.insertWithOnConflict("entity_category", null, ContentValues().apply {
                put("mode", table); put("link", id); put("category_id", it.asLong); put("event_slug", slug)
            }, SQLiteDatabase.CONFLICT_REPLACE)
        }
        item.getAsJsonArray("persons")?.forEach {
            db.insertWithOnConflict("ongoing_person", null, ContentValues().apply {
                put("ongoing_id", id); put("person_id", it.asLong); put("event_slug", slug)
            }, SQLiteDatabase.CONFLICT_REPLACE)
        }
        item.getAsJsonArray("poll")?.forEach {
            val option = it.asJsonObject
            db.insertWithOnConflict("poll_option", null, ContentValues().apply {
                // Each poll option must carry an id. Without one, asLong throws and the whole call
                // rolls back.
                put("_id", option.get("id").asLong); put("entry_id", id); put("name", option.get("name")?.asString)
                put("info", option.get("info")?.asString); put("event_slug", slug)
            }, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    private fun saveByRalfId(table: String, json: RequestJson<out RawEntity>, slug: String) = transaction { db ->
        json.content?.forEach { saveByRalfId(db, table, it, slug) }
    }

    /** Returns the row's local id, or null when the item removed it. */
    private fun saveByRalfId(db: SQLiteDatabase, table: String, item: RawEntity, slug: String): Long? {
        val key = arrayOf(item.id.toString(), slug)
        // The local row is looked up by the server id before anything is deleted, because the
        // lead's rating bookmark links to the local id.
        val localId = db.rawQuery("SELECT _id FROM $table WHERE ralf_id = ? AND event_slug = ?", key).use {
            if (it.moveToFirst()) it.getLong(0) else null
        }
        if (item.active == 0) {
            db.delete(table, "ralf_id = ? AND event_slug = ?", key)
            return null
        }
        val values = values(db, table, item, slug)
        // The server id would otherwise land in _id, so it is moved to ralf_id, and the local _id
        // of an existing row is kept.
        values.remove("_id")
        values.put("ralf_id", item.id)
        values.put("sync", 1)
        // A new row gets its rowid from insert, which is -1 if the insert fails.
        if (localId == null) return db.insert(table, null, values)
        db.update(table, values, "_id = ?", arrayOf(localId.toString()))
        return localId
    }
}
