/*
 * Ends the restricted sign-up flow's interest step by dismissing the progress dialog, closing the
 * hosting activity and launching the main screen. Its factory packs the registration details,
 * password included, into the argument Bundle under private keys.
 */
package net.lanranor.appgrade.login.restricted

import android.content.Intent
import android.os.Bundle

import net.lanranor.appgrade.login.FormInterestFragment
import net.lanranor.appgrade.main.MainActivity

class RestrictedFormInterestFragment : FormInterestFragment() {

    override fun openNextScreen() {
        baseActivity.dismissProgressDialog()
        activity?.finish()
        // finish() only asks the activity to close, so the same activity can still serve as the
        // Context for the launch intent.
        startActivity(Intent().setClass(activity!!, MainActivity::class.java))
    }

    companion object {
        // Argument keys:
        private const val NAME = "name"
        private const val EMAIL = "email"
        private const val PASSWORD = "password"
        private const val PHONE = "phone"
        private const val INFO = "info"
        private const val JOB_TITLE = "jobTitle"
        private const val COMPANY = "company"
        private const val LINKEDIN_URL = "linkedin_url"

        /**
         * All eight values are stored as given, with no empty checks, so every key is present in
         * the arguments.
         */
        fun newInstance(name: String, email: String, password: String,
                        phone: String, info: String, jobTitle: String,
                        company: String, linkedinUrl: String): RestrictedFormInterestFragment =
                RestrictedFormInterestFragment().apply {
                    arguments = Bundle().apply {
                        putString(NAME, name)
                        putString(EMAIL, email)
                        putString(PASSWORD, password)
                        putString(PHONE, phone)
                        putString(INFO, info)
                        putString(JOB_TITLE, jobTitle)
                        putString(COMPANY, company)
                        putString(LINKEDIN_URL, linkedinUrl)
                    }
                }
    }
}
