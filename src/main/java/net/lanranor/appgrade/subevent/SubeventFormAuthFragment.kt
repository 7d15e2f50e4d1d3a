/*
 * Supplies the subevent-specific login and registration fragments to the FormAuthFragment base and
 * passes the event slug through to both.
 */
package net.lanranor.appgrade.subevent

import android.os.Bundle

import net.lanranor.appgrade.login.FormAuthFragment
import net.lanranor.appgrade.login.FormLoginFragment
import net.lanranor.appgrade.login.FormRegisterUserFragment

class SubeventFormAuthFragment : FormAuthFragment() {
    override fun retrieveLoginFragment(): FormLoginFragment {
        // Both child fragments get the same inherited mEventSlug value.
        return SubeventFormLoginFragment.newInstance(mEventSlug)
    }

    override fun retrieveRegisterFragment(): FormRegisterUserFragment {
        return SubeventFormRegisterUserFragment.newInstance(mEventSlug)
    }

    companion object {
        fun newInstance(eventSlug: String): SubeventFormAuthFragment {
            val fragment = SubeventFormAuthFragment()
            val args = Bundle()
            // The slug is stored as given, even when it is empty.
            args.putString("event_slug", eventSlug)
            fragment.arguments = args
            return fragment
        }
    }
}
