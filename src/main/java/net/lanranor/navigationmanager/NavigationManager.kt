/*
 * Entry point for navigation from a mode plus a link or an id. It either opens a URL in Chrome or
 * places a detail or list fragment in content_frame. open(mode, link) treats a link that parses as
 * Long as a record id and hands it to DetailFragmentManager, and sends any other link to
 * ListFragmentManager. The id overloads go straight to the detail path, and the slug defaults to
 * the current event. openLead builds lead screens from scanned credential text.
 */
package net.lanranor.navigationmanager

import android.text.TextUtils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import net.lanranor.AppgradeApplication
import net.lanranor.R
import net.lanranor.appgrade.lead.LeadDetailFragment
import net.lanranor.appgrade.lead.LeadFormFragment
import net.lanranor.contentmanager.LeadManager
import net.lanranor.database.AppgradeDatabase
import net.lanranor.framework.app.BaseActivity
import net.lanranor.framework.app.ContentFragment
import net.lanranor.util.Chrome

object NavigationManager {

    fun open(baseActivity: BaseActivity, mode: String, link: String) {

        // An empty mode or link opens nothing, including "url" mode with an empty link.
        if (TextUtils.isEmpty(mode) || TextUtils.isEmpty(link)) {
            return
        }

        var fragment: Fragment? = null
        if (mode == "url") {
            Chrome.open(link)
        } else if (isNumber(link)) {
            fragment = DetailFragmentManager.open(baseActivity, mode, link.toLong(), AppgradeApplication.getCurrentEventSlug())
        } else {
            fragment = ListFragmentManager.open(mode, link)
        }
        openFragment(baseActivity, fragment)
    }

    fun open(baseActivity: BaseActivity, mode: String, id: Long, eventSlug: String) {

        val fragment = DetailFragmentManager.open(baseActivity, mode, id, eventSlug)
        openFragment(baseActivity, fragment)
    }

    /**
     * Does nothing for a null fragment, which the detail path returns on missing records or id 0,
     * or when the activity is finishing.
     */
    fun openFragment(baseActivity: BaseActivity, fragment: Fragment?) {

        if (fragment != null && !baseActivity.isFinishing) {
            val transaction = baseActivity.supportFragmentManager.beginTransaction()
            transaction.replace(R.id.content_frame, fragment)
            transaction.setTransition(FragmentTransaction.TRANSIT_NONE)
            // Adding to the back stack lets Back restore the previous content instead of leaving
            // the activity.
            transaction.addToBackStack(null)
            transaction.commit()
        }
    }

    /**
     * Relies on toLong throwing: signed integers in Long range pass, while "3.5", "" or values
     * beyond Long range fail.
     */
    private fun isNumber(value: String): Boolean {

        var validNumber: Boolean
        try {
            value.toLong()
            validNumber = true
        } catch (e: Exception) {
            validNumber = false
        }

        return validNumber
    }

    /**
     * If the scan yields a non-empty credential id matching a stored lead, that lead's detail
     * opens with the flag true. Otherwise a LeadFormFragment opens, prefilled from the parsed lead
     * when it has a name. Without a name, text containing "VCARD" in any case is passed raw. Any
     * exception while building the form falls back to an empty LeadFormFragment.
     */
    fun openLead(baseActivity: BaseActivity, capturedText: String) {

        val lead = LeadManager.parseScannedCredential(capturedText)
        val appgradeDatabase = AppgradeDatabase.getInstance()
        val cursor = appgradeDatabase.retrieveLeadByCredentialId(lead.credentialId)

        var fragment: ContentFragment?

        if (!TextUtils.isEmpty(lead.credentialId) && cursor.count > 0) {

            val id: Long
            if (cursor.moveToFirst()) {
                id = cursor.getLong(cursor.getColumnIndex("_id"))
            } else {
                // Used only if moveToFirst fails although count reported rows.
                id = 0L
            }
            fragment = LeadDetailFragment.newInstance(id, true)

        } else {
            try {
                if (!TextUtils.isEmpty(lead.name)) {
                    fragment = LeadFormFragment.newInstance(lead)
                } else {
                    fragment = if (capturedText.toUpperCase().contains("VCARD")) {
                        LeadFormFragment.newInstance(capturedText)
                    } else {
                        LeadFormFragment.newInstance(lead)
                    }
                }
            } catch (e: Exception) {
                fragment = LeadFormFragment()
            }
        }
        // Closed after either branch, once the lead id has been read.
        cursor.close()

        // Applies the same guard and transaction as openFragment.
        if (fragment != null && !baseActivity.isFinishing) {
            val transaction = baseActivity.supportFragmentManager.beginTransaction()
            transaction.replace(R.id.content_frame, fragment)
            transaction.setTransition(FragmentTransaction.TRANSIT_NONE)
            transaction.addToBackStack(null)
            transaction.commit()
        }
    }

    /**
     * Uses the current event slug, then follows the same detail path as the four-argument
     * overload.
     */
    fun open(baseActivity: BaseActivity, mode: String, id: Long) {
        open(baseActivity,mode,id,AppgradeApplication.getCurrentEventSlug())
    }
}
