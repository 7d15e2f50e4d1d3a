/*
 * Keeps one analytics session in local private storage and ends it after ten minutes of
 * inactivity. Each getCurrentSession call restores the stored session, and if it is missing or
 * expired it starts and saves a new one with a random ID. Otherwise it stamps the current time on
 * the session and saves it back.
 */
package net.lanranor.analytics.session

import java.util.UUID
import net.lanranor.util.LocalPrivateStore

class AnalyticsSessionManager {

    private val store: LocalPrivateStore<AnalyticsSession> = LocalPrivateStore("analyticsSessionStore", AnalyticsSession::class.java)

    /**
     * Synchronized so that two callers cannot both find no session and each start a separate one.
     */
    @Synchronized
    fun getCurrentSession(): AnalyticsSession {
        var session = store.restore()
        if (session != null) {
            if (session.isInactiveFor10min) {
                store.clear()
                session = startSession()
            } else {
                updateSession(session)
            }
        } else {
            session = startSession()
        }
        return session
    }

    private fun startSession(): AnalyticsSession {
        val uuid = UUID.randomUUID().toString()
        val lastEvent = System.currentTimeMillis()
        val session = AnalyticsSession(uuid, lastEvent)
        store.save(session)
        return session
    }

    private fun updateSession(session: AnalyticsSession) {
        session.lastEvent = System.currentTimeMillis()
        store.save(session)
    }

}
