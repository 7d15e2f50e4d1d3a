/*
 * Shows a small dialog for one entity with report, block and cancel actions. Report closes the
 * dialog and replaces the screen content with a ReportFragment for the entity. Block is offered
 * only to a logged-in user when the entity is a person or belongs to someone, and it opens a
 * confirmation whose buttons both close the first dialog through a callback.
 */
package net.lanranor.appgrade.report

import android.view.View
import androidx.appcompat.app.AlertDialog
import net.lanranor.R
import net.lanranor.contentmanager.RequestsManager
import net.lanranor.framework.app.BaseActivity
import net.lanranor.model.Entity
import net.lanranor.model.User
import net.lanranor.util.ResourceManager
import net.lanranor.util.runOnBackground

class ReportDialog(
  val activity: BaseActivity,
  val entity: Entity,
) {
  fun show() {
    val view = activity.layoutInflater.inflate(R.layout.dialog_report, null)
    val builder = AlertDialog.Builder(activity)
    builder.setView(view)

    // builder.show() creates and displays the dialog and returns it, so the click listeners below
    // can close it.
    val alertDialog = builder.show()

    view.findViewById<View>(R.id.report).setOnClickListener {
      alertDialog.dismiss()
      activity.switchContent(ReportFragment.newInstance(entity))
    }
    // The block action is only made visible here; otherwise it keeps whatever visibility the
    // layout gives it.
    if (User.isLoggedIn() && (entity.entity == "person" || entity.belongsToSomeone())) {
      view.findViewById<View>(R.id.block).visibility = View.VISIBLE
      view.findViewById<View>(R.id.block).setOnClickListener {
        showBlockConfirmation {
          alertDialog.cancel()
        }
      }
    }
    view.findViewById<View>(R.id.cancel).setOnClickListener { alertDialog.dismiss() }
  }

  private fun showBlockConfirmation(callback: () -> Unit) {
    val builder = AlertDialog.Builder(activity)
    builder.setTitle(ResourceManager.getString(R.string.report_block_confirm_title))
    builder.setMessage(ResourceManager.getString(R.string.report_block_confirm_description))
    builder.setPositiveButton(ResourceManager.getString(R.string.report_block_confirm)) { dialog, _ ->
      run {
        // A person is blocked directly; other entities block their owner
        val blocked = (if (entity.entity == "person") entity.id else entity.ownerId!!).toString()
        // The block request runs in the background and both dialogs close right away, without
        // waiting for its result.
        runOnBackground { RequestsManager.blockUser(activity, blocked) }
        dialog.dismiss()
        // Cancels the first dialog, so it disappears together with this confirmation.
        callback()
      }
    }
    builder.setNegativeButton(ResourceManager.getString(R.string.cancel)) { dialog, _ ->
      run {
        dialog.cancel()
        callback()
      }
    }
    builder.show()
  }
}
