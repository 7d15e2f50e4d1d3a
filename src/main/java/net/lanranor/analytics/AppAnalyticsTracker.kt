/*
 * Turns typed AnalyticsEvent objects into the Tracker's name-plus-map call and passes session
 * calls straight through.
 */
package net.lanranor.analytics

import net.lanranor.analytics.events.AnalyticsEvent
import net.lanranor.analytics.session.UserSession

class AppAnalyticsTracker(private val tracker: Tracker) {

    fun userSession(): UserSession = tracker.userSession()

    fun clearSessions() = tracker.clearSessions()

    fun <T : AnalyticsEvent<T>> recordEvent(event: AnalyticsEvent<T>) {
        // The cleaned fields are nested under the event's content key, so a BannerClick is
        // recorded as "bannerClick" with {"banner": {...}}.
        tracker.record(event.name, mapOf(Pair(event.content, normalize(event))))
    }

    /**
     * Works on a copy and trims single quotes only from top-level String values, so "'home'"
     * becomes "home" while nested maps such as EntityMap are left as they are.
     */
    private fun <T : AnalyticsEvent<T>> normalize(event: AnalyticsEvent<T>): Map<String, Any> {
        val map = event.map()
        val clone = map.toMutableMap()
        map.entries.forEach {
            if (it.value is String) {
                clone[it.key] = (it.value as String).trim('\'')
            }
        }
        return clone
    }
}
