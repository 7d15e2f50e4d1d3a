/*
 * Opens a web address in a Custom Tab tinted with the app's main color and showing the page title.
 */
package net.lanranor.util

import android.content.Intent
import android.net.Uri
import android.webkit.URLUtil
import androidx.browser.customtabs.CustomTabsIntent
import net.lanranor.AppgradeApplication

class Chrome {
    companion object {
        fun open(url: String) {
            val builder = CustomTabsIntent.Builder()
            builder.setToolbarColor(AppgradeApplication.mainColor)
            builder.setShowTitle(true)

            val customTabsIntent = builder.build()
            // Needed because the tab is launched from the application context rather than from an
            // activity.
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            customTabsIntent.launchUrl(AppgradeApplication.getContext(), Uri.parse(URLUtil.guessUrl(url)))
        }
    }
}
