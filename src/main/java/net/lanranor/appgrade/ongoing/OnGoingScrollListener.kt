/*
 * Watches scrolling of the ongoing list to do two things. When the list comes to rest, it requests
 * a bookmark count for each visible item, unless a config flag turns this off. On every scroll, it
 * asks the owning fragment to load more items once the last row is on screen, the fragment is not
 * already loading, and it reports more items exist.
 */
package net.lanranor.appgrade.ongoing

import android.widget.AbsListView
import net.lanranor.contentmanager.RequestsManager
import net.lanranor.util.ResourceManager

class OnGoingScrollListener(
    private val fragment: OnGoingListFragment,
    private val headerCount: Int,
    private val adapter: OnGoingAdapter) : AbsListView.OnScrollListener {

    /**
     * Read once when the listener is built, so a later change to the flag has no effect on it.
     */
    private val eventLoginDisable: Boolean = ResourceManager.getFlag("event_login_disable")

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {

        // Request statistics for each visible item unless event login is disabled
        if (!eventLoginDisable) {

            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                var firstVisible = view.firstVisiblePosition
                var lastVisible = view.lastVisiblePosition

                // List positions include header rows, so subtracting headerCount gives adapter
                // indices; with one header and the top row visible, firstVisible becomes -1 and no
                // requests are sent.
                firstVisible -= headerCount
                lastVisible -= headerCount

                if (firstVisible >= 0 && lastVisible <= adapter.count) {
                    // Gets bookmark count for every visible item
                    for (i in firstVisible..minOf(lastVisible, adapter.count - 1)) {
                        val onGoing = adapter.getItem(i)
                        RequestsManager.getBookmarkCount(onGoing, i)
                    }
                }
            }

        }
    }

    override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {

        // Check if this is last item of list
        if (!fragment.mIsLoading && fragment.mHasMoreItems && firstVisibleItem + visibleItemCount == totalItemCount) {

            // Load more items
            fragment.loadMoreItems()
        }
    }
}
