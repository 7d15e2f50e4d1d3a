/*
 * Decides how the app enters a subevent and then switches the screen to match. With unified login,
 * access first posts the stored credentials for the subevent and waits for a local login
 * broadcast. Without it, access goes straight to loading. Loading fetches the subevent's config,
 * menu and category. When the SubeventBroadcastReceiver callback runs, the code opens a profile
 * form, an auth form or an unauthorized dialog, or asks MainActivity to change event. The subevent
 * and baseActivity fields are filled only by init, so access must be called on an instance from
 * init.
 */
package net.lanranor.contentmanager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import net.lanranor.AppgradeApplication
import net.lanranor.R
import net.lanranor.appgrade.login.FormCallbackFragment
import net.lanranor.appgrade.main.MainActivity
import net.lanranor.appgrade.subevent.SubeventBroadcastReceiver
import net.lanranor.appgrade.subevent.SubeventFormAuthFragment
import net.lanranor.appgrade.subevent.SubeventFormInterestFragment
import net.lanranor.appgrade.subevent.SubeventFormRegisterAboutFragment
import net.lanranor.contentmanager.callback.get.MetaCallback
import net.lanranor.contentmanager.callback.post.UserAttendeePasshashCallback
import net.lanranor.contentmanager.callback.post.jsonbody.UserPasshash
import net.lanranor.database.AppgradeDatabase
import net.lanranor.framework.app.BaseActivity
import net.lanranor.model.Person
import net.lanranor.model.Subevent
import net.lanranor.model.User
import net.lanranor.util.ResourceManager

class SubeventManager {

	/**
	 * Set only in init; reading it on an instance not built by init throws
	 * UninitializedPropertyAccessException.
	 */
	private lateinit var subevent: Subevent
	private lateinit var baseActivity: BaseActivity

	/**
	 * Takes the unified path only when the user is logged in and the login is unified; every other
	 * case goes straight to accessEvent.
	 */
	fun access() {
		if (AppgradeApplication.isLoggedInAndIsUnifiedLogin()) {
			accessUnifiedEvent()
		} else {
			accessEvent()
		}
	}

	/**
	 * Registered by accessUnifiedEvent for the unified login broadcast. It unregisters itself on
	 * the first broadcast it receives, so each login attempt is handled once.
	 */
	private val loginReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            LocalBroadcastManager.getInstance(baseActivity).unregisterReceiver(this)

            // A missing extra reads as 0, which counts as success and leads to accessEvent.
            val error = intent.getIntExtra("error", 0)
            if (error > 0) {
                baseActivity.dismissProgressDialog()
                // Unauthorized and forbidden fall back to normal access only for unrestricted subevents; any
                // other positive error is shown as a connection problem.
                if (error == FormCallbackFragment.ERROR_UNAUTHORIZED || error == FormCallbackFragment.ERROR_FORBIDDEN) {
					// With restricted 0, a rejected login still opens the subevent through
					// accessEvent. Any other restricted value shows the unauthorized dialog.
					if (subevent.restricted == 0) {
						accessEvent()
					} else {
						val alertDialog = AlertDialog.Builder(baseActivity)

						alertDialog.setTitle(ResourceManager.getString(R.string.subevent_unauthorized_error_title))
						alertDialog.setMessage(ResourceManager.getString(R.string.subevent_unauthorized_error))
						alertDialog.setNeutralButton(android.R.string.yes, null)

						alertDialog.show()
					}
                } else {
                    val alertDialog = AlertDialog.Builder(baseActivity)

                    alertDialog.setTitle(ResourceManager.getString(R.string.subevent_no_connection_error_title))
                    alertDialog.setMessage(ResourceManager.getString(R.string.subevent_no_connection_error))
                    alertDialog.setNeutralButton(android.R.string.yes, null)

                    alertDialog.show()
				}
            } else {
                accessEvent()
            }
        }
    }

    private fun accessUnifiedEvent() {
        // The receiver is registered before the request goes out, so the broadcast from
        // UserAttendeePasshashCallback has a listener when it arrives.
        LocalBroadcastManager.getInstance(baseActivity).registerReceiver(loginReceiver, IntentFilter(FormCallbackFragment.FORM_LOGIN_UNIFIED_BROADCAST))

        // Show progress
        this.baseActivity.showProgressDialog(ResourceManager.getString(R.string.subevent_loading))

        // Try to login
		val userPasshash = UserPasshash()
		// The credentials are read under the app's main event slug, but the request below targets
		// the subevent's slug.
		userPasshash.name = User.getLogin(AppgradeApplication.getAppEventSlug())
		userPasshash.pass_hash = User.getPassHash(AppgradeApplication.getAppEventSlug())

		// Create request params
		val restClient = RestManager.createRalfClient(subevent.slug, 120)
		val params = RequestParams(restClient, false)
		params.eventSlug = subevent.slug
		params.request.userAttendeePasshash(userPasshash, true, params.source, UserAttendeePasshashCallback(params, userPasshash))
    }

    private fun accessEvent() {
        // The progress dialog is shown inside loadConfigAndMenu, and this lambda runs from the
        // broadcast receiver once loading reports back.
        loadConfigAndMenu {
            if (shouldCompleteProfileOnSubevent()) {
                baseActivity.dismissProgressDialog()
                openSubeventCompleteProfile()
            } else {
                // Example: restricted 1 and not logged in opens the auth form. Restricted 2 under
                // unified login shows the unauthorized dialog, and without unified login it opens
                // the auth form. Restricted 0, or a logged-in user, goes on to MainActivity.
                if (subevent.restricted != 0 && !User.isLoggedIn(subevent.slug)) {
                    if (subevent.restricted == 1 && !User.isLoggedIn(subevent.slug)) {
                        baseActivity.switchContent(SubeventFormAuthFragment.newInstance(subevent.slug))
                    } else {
                        if (AppgradeApplication.isUnifiedLogin()) {
                            val alertDialog = AlertDialog.Builder(baseActivity)

                            alertDialog.setTitle(ResourceManager.getString(R.string.subevent_unauthorized_error_title))
                            alertDialog.setMessage(ResourceManager.getString(R.string.subevent_unauthorized_error))
                            alertDialog.setNeutralButton(android.R.string.yes, null)

                            alertDialog.show()
                        } else {
                            baseActivity.switchContent(SubeventFormAuthFragment.newInstance(subevent.slug))
                        }
                    }
                } else {
                    (baseActivity as MainActivity).prepareToChangeEvent(subevent.slug)
                }
            }
        }
    }

    /**
     * Returns true only when the login is unified and the user is logged into the main event. The
     * database must also show the subevent as never accessed, and the subevent must have about or
     * interest fields.
     */
    private fun shouldCompleteProfileOnSubevent(): Boolean {
        if (AppgradeApplication.isUnifiedLogin() && User.isLoggedIn(AppgradeApplication.getAppEventSlug())) {
            val wasAccessed = AppgradeDatabase.subeventWasAccessed(subevent.id, subevent.eventSlug)
            if (!wasAccessed && (AppgradeApplication.hasAboutFields(subevent.slug) || AppgradeApplication.hasInterestsFields(subevent.slug))) {
                return true
            }
        }
        return false
    }

    private fun openSubeventCompleteProfile() {
        val person = Person.retrieveMyData(AppgradeApplication.getAppEventSlug())

        // About fields take priority. The interest form opens only when there are no about fields,
        // and it gets five empty strings for its extra arguments.
        if (AppgradeApplication.hasAboutFields(subevent.slug)) {
            baseActivity.switchContent(SubeventFormRegisterAboutFragment.newInstance(subevent.slug, person.name, User.getLogin(AppgradeApplication.getAppEventSlug()), User.getPassHash(AppgradeApplication.getAppEventSlug())))
        } else if (AppgradeApplication.hasInterestsFields(subevent.slug)) {
            baseActivity.switchContent(SubeventFormInterestFragment.newInstance(subevent.slug, person.name, User.getLogin(AppgradeApplication.getAppEventSlug()), User.getPassHash(AppgradeApplication.getAppEventSlug()), "", "", "", "", ""))
        }
    }

    private fun loadConfigAndMenu(function: () -> Unit) {
        // One receiver instance listens for both the config and the menu actions. It wraps the
        // callback passed in by accessEvent.
        val subeventBroadcastReceiver = SubeventBroadcastReceiver(baseActivity as MainActivity) { function() }
        LocalBroadcastManager.getInstance(baseActivity).registerReceiver(subeventBroadcastReceiver, IntentFilter(MetaCallback.CONFIG_BROADCAST))
        LocalBroadcastManager.getInstance(baseActivity).registerReceiver(subeventBroadcastReceiver, IntentFilter("menu_broadcast"))

        //fetch to update
        val contentManager = ContentManager(this.subevent.slug)
        // The three entity types are requested for the subevent's slug. The receivers above are
        // registered first so that replies are not missed.
        contentManager.updateEntity("config")
        contentManager.updateEntity("menu")
        contentManager.updateEntity("category")

        //show loading
        baseActivity.showProgressDialog(ResourceManager.getString(R.string.subevent_loading))
    }

    companion object {
		/**
		 * Fills both lateinit fields, so instances from init are ready for access.
		 */
		fun init(subevent: Subevent, baseActivity: BaseActivity): SubeventManager {
            val subeventManager = SubeventManager()
            subeventManager.subevent = subevent
            subeventManager.baseActivity = baseActivity
            return subeventManager
        }
	}
}
