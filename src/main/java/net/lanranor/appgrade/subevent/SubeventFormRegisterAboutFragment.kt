/*
 * Builds a User for the current session's uuid with the about fields and sends it for the
 * subevent's slug. openNextScreen then goes on to SubeventFormInterestFragment when the subevent
 * has interest fields, passing the name, login and pass hash from the arguments and the typed
 * phone, info, job title and company. Otherwise it goes straight into the subevent through
 * MainActivity.
 */
package net.lanranor.appgrade.subevent

import android.os.Bundle
import net.lanranor.AppgradeApplication
import net.lanranor.appgrade.login.FormRegisterFragment
import net.lanranor.appgrade.main.MainActivity
import net.lanranor.model.User

/**
 * Completes a unified-login user's profile for a subevent they enter for the first time: the
 * "about" fields, then (if the subevent asks) the interests; the login is the app event's pass hash.
 */
class SubeventFormRegisterAboutFragment : FormRegisterFragment() {
    /**
     * Left empty, so no field is filled in before the user types.
     */
    override fun fill() {}

    override fun save() {
        // A fresh User is built on each save, so nothing from an earlier attempt stays in mUser.
        mUser = User(AppgradeApplication.getUserSession().uuid)
        mUser.person = aboutBody()
        doRequest(mEventSlug, false, true)
    }

    override fun openNextScreen() {
        baseActivity.dismissProgressDialog()
        val args = requireArguments()
        if (AppgradeApplication.hasInterestsFields(mEventSlug)) {
            // Missing arguments become "", and the last parameter, the LinkedIn URL, is passed as
            // "".
            baseActivity.switchContent(SubeventFormInterestFragment.newInstance(mEventSlug, args.getString(NAME) ?: "",
                    args.getString(LOGIN) ?: "", args.getString(PASS_HASH) ?: "", mPhone.text.toString(), mInfo.text.toString(),
                    mJobTitle.text.toString(), mCompany.text.toString(), ""))
        } else {
            (baseActivity as MainActivity).prepareToAccessSubevent(mEventSlug)
        }
    }

    companion object {
        /**
         * Argument keys written by newInstance and read back in openNextScreen.
         */
        private const val NAME = "name"
        private const val LOGIN = "login"
        private const val PASS_HASH = "pass_hash"

        fun newInstance(eventSlug: String, name: String?, login: String, passHash: String): SubeventFormRegisterAboutFragment =
                SubeventFormRegisterAboutFragment().apply {
                    arguments = Bundle().apply {
                        putString("event_slug", eventSlug); putString(NAME, name); putString(LOGIN, login); putString(PASS_HASH, passHash)
                    }
                }
    }
}
