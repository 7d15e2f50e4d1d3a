/*
 * Banner print event, recorded as "bannerPrint" with fields under "banner".
 */
package net.lanranor.analytics.events

class BannerPrint : AnalyticsEvent<BannerPrint>() {
    init {
        name = "bannerPrint"
        content = "banner"
    }
}
