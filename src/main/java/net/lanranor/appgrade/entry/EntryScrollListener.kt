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
                val first = view.firstVisiblePosition - headerCount
                val last = view.lastVisiblePosition - headerCount
                // Positions are shifted by headerCount into adapter indices. Only the range first
                // to last-1 is requested. For example, with 2 headers and visible rows 5..9,
                // indices 3..6 are fetched.
                if (first >= 0 && last <= adapter.count) {
                    for (x in first until last) {
                        if (adapter.getItem(x) != null) {
                            //get data only for the visible items
                            RequestsManager.getBookmarkCount(adapter.getItem(x), x)
                        }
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
