package net.lanranor.appgrade.login.restricted

import android.content.Intent
import net.lanranor.appgrade.login.FormLoginFragment
import net.lanranor.appgrade.main.MainActivity

/** Login of a restricted event: once in, the app starts again at its main screen. */
class RestrictedFormLoginFragment : FormLoginFragment() {
    override fun openNextScreen() {
        baseActivity.dismissProgressDialog()
        // The hosting activity is finished before MainActivity starts again, so back cannot return
        // to the login form.
        activity?.finish()
        startActivity(Intent().setClass(requireActivity(), MainActivity::class.java))
    }
}
