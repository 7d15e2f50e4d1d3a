/*
 * Collects a free-text report about an entity, sends it through RequestsManager and waits for the
 * result as a local broadcast. newInstance stores the entity type under "mode" and its id under
 * "link", and a tap on the send button builds a CreateReport from those arguments, the typed text
 * and the current user and participant ids. Connectivity is checked first, then the text; only
 * then does sendReport show a progress dialog, kept in a field, and start the request. The
 * receiver registered in onCreate closes that dialog and either shows a toast and pops the back
 * stack, or shows a not-sent dialog.
 */
package net.lanranor.appgrade.report

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import net.lanranor.R
import net.lanranor.contentmanager.RequestsManager
import net.lanranor.contentmanager.callback.post.jsonbody.CreateReport
import net.lanranor.framework.app.ContentFragment
import net.lanranor.model.Entity
import net.lanranor.model.User
import net.lanranor.util.KeyboardResources
import net.lanranor.util.Reachability
import net.lanranor.util.ResourceManager
import net.lanranor.views.ColoredTextView
import net.lanranor.views.Toast

class ReportFragment : ContentFragment() {
  /**
   * Set by sendReport and dismissed by the broadcast receiver once the result arrives.
   */
  private var dialog: ProgressDialog? = null
  private val screenName = "Report"

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.fragment_report, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    requireView().findViewById<ColoredTextView>(R.id.infoTextView).text = ResourceManager.getString(R.string.report_title)
    requireView().findViewById<EditText>(R.id.infoEditText).hint = ResourceManager.getString(R.string.report_form_info_hint)
    requireView().findViewById<View>(R.id.button).findViewById<ColoredTextView>(R.id.text_send_button).text = ResourceManager.getString(R.string.report_form_send_button)
    requireView().findViewById<View>(R.id.button).setOnClickListener {
      val report = CreateReport()
      report.info = requireView().findViewById<EditText>(R.id.infoEditText).text.toString()
      // Missing arguments fall back to an empty mode and link 0.
      report.mode = arguments?.getString("mode", "") ?: ""
      report.link = arguments?.getLong("link", 0) ?: 0
      report.user = User.getUserId()
      report.from_person = User.getParticipantId()

      // Connectivity is tested before content, so an offline tap with empty text shows the
      // connection dialog, not the empty-field toast.
      when {
        !Reachability.isConnected()      -> showNoConnectionDialog()
        report.isEmpty                   -> showEmptyReportError()
        else                             -> sendReport(report)
      }
    }
  }

  /**
   * True only for null or zero-length text; text made only of spaces counts as filled in.
   */
  private val CreateReport.isEmpty get() = TextUtils.isEmpty(info)

  private fun showEmptyReportError() {
    Toast.makeText(activity, ResourceManager.getString(R.string.report_form_error_empty_required_fields), Toast.LENGTH_LONG).show()
  }

  private fun showNoConnectionDialog() {
    if (context != null) {
      val builder = AlertDialog.Builder(context!!)
      builder.setTitle(ResourceManager.getString(R.string.report_form_error_no_connection_title))
      builder.setMessage(ResourceManager.getString(R.string.report_form_error_no_connection))
      builder.setCancelable(true)
      builder.setNeutralButton(ResourceManager.getString(R.string.report_form_error_ok)) { dialog, _ -> dialog.dismiss() }
      builder.show()
    }

  }

  private fun sendReport(report: CreateReport) {
    // The last argument makes the progress dialog indeterminate.
    dialog = ProgressDialog.show(activity, "", ResourceManager.getString(R.string.report_form_send_loading), true)
    if (dialog != null) dialog!!.show()

    // Nothing is returned here; the outcome comes back through SEND_REPORT_BROADCAST.
    RequestsManager.createReport(report)
  }

  private fun showNotSentError() {
    if (context != null) {
      val builder = AlertDialog.Builder(context!!)
      builder.setTitle(ResourceManager.getString(R.string.report_form_error_message_not_sent_title))
      builder.setMessage(ResourceManager.getString(R.string.report_form_error_message_not_sent))
      builder.setCancelable(true)
      builder.setNeutralButton(ResourceManager.getString(R.string.report_form_error_ok)) { dialog, _ -> dialog.dismiss() }
      builder.show()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Register to receive Intents with the action SEND_REPORT_BROADCAST.
    if (context != null)
      // Registered for the fragment's whole life; a result broadcast that arrives while paused
      // is handled once it resumes.
      LocalBroadcastManager.getInstance(context!!).registerReceiver(
        sendReportBroadcastReceiver, IntentFilter(SEND_REPORT_BROADCAST))
  }

  // Our handler for received Intents. This will be called whenever
  // there is an intent with the action SEND_REPORT_BROADCAST
  // Extras: SEND_REPORT_STATUS:boolean
  private val sendReportBroadcastReceiver = object : BroadcastReceiver() {
    // When keepUntilResumed returns true, handling stops here; the lambda passed to it calls
    // onReceive again with the same context and intent.
    override fun onReceive(context: Context, intent: Intent) {
      if (keepUntilResumed { onReceive(context, intent) }) return
      if (dialog != null)
        dialog!!.dismiss()
      // Get extra data included in the Intent
      val status = intent.extras!!.getBoolean(SEND_REPORT_STATUS)
      if (status) {
        Toast.makeText(activity, ResourceManager.getString(R.string.report_form_sent), Toast.LENGTH_LONG).show()
        // On success the fragment is popped, returning the user to the screen that opened the
        // report form.
        baseActivity.supportFragmentManager.popBackStack()
      } else {
        showNotSentError()
      }
    }
  }

  override fun onPause() {
    // Hides the keyboard before the fragment leaves the screen, so it does not stay open over the
    // next screen.
    KeyboardResources.hideKeyboard(activity)
    super.onPause()
  }

  override fun onDestroy() {
    if (context != null)
      // Paired with the registration in onCreate so the receiver never outlives the fragment.
      LocalBroadcastManager.getInstance(context!!).unregisterReceiver(sendReportBroadcastReceiver)
    super.onDestroy()
  }

  override fun getPageName(): String = screenName

  companion object {
    /**
     * The result broadcast has to use this action, with its boolean outcome under
     * SEND_REPORT_STATUS.
     */
    const val SEND_REPORT_BROADCAST = "send_report_broadcast"
    const val SEND_REPORT_STATUS = "send_report_status"

    /**
     * The entity's type string becomes the report mode and its id the report link, both read back
     * on send.
     */
    fun newInstance(entity: Entity): ReportFragment {
      val fragment = ReportFragment()

      val args = Bundle()
      args.putString("mode", entity.entity)
      args.putLong("link", entity.id)
      fragment.arguments = args

      return fragment
    }
  }
}
