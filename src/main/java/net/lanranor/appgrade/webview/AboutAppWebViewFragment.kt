/*
 * Shows the app's about page by inflating a container layout and placing a WebViewFragment in it
 * as a child. That child is built from string resources. The screen reports its own page view with
 * entity and type both set to "about_app".
 */
package net.lanranor.appgrade.webview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import net.lanranor.R
import net.lanranor.analytics.events.PageView
import net.lanranor.framework.app.ContentFragment
import net.lanranor.util.ResourceManager

class AboutAppWebViewFragment : ContentFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_parent, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The HTML shown is a string resource, and the last two arguments label the screen as
        // "about_app" and "Info About lanraNor".
        val fragment = WebViewFragment.newInstance(
                ResourceManager.getString(R.string.html_lanranor),
                ResourceManager.getString(R.string.about_app_title),
                false,
                false,
                "about_app",
                "Info About lanraNor"
        )
        // replace removes any fragment already in the container, so running this again leaves a
        // single child rather than stacking them.
        childFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit()
    }

    /**
     * This page view belongs to the host fragment and is separate from the labels passed to the
     * child above.
     */
    override fun getPageView(): PageView {
        return PageView()
                .setEntity("about_app")
                .setType("about_app")
    }

    companion object {
        /**
         * The fragment takes no arguments because all of its content comes from resources.
         */
        fun newInstance() = AboutAppWebViewFragment()
    }
}
