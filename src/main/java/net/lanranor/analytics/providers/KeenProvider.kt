/*
 * Sends analytics events to Keen, tagging each one with user agent and IP placeholders as global
 * properties and asking Keen to enrich it through three add-ons. Construction builds an Android
 * Keen client, sets those global properties and a default project from the given ID and keys, and
 * record then queues each event asynchronously with the add-on list attached.
 */
package net.lanranor.analytics.providers

import android.content.Context
import io.keen.client.android.AndroidKeenClientBuilder
import io.keen.client.java.KeenClient
import io.keen.client.java.KeenProject
import net.lanranor.analytics.AnalyticsProvider

class KeenProvider(context: Context, projectId: String, writeKey: String, readKey: String) : AnalyticsProvider {

    /**
     * The dollar signs are escaped so these values stay literal strings instead of becoming Kotlin
     * string templates.
     */
    private val defaultProps: Map<String, String> = mapOf(
            "user_agent" to "\${keen.user_agent}",
            "ip_address" to "\${keen.ip}"
    )

    private val ipToGeoAddon = mapOf(
            "name" to "keen:ip_to_geo",
            "input" to mapOf("ip" to "ip_address"),
            "output" to "ip_info"
    )

    private val timestampAddon = mapOf(
            "name" to "keen:date_time_parser",
            "input" to mapOf("date_time" to "keen.timestamp"),
            "output" to "keen.timestamp_info"
    )

    private val userAgentAddon = mapOf(
            "name" to "keen:ua_parser",
            "input" to mapOf("ua_string" to "user_agent"),
            "output" to "user_agent_info"
    )

    /**
     * The add-on inputs read property names set up above, so the parsers for IP ("ip_address") and
     * user agent ("user_agent") depend on the keys in defaultProps staying the same.
     */
    private val addons = arrayListOf(
                        timestampAddon,
                        userAgentAddon,
                        ipToGeoAddon)

    private val keenProps = mapOf("addons" to addons)

    private val client: KeenClient = AndroidKeenClientBuilder(context).build()

    init {
        client.setGlobalProperties(defaultProps)
        client.defaultProject = KeenProject(projectId, writeKey, readKey)
    }

    override fun record(eventName: String, data: Map<String, Any>) {
        client.addEventAsync(eventName, data, keenProps)
    }

}
