/*
 * After interests are edited, closes the progress dialog, finishes the hosting activity and opens
 * the main screen. The factory stores an optional event slug as a fragment argument.
 */
package net.lanranor.appgrade.login.restricted

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import net.lanranor.appgrade.login.FormEditInterestFragment
import net.lanranor.appgrade.main.MainActivity

class RestrictedFormEditInterestFragment : FormEditInterestFragment() {

    override fun openNextScreen() {
        baseActivity.dismissProgressDialog()
        activity?.finish()
        context?.let { startActivity(Intent().setClass(it, MainActivity::class.java)) }
    }

    companion object {
        const val EVENT_SLUG = "eventSlug"

        fun newInstance(eventSlug: String): RestrictedFormEditInterestFragment =
                RestrictedFormEditInterestFragment().apply {
                    // When the slug is null or empty, no arguments Bundle is attached at all, so
                    // arguments stays null.
                    if (!TextUtils.isEmpty(eventSlug)) arguments = Bundle().apply {
                        putString(EVENT_SLUG, eventSlug)
                    }
                }
    }
}
