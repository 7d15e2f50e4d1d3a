/*
 * Waits for two local broadcasts, the config one and "menu_broadcast", which may arrive in either
 * order. Each arrival sets its own flag, and the flags persist across calls. The first call that
 * finds both flags set unregisters this receiver, dismisses the activity's progress dialog, and
 * then runs the callback.
 */
package net.lanranor.appgrade.subevent

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import net.lanranor.appgrade.main.MainActivity
import net.lanranor.contentmanager.callback.get.MetaCallback

class SubeventBroadcastReceiver(private val activity: MainActivity, private val callback: () -> Unit) : BroadcastReceiver() {
    /**
     * Flags are never reset, so a repeated broadcast of the same kind changes nothing.
     */
    private var configLoaded = false
    private var menuLoaded = false

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == MetaCallback.CONFIG_BROADCAST) configLoaded = true
        if (intent.action == "menu_broadcast") menuLoaded = true
        // Only proceed once both the config and the menu have been loaded
        if (configLoaded && menuLoaded) {
            // Unregistering first matters because both flags stay true, so any later broadcast
            // would otherwise run the callback again.
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(this)
            activity.dismissProgressDialog()
            callback()
        }
    }

}
