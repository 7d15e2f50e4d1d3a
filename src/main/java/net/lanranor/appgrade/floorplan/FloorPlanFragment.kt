/*
 * Shows the event floor plan by choosing a child fragment and placing it into the
 * fragment_container of its own parent layout. The factory newInstance stores the floor plan type
 * read from Floorplan, plus an optional list of places, in the arguments. onCreate reads the type
 * back into mode, and onViewCreated uses it to pick one of four children: the interactive plan, a
 * web view of the image URL, a web view of the empty-plan HTML, or a retry-connection screen. The
 * same mode is reported as the page view type.
 */
package net.lanranor.appgrade.floorplan

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import net.lanranor.R
import net.lanranor.analytics.events.PageView
import net.lanranor.appgrade.TryConnectionFragment
import net.lanranor.appgrade.floorplan.interactive.FloorPlanInteractiveFragment
import net.lanranor.appgrade.webview.WebViewFragment
import net.lanranor.framework.app.ContentFragment
import net.lanranor.model.Floorplan
import net.lanranor.model.Place
import net.lanranor.util.Reachability
import net.lanranor.util.ResourceManager

class FloorPlanFragment : ContentFragment() {

    /**
     * Holds the floor plan type. Any value other than "floorplan_interactive" is handled as image
     * mode, and image mode is also the fallback when the arguments or the key are missing.
     */
    private var mode = "floorplan_image"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mode = arguments?.getString(FLOOR_PLAN_MODE_KEY) ?: "floorplan_image"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_parent, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The places list is read only in interactive mode; in image mode it is ignored.
        val fragment = if (mode == "floorplan_interactive") {
            val places: ArrayList<Place>? = arguments?.getParcelableArrayList(FLOOR_PLAN_PLACES_KEY)
            getInteractiveFloorPlanFragment(places)
        } else {
            getImageFloorPlanFragment()
        }
        // replace removes whatever child is already in the container, so recreating the view
        // installs one fresh child instead of stacking another on top.
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.fragment_container, fragment)
        transaction.commit()
    }

    /**
     * The page view type follows mode, so interactive and image views are reported separately.
     */
    override fun getPageView(): PageView? = PageView()
                .setEntity("floorplan")
                .setType(mode)

    private fun getInteractiveFloorPlanFragment(places: ArrayList<Place>?): Fragment {
        // When Floorplan reports no stands, the empty-plan HTML is shown in a web view under the
        // interactive title.
        return if (Floorplan.hasStands()) {
            FloorPlanInteractiveFragment.newInstance(places)
        } else {
            val title = ResourceManager.getTitle("floorplan_interactive")
            WebViewFragment.newInstance(
                    ResourceManager.getString(R.string.floorplan_empty_html),
                title, false, false, "url", "Floorplan")
        }
    }

    private fun getImageFloorPlanFragment(): Fragment {
        val title = ResourceManager.getTitle("floorplan_image")
        val stringFloorplanEmpty = ResourceManager.getString(R.string.floorplan_empty_html)
        val url = Floorplan.retrieveFloorplanImageUrl()
        // TextUtils.isEmpty treats null as empty. Only an empty URL leads to a connectivity check:
        // offline gives the retry screen, and online shows the empty-plan HTML. A non-empty URL is
        // loaded directly.
        return if (TextUtils.isEmpty(url)) {
            if (!Reachability.isConnected()) {
                TryConnectionFragment.newInstance(title, "floorplan", "floorplan_image")
            } else {
                WebViewFragment.newInstance(stringFloorplanEmpty, title, false, false, "url", "Floorplan")
            }
        } else {
            WebViewFragment.newInstance(url, title, true, false, "url", "Floorplan")
        }
    }

    companion object {
        private val FLOOR_PLAN_MODE_KEY = "net.lanranor.appgrade.floorplan.floorplanfragment.floor_plan_mode"
        private val FLOOR_PLAN_PLACES_KEY = "net.lanranor.appgrade.floorplan.floorplanfragment.floor_plan_places"

        fun newInstance(places: ArrayList<Place>?): FloorPlanFragment {
            var storedPlaces = places
            val fragment = FloorPlanFragment()
            // An empty list is stored as null, so the interactive fragment gets null both when no
            // list was passed and when the list was empty.
            if (storedPlaces != null && storedPlaces.isEmpty()) {
                storedPlaces = null
            }
            // The mode is fixed when the fragment is created, not when it is shown.
            val mode = Floorplan.retrieveFloorplanType()
            val arguments = Bundle()
            arguments.putString(FLOOR_PLAN_MODE_KEY, mode)
            arguments.putParcelableArrayList(FLOOR_PLAN_PLACES_KEY, storedPlaces)
            fragment.arguments = arguments
            return fragment
        }
    }
}
