/*
 * Login form for a subevent. newInstance stores the slug under "event_slug", and openNextScreen
 * dismisses the progress dialog and has MainActivity prepare access to that subevent; the cast
 * throws if the host is another activity.
 */
package net.lanranor.appgrade.subevent

import android.os.Bundle
import net.lanranor.appgrade.login.FormLoginFragment
import net.lanranor.appgrade.main.MainActivity

/** Login to a subevent: once in, the app enters it. */
class SubeventFormLoginFragment : FormLoginFragment() {
    override fun openNextScreen() {
        baseActivity.dismissProgressDialog()
        (baseActivity as MainActivity).prepareToAccessSubevent(mEventSlug)
    }

    companion object {
        fun newInstance(eventSlug: String): SubeventFormLoginFragment = SubeventFormLoginFragment().apply {
            arguments = Bundle().apply { putString("event_slug", eventSlug) }
        }
    }
}
