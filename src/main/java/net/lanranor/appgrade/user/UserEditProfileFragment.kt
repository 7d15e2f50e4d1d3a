/*
 * Reuses the registration form to edit the user's profile. When the form moves on, it opens the
 * category editor if the event has login option categories and otherwise keeps the base behaviour.
 * Its page view is tracked as user/edit_profile.
 */
package net.lanranor.appgrade.user

import android.os.Bundle

import net.lanranor.AppgradeApplication
import net.lanranor.analytics.events.PageView
import net.lanranor.appgrade.login.FormRegisterFragment
import net.lanranor.database.AppgradeDatabase
import net.lanranor.util.recordAnalyticsEvent

class UserEditProfileFragment : FormRegisterFragment() {
    override fun openNextScreen() {
        // The database decides whether this event configures categories to pick at login.
        if (AppgradeDatabase.getInstance().hasLoginOptionCategories(mEventSlug)) {
            // The same mEventSlug is carried into the category editor.
            baseActivity.switchContent(UserEditCategoriesFragment.newInstance(mEventSlug))
        } else {
            super.openNextScreen()
        }
    }

    override fun registerPageView() {
        getPageView().let { if (canTrack(it)) recordAnalyticsEvent(it, AppgradeApplication.getEventSlugWithUnifiedLogin()) }
    }

    override fun getPageView(): PageView {
        return PageView()
                .setEntity("user")
                .setType("edit_profile")
    }

    companion object {
        /**
         * The declared return type is the base FormRegisterFragment, so callers only see that
         * type.
         */
        fun newInstance(eventSlug: String): FormRegisterFragment {
            val fragment = UserEditProfileFragment()
            val args = Bundle()
            args.putString("event_slug", eventSlug)
            fragment.setArguments(args)
            return fragment
        }
    }
}
