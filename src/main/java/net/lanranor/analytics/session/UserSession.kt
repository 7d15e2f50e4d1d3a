/*
 * Holds a user session ID and the user linked to it, if any.
 */
package net.lanranor.analytics.session

import net.lanranor.model.User

class UserSession(val uuid: String) {
    var user: User? = null
}
