/*
 * Banner click event, recorded as "bannerClick" with fields under "banner".
 */
package net.lanranor.analytics.events

class BannerClick : AnalyticsEvent<BannerClick>() {
    init {
        name = "bannerClick"
        content = "banner"
    }
}
