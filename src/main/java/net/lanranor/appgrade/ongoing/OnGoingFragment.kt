/*
 * Builds a tabbed screen of ongoing items for one type, taken from the "type" argument that
 * newInstance stores. When attached, it reads a configured tab order and asks the database whether
 * upcoming, past and recommended items exist. It then adds a tab only for each category that has
 * content, and falls back to a single upcoming tab when none do. Later search, filter and date
 * changes from the parent class are forwarded only to child lists whose category has content, that
 * exist, and that are currently visible.
 */
package net.lanranor.appgrade.ongoing

import android.app.Activity
import android.os.Bundle
import net.lanranor.R
import net.lanranor.database.AppgradeDatabase
import net.lanranor.framework.app.EntityListFragment
import net.lanranor.framework.app.analytics.Analytics
import net.lanranor.framework.model.Tab
import net.lanranor.util.ResourceManager

class OnGoingFragment : EntityListFragment() {

    /**
     * The upcoming child is always created in onAttach, while the past and recommendation children
     * stay null unless their tab is added.
     */
    private var mUpcomingOnGoingFragment: OnGoingListFragment? = null
    private var mPastOnGoingFragment: OnGoingListFragment? = null
    private var mRecommendationListFragment: OnGoingListFragment? = null

    /**
     * Set once in onAttach from database queries; every apply method checks these flags together
     * with null and visibility before touching a child list.
     */
    private var mHasNextEvents: Boolean = false
    private var mHasPastEvents: Boolean = false
    private var mHasRecommendation: Boolean = false


    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        mEntityName = "ongoing"
        // Null unless the fragment was made by newInstance; Kotlin string concatenation then looks
        // up the config key "null_tab_order".
        mEntityType = arguments?.getString("type")

        var tabOrder: List<String> =
            ResourceManager.getConfigList(mEntityType + "_tab_order")
        val tabList = ArrayList<Tab>()

        // Only whether the counts are above zero is kept, not the counts themselves.
        mHasNextEvents = AppgradeDatabase.getInstance().retrieveNextOnGoingsByType(mEntityType) > 0
        mHasPastEvents = AppgradeDatabase.getInstance().retrievePastOnGoingsByType(mEntityType) > 0
        mHasRecommendation =
            AppgradeDatabase.getInstance().hasAnyRecommendation(mEntityName, mEntityType)

        // 3 selects upcoming items, 2 selects past items
        mUpcomingOnGoingFragment = OnGoingListFragment.newInstance(mEntityType, 3)

        // Used when the type has no configured order, so all three categories are still
        // considered.
        if (tabOrder.isEmpty()) {
            tabOrder = ResourceManager.getConfigTabOrderList("upcoming,past,recommendation")
        }

        // Tabs follow the configured order, not a fixed one; for example, the order
        // "past,upcoming" with no past items yields only the upcoming tab.
        for (row in 0 until tabOrder.size) {

            val value = tabOrder[row]

            when (value) {
                "recommendation" -> if (mHasRecommendation) {
                    mRecommendationListFragment =
                        OnGoingListFragment.newInstance(mEntityType, 3)
                    // Marks this child as the recommendation list; applyFilter sets the same flag
                    // again so that user filters never clear it.
                    mRecommendationListFragment!!.setRecommendation(true)
                    tabList.add(
                        Tab(
                            ResourceManager.getString(R.string.tab_recommendation),
                            mRecommendationListFragment,
                            "$mScreenName List Recommendation"
                        )
                    )
                }
                "upcoming" -> if (mHasNextEvents) {
                    tabList.add(
                        Tab(
                            ResourceManager.getString(R.string.tab_current_ongoing),
                            mUpcomingOnGoingFragment,
                            "Current $mScreenName List"
                        )
                    )
                }
                "past" -> if (mHasPastEvents) {
                    mPastOnGoingFragment =
                        OnGoingListFragment.newInstance(mEntityType, 2)
                    tabList.add(
                        Tab(
                            ResourceManager.getString(R.string.tab_past_ongoing),
                            mPastOnGoingFragment,
                            "Past $mScreenName List"
                        )
                    )
                }
            }
        }

        // If all three flags are false, one upcoming tab is still added so the screen always has
        // at least one tab, even though that list has no items.
        if (tabList.size == 0) {

            tabList.add(
                Tab(
                    ResourceManager.getString(R.string.tab_current_ongoing),
                    mUpcomingOnGoingFragment,
                    "Tab - OnGoing Empty (no content yet)"
                )
            )
        }

        setTabs(tabList)
    }

    /**
     * Hidden children keep their old search text, and no update() is called here, unlike the
     * filter and date paths.
     */
    override fun applySearch() {
        Analytics.sendFilterEvent(mScreenName, mSearch, mEntityName, mEntityType)

        if (mHasNextEvents && mUpcomingOnGoingFragment != null && mUpcomingOnGoingFragment!!.isVisible) {
            mUpcomingOnGoingFragment!!.setSearch(mSearch)
        }
        if (mHasPastEvents && mPastOnGoingFragment != null && mPastOnGoingFragment!!.isVisible) {
            mPastOnGoingFragment!!.setSearch(mSearch)
        }
        if (mHasRecommendation && mRecommendationListFragment != null && mRecommendationListFragment!!.isVisible) {
            mRecommendationListFragment!!.setSearch(mSearch)
        }
    }

    override fun applyFilter() {
        // Two analytics events are sent, one for the category ids and one for the favorite flag as
        // text.
        Analytics.sendFilterEvent(mScreenName, mFilterCategoryIds, mEntityName, mEntityType)
        Analytics.sendFilterEvent(
            mScreenName,
            mFilterFavorite.toString(),
            mEntityName,
            mEntityType
        )

        if (mHasNextEvents && mUpcomingOnGoingFragment != null && mUpcomingOnGoingFragment!!.isVisible) {
            mUpcomingOnGoingFragment!!.setFavorite(mFilterFavorite)
            mUpcomingOnGoingFragment!!.setRecommendation(mFilterRecommendation)
            mUpcomingOnGoingFragment!!.setCategoryIds(mFilterCategoryIds)
            mUpcomingOnGoingFragment!!.update()
        }
        if (mHasPastEvents && mPastOnGoingFragment != null && mPastOnGoingFragment!!.isVisible) {
            mPastOnGoingFragment!!.setFavorite(mFilterFavorite)
            mPastOnGoingFragment!!.setRecommendation(mFilterRecommendation)
            mPastOnGoingFragment!!.setCategoryIds(mFilterCategoryIds)
            mPastOnGoingFragment!!.update()
        }
        if (mHasRecommendation && mRecommendationListFragment != null && mRecommendationListFragment!!.isVisible) {
            mRecommendationListFragment!!.setFavorite(mFilterFavorite)
            // Forced to true instead of mFilterRecommendation, so this tab stays limited to
            // recommendations whatever the user picks.
            mRecommendationListFragment!!.setRecommendation(true)
            mRecommendationListFragment!!.setCategoryIds(mFilterCategoryIds)
            mRecommendationListFragment!!.update()
        }
    }

    override fun applyDates(dates: Long) {
        Analytics.sendFilterEvent(mScreenName, dates.toString(), mEntityName, mEntityType)

        if (mHasNextEvents && mUpcomingOnGoingFragment != null && mUpcomingOnGoingFragment!!.isVisible) {
            // The dates value is passed unchanged as the child's options before it reloads.
            mUpcomingOnGoingFragment!!.setOptions(dates)
            mUpcomingOnGoingFragment!!.update()
        }
        if (mHasPastEvents && mPastOnGoingFragment != null && mPastOnGoingFragment!!.isVisible) {
            mPastOnGoingFragment!!.setOptions(dates)
            mPastOnGoingFragment!!.update()
        }
        if (mHasRecommendation && mRecommendationListFragment != null && mRecommendationListFragment!!.isVisible) {
            mRecommendationListFragment!!.setOptions(dates)
            mRecommendationListFragment!!.update()
        }
    }

    companion object {

        /**
         * This is the way shown to set the "type" argument that onAttach reads, so create the
         * fragment through here.
         */
        fun newInstance(onGoingType: String): OnGoingFragment {
            val fragment = OnGoingFragment()
            val args = Bundle()
            args.putString("type", onGoingType)
            fragment.arguments = args
            return fragment
        }
    }


}
