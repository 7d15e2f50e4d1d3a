/*
 * Reuses the interest-editing form as the user's category editor and changes only how its page
 * view is tracked.
 */
package net.lanranor.appgrade.user

import android.os.Bundle
import android.text.TextUtils

import net.lanranor.AppgradeApplication
import net.lanranor.analytics.events.PageView
import net.lanranor.appgrade.login.FormEditInterestFragment
import net.lanranor.util.recordAnalyticsEvent

class UserEditCategoriesFragment : FormEditInterestFragment() {
    override fun registerPageView() {
        // The event is recorded only if canTrack accepts the page view, and it is attributed to
        // the unified-login event slug rather than this fragment's argument.
        getPageView().let { if (canTrack(it)) recordAnalyticsEvent(it, AppgradeApplication.getEventSlugWithUnifiedLogin()) }
    }

    override fun getPageView(): PageView {
        return PageView()
                .setEntity("user")
                .setType("categories")
    }

    companion object {
        fun newInstance(eventSlug: String): UserEditCategoriesFragment {
            val fragment = UserEditCategoriesFragment()
            // For an empty slug no Bundle is attached, so arguments stays null.
            if (!TextUtils.isEmpty(eventSlug)) {
                val args = Bundle()
                args.putString("eventSlug", eventSlug)
                fragment.arguments = args
            }
            return fragment
        }
    }
}
