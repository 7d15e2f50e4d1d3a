/*
 * Holds a session ID and its last event time in milliseconds, and counts as inactive once more
 * than ten minutes have passed.
 */
package net.lanranor.analytics.session

import java.util.concurrent.TimeUnit

class AnalyticsSession(val uuid: String, var lastEvent: Long) {

    val isInactiveFor10min: Boolean
        get() = isInactiveFor(TimeUnit.MINUTES.toMillis(10))

    private fun isInactiveFor(millis: Long): Boolean {
        return System.currentTimeMillis() - lastEvent > millis
    }
}
