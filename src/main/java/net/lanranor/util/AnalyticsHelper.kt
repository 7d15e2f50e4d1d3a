/*
 * Records an event on the tracker for a slug; the default slug is read anew on each call.
 */
package net.lanranor.util

import net.lanranor.AppgradeApplication
import net.lanranor.analytics.events.AnalyticsEvent

@JvmOverloads
fun <T : AnalyticsEvent<T>> recordAnalyticsEvent(event: AnalyticsEvent<T>, slug: String = AppgradeApplication.getCurrentEventSlug()) {
    AppgradeApplication.getAnalyticsTracker(slug).recordEvent(event)
}
