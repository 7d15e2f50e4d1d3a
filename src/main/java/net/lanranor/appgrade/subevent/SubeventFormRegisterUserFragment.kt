/*
 * Sign-up form for a subevent. newInstance stores the slug under "event_slug", and openNextScreen
 * dismisses the progress dialog and has MainActivity prepare access to that subevent.
 */
package net.lanranor.appgrade.subevent

import android.os.Bundle
import net.lanranor.appgrade.login.FormRegisterUserFragment
import net.lanranor.appgrade.main.MainActivity

/** Sign-up to a subevent: once the account exists, the app enters it. */
class SubeventFormRegisterUserFragment : FormRegisterUserFragment() {
    override fun openNextScreen() {
        baseActivity.dismissProgressDialog()
        (baseActivity as MainActivity).prepareToAccessSubevent(mEventSlug)
    }

    companion object {
        fun newInstance(eventSlug: String): SubeventFormRegisterUserFragment = SubeventFormRegisterUserFragment().apply {
            arguments = Bundle().apply { putString("event_slug", eventSlug) }
        }
    }
}
