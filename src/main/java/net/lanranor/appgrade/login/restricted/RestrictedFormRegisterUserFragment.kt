package net.lanranor.appgrade.login.restricted

import android.content.Intent
import net.lanranor.appgrade.login.FormRegisterUserFragment
import net.lanranor.appgrade.main.MainActivity

/** Sign-up of a restricted event: once the account exists, the app starts again at its main screen. */
class RestrictedFormRegisterUserFragment : FormRegisterUserFragment() {
    override fun openNextScreen() {
        baseActivity.dismissProgressDialog()
        activity?.finish()
        startActivity(Intent().setClass(requireActivity(), MainActivity::class.java))
    }
}
