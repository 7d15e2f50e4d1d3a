/*
 * Search click event, recorded as "searchClick" with fields under "search".
 */
package net.lanranor.analytics.events

class SearchClick : AnalyticsEvent<SearchClick>() {
    init {
        name = "searchClick"
        content = "search"
    }
}
