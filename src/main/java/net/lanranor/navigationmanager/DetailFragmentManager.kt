/*
 * Turns a detail mode and a numeric record id into the fragment for that one record, or null when
 * nothing should be shown. open dispatches on the mode string, and most branches first ask
 * AppgradeDatabase whether the record exists under an event slug. They build the fragment only
 * when it does, and otherwise show a long "syncing data" toast and return null. An id of 0 always
 * yields null with no lookup and no message. Some branches act on their own instead: a url-mode
 * webview opens in Chrome, and a participant seen while logged out brings up the login dialog,
 * both returning null.
 */
package net.lanranor.navigationmanager

import android.text.TextUtils

import androidx.fragment.app.Fragment

import java.util.ArrayList

import net.lanranor.AppgradeApplication
import net.lanranor.R
import net.lanranor.appgrade.company.CompanyDetailFragment
import net.lanranor.appgrade.entry.EntryDetailFragment
import net.lanranor.appgrade.floorplan.FloorPlanFragment
import net.lanranor.appgrade.lead.LeadDetailFragment
import net.lanranor.appgrade.mail.MailThreadFragment
import net.lanranor.appgrade.notification.NotificationDetailFragment
import net.lanranor.appgrade.ongoing.OnGoingDetailFragment
import net.lanranor.appgrade.person.PersonDetailFragment
import net.lanranor.appgrade.product.ProductDetailFragment
import net.lanranor.appgrade.question.QuestionOnGoingFragment
import net.lanranor.appgrade.subevent.SubeventDetailFragment
import net.lanranor.appgrade.webview.WebViewDetailFragment
import net.lanranor.database.AppgradeDatabase
import net.lanranor.framework.app.BaseActivity
import net.lanranor.model.Entity
import net.lanranor.model.Place
import net.lanranor.model.User
import net.lanranor.model.WebView
import net.lanranor.util.Chrome
import net.lanranor.util.DialogUtils
import net.lanranor.util.ResourceManager
import net.lanranor.views.Toast

object DetailFragmentManager {

    /**
     * The eventSlug is passed through unchanged for subevent, ongoing, product, lead and company,
     * even when empty. Person and entry replace an empty slug with the current event slug. Mail,
     * notification, webview, place and question:ongoing never use it. Any unmatched mode returns
     * null, so the caller opens nothing.
     */
    fun open(baseActivity: BaseActivity, mode: String, id: Long, eventSlug: String): Fragment?{
        return when(mode) {
            "subevent" -> showSubeventDetail(baseActivity, id, eventSlug)
            "ongoing" -> showOnGoingDetail(baseActivity, id, eventSlug)
            "person" -> {
                // Calling without the slug lets the default parameter supply
                // AppgradeApplication.getCurrentEventSlug(), so "person" with "" looks the person
                // up under the current event.
                if(!TextUtils.isEmpty(eventSlug)){
                    showPersonDetail(baseActivity, id, eventSlug)
                }else{
                    showPersonDetail(baseActivity, id)
                }
            }
            "product" -> showProductDetail(baseActivity, id, eventSlug)
            "lead" -> showLeadDetail(baseActivity, id, eventSlug)
            "mail" -> showMailThread(baseActivity, id)
            "entry" -> {
                if(!TextUtils.isEmpty(eventSlug)){
                    showEntryDetail(baseActivity, id, eventSlug)
                }else{
                    showEntryDetail(baseActivity, id)
                }
            }
            "place" -> showFloorPlanWithPlace(id)
            "notification" -> showNotificationDetail(baseActivity, id)
            "company" -> showCompanyDetail(baseActivity, id, eventSlug)
            "webview" -> showWebViewDetail(id)
            "question:ongoing" -> showQuestionOnGoing(id)
            else -> null
        }
    }

    /**
     * Same shape as most helpers below: null for id 0, a fragment when the database has a
     * "company" row for this id and slug, and otherwise the sync toast plus null.
     */
    private fun showCompanyDetail(activity: BaseActivity, id: Long, slug: String): Fragment? {

        var fragment: Fragment? = null
        if (id != 0L) {
            if (AppgradeDatabase.getInstance().hasEntityById("company", id, slug)) {
                fragment = CompanyDetailFragment.newInstance(id, slug)
            } else {
                showSyncingDataMessage(activity)
            }
        }
        return fragment
    }



    private fun showQuestionOnGoing(id: Long): Fragment {

        return QuestionOnGoingFragment.newInstance(id)
    }

    private fun showEntryDetail(activity: BaseActivity, id: Long, slug: String = AppgradeApplication.getCurrentEventSlug()): Fragment? {
        var fragment: Fragment? = null
        if (id != 0L) {
            // Entry and notification check existence through hasEntityByIdWithUnifiedLogin rather
            // than hasEntityById; the rest of the flow matches the other helpers.
            if (AppgradeDatabase.getInstance().hasEntityByIdWithUnifiedLogin("entry", id, slug)) {
                fragment = EntryDetailFragment.newInstance(id, slug)
            } else {
                showSyncingDataMessage(activity)
            }
        }
        return fragment
    }

    private fun showNotificationDetail(activity: BaseActivity, id: Long, slug: String = AppgradeApplication.getCurrentEventSlug()): Fragment? {

        var fragment: Fragment? = null
        if (id != 0L) {
            if (AppgradeDatabase.getInstance().hasEntityByIdWithUnifiedLogin("notification", id, slug)) {
                fragment = NotificationDetailFragment.newInstance(id, slug)
            } else {
                showSyncingDataMessage(activity)
            }
        }
        return fragment
    }

    private fun showProductDetail(activity: BaseActivity, id: Long, slug: String = AppgradeApplication.getCurrentEventSlug()): Fragment? {

        var fragment: Fragment? = null

        if (id != 0L) {
            if (AppgradeDatabase.getInstance().hasEntityById("product", id, slug)) {
                fragment = ProductDetailFragment.newInstance(id, slug)
            } else {
                showSyncingDataMessage(activity)
            }
        }
        return fragment
    }

    private fun showLeadDetail(activity: BaseActivity, id: Long, slug: String): Fragment? {

        var fragment: Fragment? = null
        if (id != 0L) {
            if (AppgradeDatabase.getInstance().hasEntityById("lead", id, slug)) {
                // The second argument is false here, whereas NavigationManager.openLead uses a
                // two-argument newInstance with true for scanned credentials.
                fragment = LeadDetailFragment.newInstance(id, false, slug)
            } else {
                showSyncingDataMessage(activity)
            }
        }
        return fragment
    }

    /**
     * The WebView record is loaded without an existence check. Mode "url" opens its info in Chrome
     * and returns null, so no fragment transaction follows. Any other mode gets a
     * WebViewDetailFragment built from the id alone.
     */
    private fun showWebViewDetail(id: Long): Fragment? {

        var fragment: Fragment? = null

        if (id != 0L) {
            val webview = WebView.retrieveData(id, AppgradeApplication.getCurrentEventSlug())
            if (webview.getMode() == "url") {
                Chrome.open(webview.getInfo())
            } else {
                fragment = WebViewDetailFragment.newInstance(id)
            }
        }
        return fragment
    }

    private fun showMailThread(activity: BaseActivity, id: Long): Fragment? {

        var fragment: Fragment? = null
        if (id != 0L) {
            // Existence is checked under the app event slug rather than the current event slug,
            // and the fragment receives only the id.
            if (AppgradeDatabase.getInstance().hasEntityById("mail", id, AppgradeApplication.getAppEventSlug())) {
                fragment = MailThreadFragment.newInstance(id)
            } else {
                showSyncingDataMessage(activity)
            }
        }
        return fragment
    }

    private fun showOnGoingDetail(activity: BaseActivity, id: Long, slug: String): Fragment? {

        var fragment: Fragment? = null
        if (id != 0L) {
            if (AppgradeDatabase.getInstance().hasEntityById("ongoing", id, slug)) {
                fragment = OnGoingDetailFragment.newInstance(id, slug)
            } else {
                showSyncingDataMessage(activity)
            }
        }
        return fragment
    }

    /**
     * Reads the person row itself instead of using hasEntityById, because the row's "type" column
     * decides whether login is required. Any type other than "participant" opens directly. A
     * participant opens only for a logged-in user. For example, a participant while logged out
     * shows the login dialog and returns null.
     */
    private fun showPersonDetail(activity: BaseActivity, id: Long, slug: String = AppgradeApplication.getCurrentEventSlug()): Fragment? {

        var fragment: Fragment? = null
        if (id != 0L) {
            val cursor = AppgradeDatabase.getInstance().retrievePersonById(id, slug)
            if (cursor.count > 0) {
                cursor.moveToFirst()
                if (cursor.getString(cursor.getColumnIndex("type")) != "participant") {
                    fragment = PersonDetailFragment.newInstance(id, slug)
                } else {
                    if (User.isLoggedIn()) {
                        fragment = PersonDetailFragment.newInstance(id, slug)
                    } else {
                        DialogUtils.showLoginDialog(activity)
                    }
                }
            } else {
                showSyncingDataMessage(activity)
            }
            // Reached for every nonzero id whichever branch ran, after the type column has been
            // read.
            cursor.close()
        }
        return fragment
    }

    private fun showSubeventDetail(activity: BaseActivity, id: Long, slug: String): Fragment? {

        var fragment: Fragment? = null
        if (id != 0L) {
            if (AppgradeDatabase.getInstance().hasEntityById("subevent", id, slug)) {
                fragment = SubeventDetailFragment.newInstance(id, slug)
            } else {
                showSyncingDataMessage(activity)
            }
        }
        return fragment
    }

    private fun showFloorPlanWithPlace(id: Long): Fragment {

        // The floor plan takes a list of places; a bare Place carrying only the id is passed,
        // with no database check.
        val places = ArrayList<Place>()
        val place = Place()
        place.id = id
        places.add(place)
        return FloorPlanFragment.newInstance(places)
    }

    /**
     * This long toast with the ralf_sync_data string is the only feedback when a record lookup
     * fails.
     */
    private fun showSyncingDataMessage(activity: BaseActivity) {
        Toast.makeText(activity, ResourceManager.getString(R.string.ralf_sync_data), Toast.LENGTH_LONG).show()
    }
}
