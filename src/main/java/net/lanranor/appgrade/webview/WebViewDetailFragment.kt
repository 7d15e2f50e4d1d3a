/*
 * Detail screen for a stored WebView entity. onCreate reads objectId and eventSlug from the
 * arguments that newInstance writes and loads the entity into mEntity. onViewCreated then reads it
 * through getEntity to build a child WebViewFragment. The child uses the entity's info, name and
 * mode and is labelled "Custom Item".
 */
package net.lanranor.appgrade.webview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import net.lanranor.AppgradeApplication
import net.lanranor.R
import net.lanranor.model.WebView
import net.lanranor.util.DetailFragment

class WebViewDetailFragment : DetailFragment() {
    /**
     * The cast throws if mEntity is null or holds another type, so onViewCreated fails when
     * loading found nothing.
     */
    override fun getEntity(): WebView = mEntity as WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val eventSlug = arguments?.getString("eventSlug")
        // getLong returns 0 for a missing key, so objectId is null only when the whole arguments
        // Bundle is null, and then mEntity stays null.
        val objectId = arguments?.getLong("objectId")
        mEntity = objectId?.let { WebView.retrieveData(it, eventSlug) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_parent, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The two branches differ only in the third argument: "html" passes false and every other
        // mode passes true.
        val fragment = if (getEntity().mode == "html") {
            WebViewFragment.newInstance(
                    getEntity().info,
                    getEntity().name,
                    false,
                    false,
                    getEntity().mode,
                    "Custom Item"
            )
        } else {
            WebViewFragment.newInstance(
                    getEntity().info,
                    getEntity().name,
                    true,
                    false,
                    getEntity().mode,
                    "Custom Item"
            )
        }
        // replace clears whatever child was in the container before adding the new one.
        childFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit()
    }

    companion object {
        /**
         * For Java callers this also generates a newInstance(objectId) overload that uses the
         * current event slug.
         */
        @JvmOverloads
        fun newInstance(objectId: Long, eventSlug: String = AppgradeApplication.getCurrentEventSlug()): WebViewDetailFragment {
            val fragment = WebViewDetailFragment()
            val args = Bundle()
            args.putLong("objectId", objectId)
            args.putString("eventSlug", eventSlug)
            fragment.setArguments(args)
            return fragment
        }
    }
}
