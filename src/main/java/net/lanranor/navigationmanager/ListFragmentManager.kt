/*
 * Turns a list mode and link string into the fragment for a list or section screen, and always
 * returns a fragment: unmatched modes give UnknownEntityFragment. The link is handed to the list
 * fragments as their argument, and modes such as matchmaking, mail, calendar and login ignore it.
 * Mail, calendar, credential and participant lists depend on User.isLoggedIn and otherwise fall
 * back to whatever showLogin picks. Leads also need a positive team id.
 */
package net.lanranor.navigationmanager

import androidx.fragment.app.Fragment

import net.lanranor.appgrade.UnknownEntityFragment
import net.lanranor.appgrade.calendar.CalendarFragment
import net.lanranor.appgrade.company.CompanyFragment
import net.lanranor.appgrade.entry.EntryFragment
import net.lanranor.appgrade.favorite.FavoriteFragment
import net.lanranor.appgrade.feedback.FeedbackFragment
import net.lanranor.appgrade.floorplan.FloorPlanFragment
import net.lanranor.appgrade.lead.LeadBuyFeatureFragment
import net.lanranor.appgrade.lead.LeadFragment
import net.lanranor.appgrade.login.FormAuthFragment
import net.lanranor.appgrade.login.LoginOptionFragment
import net.lanranor.appgrade.login.ProfileFragment
import net.lanranor.appgrade.mail.MailFragment
import net.lanranor.appgrade.ongoing.OnGoingFragment
import net.lanranor.appgrade.person.PersonFragment
import net.lanranor.appgrade.person.PersonMatchFragment
import net.lanranor.appgrade.product.ProductFragment
import net.lanranor.appgrade.question.SessionListFragment
import net.lanranor.appgrade.subevent.SubeventFragment
import net.lanranor.appgrade.webview.AboutAppWebViewFragment
import net.lanranor.appgrade.webview.WebviewListFragment
import net.lanranor.model.User
import net.lanranor.util.CredentialFragment
import net.lanranor.util.ResourceManager

object ListFragmentManager {

    /**
     * Login and calendar mode strings are public, so code outside this object can refer to them;
     * the other constants stay private.
     */
    const val MODE_LOGIN = "login"
    private const val MODE_FAVORITE = "favorite"
    const val MODE_CALENDAR = "calendar"
    private const val MODE_ABOUT_APP = "about_app"
    private const val MODE_CREDENTIAL = "credential"
    private const val MODE_FEEDBACK = "feedback"

    fun open(mode: String, link: String): Fragment {

        return when (mode) {
            "subevent" -> SubeventFragment.newInstance(link)
            MODE_LOGIN -> showLogin()
            "company" -> CompanyFragment.newInstance(link)
            "ongoing" -> OnGoingFragment.newInstance(link)
            "person" -> showPerson(link)
            "entry" -> EntryFragment.newInstance(link)
            "product" -> ProductFragment.newInstance(link)
            "lead" -> showLeads(link)
            MODE_CALENDAR -> showCalendar()
            "matchmaking" -> PersonMatchFragment.newInstance()
            "mail" -> showMail()
            "webview" -> WebviewListFragment.newInstance(link)
            MODE_FAVORITE -> FavoriteFragment()
            "question" -> SessionListFragment()
            "floorplan" -> FloorPlanFragment.newInstance(null)
            MODE_CREDENTIAL -> showCredential()
            MODE_ABOUT_APP -> showAboutApp()
            MODE_FEEDBACK -> FeedbackFragment.newInstance(link)
            else -> UnknownEntityFragment()
        }
    }

    /**
     * Has three outcomes. A logged-in user gets ProfileFragment, so the "login" mode shows the
     * profile instead. Otherwise the login_exhibitor_enable flag chooses between
     * LoginOptionFragment and FormAuthFragment. Every logged-out fallback in this object ends
     * here.
     */
    private fun showLogin(): Fragment {
        if (User.isLoggedIn()) {
            return ProfileFragment()
        } else if (ResourceManager.getFlag("login_exhibitor_enable")) {
            return LoginOptionFragment()
        } else {
            return FormAuthFragment()
        }
    }

    private fun showAboutApp(): Fragment {
        return AboutAppWebViewFragment.newInstance()
    }

    /**
     * Only the exact link "participant" requires login; any other link value opens PersonFragment
     * with that value as its type.
     */
    private fun showPerson(type: String): Fragment {
        if (type == "participant") {
            return showParticipant(type)
        } else {
            return PersonFragment.newInstance(type)
        }
    }

    private fun showParticipant(type: String): Fragment {
        if (User.isLoggedIn()) {
            return PersonFragment.newInstance(type)
        } else {
            return showLogin()
        }
    }

    private fun showMail(): Fragment {
        if (User.isLoggedIn()) {
            return MailFragment()
        } else {
            return showLogin()
        }
    }

    private fun showCalendar(): Fragment {
        if (User.isLoggedIn()) {
            return CalendarFragment()
        } else {
            return showLogin()
        }
    }

    private fun showCredential(): Fragment {
        if (User.isLoggedIn()) {
            return CredentialFragment()
        } else {
            return showLogin()
        }
    }

    private fun showLeads(type: String): Fragment {

        var fragment: Fragment
        // Both conditions must hold. For example, a logged-in user with team id 0 gets
        // LeadBuyFeatureFragment.
        if (User.isLoggedIn() && User.getTeamId() > 0) {
            fragment = LeadFragment.newInstance(type)
        } else {
            fragment = LeadBuyFeatureFragment()
        }
        return fragment
    }
}
