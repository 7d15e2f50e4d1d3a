/*
 * Implements Tracker by adding session, event and user identifiers to each event's data and
 * passing the result to every provider in its list. Analytics and user sessions come from two
 * managers created per tracker, the user one built with eventSlug, and clearSessions resets only
 * the user one.
 */
package net.lanranor.analytics

import net.lanranor.R
import net.lanranor.analytics.session.AnalyticsSessionManager
import net.lanranor.analytics.session.UserSession
import net.lanranor.analytics.session.UserSessionManager
import net.lanranor.util.ResourceManager
import net.lanranor.util.runOnBackground

class AnalyticsTracker(
        private val providers: List<AnalyticsProvider>,
        private val eventSlug: String
) : Tracker {

    private val analyticsSessionManager = AnalyticsSessionManager()
    private val userSessionManager = UserSessionManager(eventSlug)

    override fun record(name: String, data: Map<String, Any>) {
        // The session lookups, map building and provider calls all run inside the runOnBackground
        // block, so every provider gets the same enriched map.
        runOnBackground {
            val fulfilledMap = getFulfilledMap(data)
            providers.forEach {
                it.record(name, fulfilledMap)
            }
        }
    }

    override fun userSession(): UserSession = userSessionManager.getCurrentSession()

    override fun clearSessions() {
        userSessionManager.clear()
    }

    /**
     * Caller keys go in first, so "session", "event" and "user" replace any caller entries of
     * those names, and LinkedHashMap keeps this order; {"banner": {...}} becomes {"banner",
     * "session": {"id"}, "event": {"id"}, "user": {"uuid"}}.
     */
    private fun getFulfilledMap(data: Map<String, Any>): Map<String, Any> {
        val analyticsSession = analyticsSessionManager.getCurrentSession()
        val userSession = userSessionManager.getCurrentSession()
        return LinkedHashMap<String, Any>().apply {
            putAll(data)
            putAll(mapOf(
                    "session" to mapOf(
                            "id" to analyticsSession.uuid
                    )
            ))
            putAll(mapOf(
                    "event" to mapOf(
                            "id" to ResourceManager.getString(R.string.event_id, eventSlug)
                    )
            ))
            putAll(mapOf(
                    "user" to mapOf(
                            "uuid" to userSession.uuid
                    )
            ))
        }
    }
}
