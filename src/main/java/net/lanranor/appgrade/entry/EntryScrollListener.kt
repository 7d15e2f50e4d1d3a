package net.lanranor.appgrade.entry

import android.widget.AbsListView
import net.lanranor.contentmanager.RequestsManager
import net.lanranor.util.ResourceManager

class EntryScrollListener(private val fragment: EntryFragment, private val headerCount: Int, private val adapter: EntryAdapter) : AbsListView.OnScrollListener {
    private val flagEntryInteractionEnable: Boolean
    private val eventLoginDisable: Boolean
    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        if (!eventLoginDisable) {
            if (flagEntryInteractionEnable && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // Positions are shifted by headerCount into adapter indices, from the first post
                // shown to the last visible one. For example, with 2 headers and visible rows
                // 1..9, indices 0..7 are fetched.
                val first = maxOf(view.firstVisiblePosition - headerCount, 0)
                val last = minOf(view.lastVisiblePosition - headerCount, adapter.count - 1)
                for (x in first..last) {
                    if (adapter.getItem(x) != null) {
                        //get data only for the visible items
                        RequestsManager.getBookmarkCount(adapter.getItem(x), x)
                    }
                }
            }
        }
    }

    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        if (!fragment.mIsLoading && fragment.mHasMoreItems) {
            // Threshold reached
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                fragment.loadMoreItems()
            }
        }
    }

    /**
     * Both flags are read once at construction, so later flag changes are not picked up.
     */
    init {
        flagEntryInteractionEnable = ResourceManager.getFlag("entry_interaction_enable")
        eventLoginDisable = ResourceManager.getFlag("event_login_disable")
    }
}
