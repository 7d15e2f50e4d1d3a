/*
 * Keeps one event's locally stored blacklist entries in step with the server. A sync runs as a
 * chain. First it posts unsynced active rows, then it deletes unsynced inactive rows on the
 * server, then it fetches the server's list. The post and delete steps hand this manager to their
 * request callbacks and resume through finishPost and finishDelete, or they move on at once when
 * nothing is pending. The companion records each user action in the local blacklist table and
 * passes it to RequestsManager. A manager must come from init so that eventSlug is set before any
 * step reads it.
 */
package net.lanranor.contentmanager

import java.util.concurrent.CopyOnWriteArrayList

import net.lanranor.contentmanager.callback.SyncManagerCallback
import net.lanranor.contentmanager.callback.delete.DeleteBlacklistCallback
import net.lanranor.contentmanager.callback.get.BlacklistCallback
import net.lanranor.contentmanager.callback.post.CreateBlacklistCallback
import net.lanranor.contentmanager.callback.post.jsonbody.CreateBlacklist
import net.lanranor.database.AppgradeDatabase
import net.lanranor.model.Blacklist
import net.lanranor.model.Entity
import net.lanranor.model.User

class BlacklistManager : SyncManagerCallback {

    /**
     * Reading this before init sets it throws UninitializedPropertyAccessException.
     */
    private lateinit var eventSlug: String // NEED TO BE SET

    // Runs the post step, then delete, then get; each step continues through the callbacks
    @Synchronized
    fun syncBlacklist() {
        stepPost()
    }

    @Synchronized
    private fun stepPost() {
        // An argument of 1 selects unsynced active rows, meaning blocks still to be created on the
        // server.
        val blacklists = retrieveBlacklistsNotSynced(1)
        if (blacklists.isNotEmpty()) {
            createBlacklists(blacklists)
        } else {
            // With nothing to post, no callback will arrive, so the chain has to continue from
            // here.
            stepDelete()
        }
    }

    /**
     * This manager is given to CreateBlacklistCallback as its SyncManagerCallback, and the chain
     * resumes here with the delete step.
     */
    override fun finishPost() {
        stepDelete()
    }

    @Synchronized
    private fun stepDelete() {
        val blacklists = retrieveBlacklistsNotSynced(0)
        if (blacklists.isNotEmpty()) {
            deleteBlacklists(blacklists)
        } else {
            stepGet()
        }
    }

    override fun finishDelete() {
        stepGet()
    }

    @Synchronized
    private fun stepGet() {
        // This is the last step, and nothing in this class follows it.
        getBlacklists()
    }

    private fun createBlacklists(blacklists: List<Blacklist>) {
        val requestParams = RequestsManager.getRequestParamsForUser("", eventSlug)
        // When no request params come back, no request is sent and the chain stops here, so the
        // later steps are skipped for this run.
        if (hasAuthorization(requestParams)) {
            val allCreateBlacklist = ArrayList<CreateBlacklist>()
            for (item in blacklists) {
                val blacklist = CreateBlacklist()
                blacklist.mode = item.mode
                blacklist.link = item.link
                allCreateBlacklist.add(blacklist)
            }
            // The local rows are passed to the callback along with the bodies, which were built in
            // the same order and carry only mode and link.
            requestParams?.request?.createBlacklist(requestParams.userId, allCreateBlacklist, requestParams.source, CreateBlacklistCallback(requestParams, blacklists, this))
        }
    }

    private fun retrieveBlacklistsNotSynced(active: Int) : List<Blacklist> {
        // The active flag and participant id are written into the SQL text, and only the event
        // slug is a bound argument.
        val selectListBlacklistNotSynced = "SELECT * FROM blacklist WHERE sync = 0 AND active=$active AND from_person = ${User.getParticipantId(eventSlug)} AND event_slug = ?"

        val cursor = AppgradeDatabase.mSqliteDatabase.rawQuery(selectListBlacklistNotSynced, arrayOf(eventSlug))

        val allBlacklist = CopyOnWriteArrayList<Blacklist>()

        while (cursor.moveToNext()) {
            val blacklist = Blacklist()
            blacklist.id = cursor.getLong(cursor.getColumnIndex("_id"))
            blacklist.ralfId = cursor.getLong(cursor.getColumnIndex("ralf_id"))
            blacklist.active = cursor.getInt(cursor.getColumnIndex("active"))
            blacklist.mode = cursor.getString(cursor.getColumnIndex("mode"))
            blacklist.link = cursor.getString(cursor.getColumnIndex("link"))
            blacklist.fromPerson = cursor.getLong(cursor.getColumnIndex("from_person"))
            allBlacklist.add(blacklist)
        }

        cursor.close()

        return allBlacklist

    }

    private fun deleteBlacklists(blacklists: List<Blacklist>) {
        val requestParams = RequestsManager.getRequestParamsForUser("", eventSlug)
        if (hasAuthorization(requestParams)) {
            // Rows with ralfId 0 were never created on the server, so there is no remote id to
            // delete; they are left out of the request and go locally.
            val indexToRemove = blacklists.indices.filter { blacklists[it].ralfId != 0L }
            // Example: ralfIds [0, 17, 0, 42] keep indices 1 and 3, so the request carries [17,
            // 42] while the two zero rows are deleted locally.
            val ralfIds = ArrayList<Long>(indexToRemove.size)
            ralfIds.addAll(indexToRemove.map { blacklists[it].ralfId })
            blacklists.filter { it.ralfId == 0L }.forEach { AppgradeDatabase.getInstance().deleteBlacklist(it) }
            // When every pending deletion lacks a remote id, no request is sent, so the chain
            // goes on to the get step here.
            if (!ralfIds.isEmpty()) {
                requestParams?.request?.deleteAllBlacklist(requestParams.userId, ralfIds, requestParams.source, DeleteBlacklistCallback(requestParams, this))
            } else {
                finishDelete()
            }
        }
    }

    private fun getBlacklists() {
        val requestParams = RequestsManager.getRequestParamsForUser("userblacklist", eventSlug)
        if (hasAuthorization(requestParams)) {
            // The lastUpdate held in the request params is sent along with the user id and source.
            requestParams?.request?.responseUserBlacklist(requestParams.userId, requestParams.lastUpdate, requestParams.source, BlacklistCallback(requestParams))
        }
    }

    private fun hasAuthorization(requestParams: RequestParams?): Boolean {
        // Here, authorization means only that request params exist.
        return requestParams != null
    }

    companion object {

        /**
         * The lookup and all local writes run on the calling thread.
         */
        fun saveActionAsync(entity: Entity, mode: String, link: String, active: Int) {

            val blacklist = Blacklist()
            blacklist.active = active
            blacklist.eventSlug = entity.eventSlug
            blacklist.type = "blacklist"
            blacklist.mode = mode
            blacklist.link = link
            // Each action starts out unsynced, so the next sync's queries can pick up its row.
            blacklist.synced = false
            blacklist.fromPerson = User.getParticipantId(entity.eventSlug)

            // A block of the same mode and link keeps its row, so a second call (removing it, say)
            // updates or deletes that row; only a new one is created.
            AppgradeDatabase.getInstance()
            // Only the first matching row is read, and its local id and remote id are taken.
            AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT _id, ralf_id FROM blacklist WHERE mode = ? AND link = ? AND from_person = ? AND event_slug = ?",
                    arrayOf(mode, link, blacklist.fromPerson.toString(), entity.eventSlug)).use { cursor ->
                if (cursor.moveToFirst()) {
                    blacklist.id = cursor.getLong(0)
                    blacklist.ralfId = cursor.getLong(1)
                }
            }
            // The id is still 0 only when no row matched.
            if (blacklist.id == 0L) {
                blacklist.id = AppgradeDatabase.getInstance().createBlacklist(blacklist, entity.eventSlug)
                RequestsManager.createBlacklist(blacklist)
            } else {
                // When deactivating, a row that was never sent (ralfId 0) is just deleted. A row
                // with a remote id is kept, updated with active 0, and queued for remote deletion.
                if (active == 1) {
                    AppgradeDatabase.getInstance().updateBlacklist(blacklist)
                    RequestsManager.updateBlacklist(blacklist)
                } else {
                    if (blacklist.ralfId == 0L) {
                        AppgradeDatabase.getInstance().deleteBlacklist(blacklist)
                    } else {
                        AppgradeDatabase.getInstance().updateBlacklist(blacklist)
                        RequestsManager.deleteBlacklist(blacklist)
                    }
                }
            }
        }

        /**
         * This is the only place eventSlug gets set.
         */
        fun init(eventSlug: String) : BlacklistManager {
            val manager = BlacklistManager()
            manager.eventSlug = eventSlug
            return manager
        }

    }

}
