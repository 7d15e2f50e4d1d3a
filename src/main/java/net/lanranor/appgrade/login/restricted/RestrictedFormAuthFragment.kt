/*
 * Supplies the restricted login and registration fragments to the shared form authentication flow
 * through its two overrides.
 */
package net.lanranor.appgrade.login.restricted

import net.lanranor.appgrade.login.FormAuthFragment
import net.lanranor.appgrade.login.FormLoginFragment
import net.lanranor.appgrade.login.FormRegisterUserFragment

class RestrictedFormAuthFragment : FormAuthFragment() {

    override fun retrieveLoginFragment(): FormLoginFragment = RestrictedFormLoginFragment()

    override fun retrieveRegisterFragment(): FormRegisterUserFragment = RestrictedFormRegisterUserFragment()
}
