/*
 * Drives paging and bookmark-count requests for a notification list. While scrolling, it asks the
 * fragment to load more items once the last row is reached. When scrolling stops, it requests a
 * bookmark count for each visible adapter item. Header rows are subtracted from list positions to
 * get adapter indices.
 */
package net.lanranor.appgrade.notification

import android.widget.AbsListView

import net.lanranor.contentmanager.RequestsManager
import net.lanranor.util.ResourceManager

class NotificationScrollListener(
        private val fragment: NotificationFragment,
        private val headerCount: Int,
        private val adapter: NotificationAdapter)
    : AbsListView.OnScrollListener {

    private val flagEntryInteractionEnable = ResourceManager.getFlag("entry_interaction_enable")
    private val eventLoginDisable = ResourceManager.getFlag("event_login_disable")

    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) =
            fragment.run {
                // Example: a first visible row of 20 with 5 rows visible and 25 in total means the
                // last row is on screen. A load then starts unless one is already running or no
                // more items exist.
                if (!mIsLoading && mHasMoreItems && firstVisibleItem + visibleItemCount == totalItemCount) {
                    loadMoreItems()
                }
            }

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        if (!eventLoginDisable && flagEntryInteractionEnable && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            var position = view.firstVisiblePosition - headerCount
            val lastPosition = view.lastVisiblePosition - headerCount
            // Bails out when a header is still visible (negative index); the last visible row is
            // requested too.
            if (position >= 0 && lastPosition <= adapter.count) while (position <= minOf(lastPosition, adapter.count - 1)) {
                if (adapter.getItem(position) != null) {
                    RequestsManager.getBookmarkCount(adapter.getItem(position), position)
                }
                position++
            }
        }
    }
}
