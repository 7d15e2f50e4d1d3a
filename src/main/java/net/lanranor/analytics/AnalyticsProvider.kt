/*
 * Receives an event name and its data map; AnalyticsTracker calls each provider in its list with
 * the same map.
 */
package net.lanranor.analytics

interface AnalyticsProvider {

    fun record(name: String, data: Map<String, Any>)
}
