/*
 * Interests step for a subevent. newInstance packs the profile fields through the base bundle,
 * with a null name becoming "", and adds the subevent's "event_slug". doRequest sends the form for
 * that slug, and openNextScreen dismisses the progress dialog and has MainActivity prepare access
 * to the subevent.
 */
package net.lanranor.appgrade.subevent

import net.lanranor.appgrade.login.FormInterestFragment
import net.lanranor.appgrade.main.MainActivity

/** The interests step of a subevent's profile completion; signs in with the app event's pass hash. */
class SubeventFormInterestFragment : FormInterestFragment() {
    override fun doRequest() {
        // The same slug and flags as SubeventFormRegisterAboutFragment.save, so both steps send to
        // the same subevent.
        doRequest(mEventSlug, false, true)
    }

    override fun openNextScreen() {
        baseActivity.dismissProgressDialog()
        (baseActivity as MainActivity).prepareToAccessSubevent(mEventSlug)
    }

    companion object {
        fun newInstance(eventSlug: String, name: String?, login: String, passHash: String, phone: String, info: String,
                        jobTitle: String, company: String, linkedinUrl: String): SubeventFormInterestFragment =
                SubeventFormInterestFragment().apply {
                    arguments = bundle(name ?: "", login, passHash, phone, info, jobTitle, company, linkedinUrl).apply {
                        putString("event_slug", eventSlug)
                    }
                }
    }
}
