/*
 * Session access and event recording; AppAnalyticsTracker delegates to it.
 */
package net.lanranor.analytics

import net.lanranor.analytics.session.UserSession

interface Tracker {

    fun userSession(): UserSession

    fun clearSessions()

    fun record(name: String, data: Map<String, Any>)
}
