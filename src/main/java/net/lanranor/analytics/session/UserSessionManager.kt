/*
 * Keeps one user session per slug in local private storage, with no expiry. getCurrentSession
 * restores the stored session, or creates and saves one with a random ID. clear removes it, so the
 * next call starts a new session.
 */
package net.lanranor.analytics.session

import java.util.UUID
import net.lanranor.util.LocalPrivateStore

class UserSessionManager(val slug: String) {

    private val store: LocalPrivateStore<UserSession> = LocalPrivateStore("userSessionStore" + slug, UserSession::class.java)

    @Synchronized
    fun getCurrentSession(): UserSession {
        var session = store.restore()
        if (session == null) {
            session = startSession()
        }
        return session
    }

    fun clear() {
        store.clear()
    }

    private fun startSession(): UserSession {
        val uuid = UUID.randomUUID().toString()
        val session = UserSession(uuid)
        store.save(session)
        return session
    }

}
