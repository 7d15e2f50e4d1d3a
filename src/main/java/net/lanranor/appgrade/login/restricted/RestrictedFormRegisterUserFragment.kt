/*
 * Outside the app container, signing up does not connect at once: the typed name, email and
 * password go on to the interests screen. Inside the container, the parent's connect runs
 * unchanged.
 */
package net.lanranor.appgrade.login.restricted

import android.content.Intent
import net.lanranor.AppgradeApplication
import net.lanranor.appgrade.login.FormRegisterUserFragment
import net.lanranor.appgrade.main.MainActivity

/** Sign-up of a restricted event: its last step, the interests, enters the event. */
class RestrictedFormRegisterUserFragment : FormRegisterUserFragment() {
    override fun connect() {
        if (AppgradeApplication.isAppContainer()) return super.connect()
        // Only name, email and password come from this form; the five trailing arguments are
        // passed as empty strings.
        baseActivity.switchContent(RestrictedFormInterestFragment.newInstance(mRegisterName.text.toString(),
                mRegisterEmail.text.toString(), mRegisterPassword.text.toString(), "", "", "", "", ""))
    }

    override fun openNextScreen() {
        baseActivity.dismissProgressDialog()
        // The sign-up activity is finished before MainActivity starts, so Back does not return to
        // the form.
        activity?.finish()
        startActivity(Intent().setClass(requireActivity(), MainActivity::class.java))
    }
}
