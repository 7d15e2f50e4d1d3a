/*
 * Page view event, recorded as "appPageView" with fields under "page".
 */
package net.lanranor.analytics.events

class PageView : AnalyticsEvent<PageView>() {
    init {
        name = "appPageView"
        content = "page"
    }
}
