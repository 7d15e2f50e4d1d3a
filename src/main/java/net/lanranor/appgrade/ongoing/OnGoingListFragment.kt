/*
 * Loads sessions from the local database, a page at a time, into a sticky-headers list. update
 * clears the list and loads the first page, and the scroll listener is given this fragment and the
 * adapter. Of the filter setters, only setSearch reloads; the others take effect at the next
 * update. The list reloads on every resume, and while resumed, RSVP count broadcasts update the
 * adapter's matching row.
 */
package net.lanranor.appgrade.ongoing

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import net.lanranor.R
import net.lanranor.analytics.events.PageView
import net.lanranor.contentmanager.callback.head.BookmarkCountCallback
import net.lanranor.database.AppgradeDatabase
import net.lanranor.framework.app.ContentFragment
import net.lanranor.model.OnGoing
import net.lanranor.navigationmanager.NavigationManager
import se.emilsjolander.stickylistheaders.StickyListHeadersListView

/**
 * Sessions of a type by day, a page at a time: mode 3 upcoming, 2 past, 1 the user's favourites;
 * narrowed by search, favourites, recommendation, categories and a day (setOptions, ms; 0 all).
 */
class OnGoingListFragment : ContentFragment() {
    /**
     * mIsLoading is true while loadMoreItems runs; mHasMoreItems becomes false after a short page.
     */
    var mIsLoading = false
    var mHasMoreItems = true
    private var type: String? = null
    private var mode = 3
    private var search = ""
    private var favorite = false
    private var recommendation = false
    private var categoryIds = ""
    private var day = 0L
    private val onGoings = ArrayList<OnGoing>()
    private var adapter: OnGoingAdapter? = null
    private var listView: StickyListHeadersListView? = null
    private var emptyView: View? = null

    private val countReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Missing extras fall back to -1, "", 0 and 0, and the adapter decides whether any row
            // matches.
            val updated = adapter?.updateCount(intent.getIntExtra("position", -1), intent.getStringExtra("event_slug") ?: "",
                    intent.getLongExtra("entity_id", 0), intent.getIntExtra("rsvp_count", 0)) ?: false
            // The list is redrawn only when the adapter reports a change.
            if (updated) adapter?.notifyDataSetChanged()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        type = arguments?.getString("type")
        // Defaults to 3 when there are no arguments or no "mode" key.
        mode = arguments?.getInt("mode", 3) ?: 3
        // Mode 1 forces favourites on, and setFavorite keeps it on as well.
        favorite = favorite || mode == 1
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_sticky_list, container, false)
        listView = view.findViewById(R.id.listView)
        emptyView = view.findViewById(R.id.empty_layout)
        adapter = OnGoingAdapter(requireContext(), onGoings)
        listView!!.adapter = adapter
        listView!!.setOnScrollListener(OnGoingScrollListener(this, 0, adapter!!))
        listView!!.setOnItemClickListener { _, _, position, _ ->
            val onGoing = onGoings[position]
            NavigationManager.open(baseActivity, OnGoing.ENTITY, onGoing.id, onGoing.eventSlug)
        }
        return view
    }

    fun setSearch(search: String) { this.search = search; update() }
    fun setFavorite(favorite: Boolean) { this.favorite = favorite || mode == 1 }
    fun setRecommendation(recommendation: Boolean) { this.recommendation = recommendation }
    fun setCategoryIds(categoryIds: String) { this.categoryIds = categoryIds }
    fun setOptions(day: Long) { this.day = day }

    /** Loads the list again from its first page. */
    public override fun update() {
        // Before the view exists nothing loads. onResume runs after onCreateView, so the first
        // load happens there.
        if (listView == null) return
        onGoings.clear()
        mHasMoreItems = true
        loadMoreItems()
    }

    fun loadMoreItems() {
        mIsLoading = true
        // The offset is the number of rows already loaded; for example, after 40 rows the next
        // page starts at 40.
        val page = AppgradeDatabase.getInstance().retrieveOnGoings(type, mode, favorite, recommendation, search, categoryIds, day,
                PAGE_SIZE, onGoings.size)
        // use closes the cursor once it has been read.
        page.use { while (it.moveToNext()) onGoings.add(OnGoing.fromCursor(it)) }
        // Example: 20 rows mean more may follow; 13 rows mean the end. A total that is an exact
        // multiple of 20 takes one more, empty query to find the end.
        mHasMoreItems = page.count == PAGE_SIZE
        adapter?.updateData(onGoings)
        listView?.visibility = if (onGoings.isEmpty()) View.GONE else View.VISIBLE
        emptyView?.visibility = if (onGoings.isEmpty()) View.VISIBLE else View.GONE
        mIsLoading = false
    }

    override fun onResume() {
        super.onResume()
        // Registered in onResume and removed in onPause, so counts are received only while the
        // list is resumed.
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(countReceiver, IntentFilter(BookmarkCountCallback.BROADCAST_BOOKMARK_COUNT))
        update()
    }

    override fun onPause() {
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(countReceiver)
        super.onPause()
    }

    override fun getPageView(): PageView? = PageView().setEntity(OnGoing.ENTITY).setType(type ?: "").setFavorite(favorite)

    companion object {
        private const val PAGE_SIZE = 20

        @JvmStatic
        fun newInstance(type: String?, mode: Int): OnGoingListFragment = OnGoingListFragment().apply {
            arguments = Bundle().apply { putString("type", type); putInt("mode", mode) }
        }
    }
}
