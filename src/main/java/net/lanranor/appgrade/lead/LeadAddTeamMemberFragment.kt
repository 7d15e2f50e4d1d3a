/*
 * Lets a lead user add someone to their team by email, then waits for the result of the request
 * through a local broadcast. A click on the add button opens a progress dialog and looks the email
 * up in the local database to fill createPerson. It then checks the connection, the email format
 * and whether the person already has a team, and passes the person to RequestsManager with the
 * current user's team. The outcome arrives as "PERSON_POST_BROADCAST" at a receiver registered in
 * onCreate and removed in onDestroy. On success the screen shows a toast and closes; otherwise it
 * shows an error dialog, which also closes the progress dialog.
 */
package net.lanranor.appgrade.lead

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import net.lanranor.AppgradeApplication
import net.lanranor.R
import net.lanranor.appgrade.login.FormCallbackFragment
import net.lanranor.contentmanager.RequestsManager
import net.lanranor.contentmanager.callback.post.jsonbody.NewPerson
import net.lanranor.database.AppgradeDatabase
import net.lanranor.model.User
import net.lanranor.util.EmailValidator
import net.lanranor.util.KeyboardResources
import net.lanranor.util.Reachability
import net.lanranor.util.ResourceManager
import net.lanranor.views.BorderlessButton
import net.lanranor.views.Toast

class LeadAddTeamMemberFragment : FormCallbackFragment() {

    /**
     * Person sent with the request. It lives across clicks, so before each attempt
     * retrievePersonByEmail either refills it from the database or replaces it with a fresh
     * NewPerson.
     */
    private var createPerson = NewPerson()

    /**
     * Answers the "PERSON_POST_BROADCAST" sent after the person request; it is registered for the
     * fragment's whole life, so a result that arrives while paused is handled once it resumes.
     */
    private val createTeamMemberReceiver:BroadcastReceiver  = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // When keepUntilResumed returns true, nothing more runs in this call; the lambda it
            // receives re-enters onReceive with the same context and intent.
            if (keepUntilResumed { onReceive(context, intent) }) return
            baseActivity.dismissProgressDialog()
            // A missing "success" extra counts as failure.
            if (intent?.getBooleanExtra("success", false) as Boolean) {
                Toast.makeText(this@LeadAddTeamMemberFragment.context, ResourceManager.getString(R.string.lead_member_invitation_success),
                        Toast.LENGTH_LONG).show()
                // Popping the back stack closes the form once the person was added.
                baseActivity.supportFragmentManager.popBackStack()
            } else {
                showErrorMessageDialog(ErrorType.NotPossibleToAddTeamMember)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        baseActivity.configureActionBar(ResourceManager.getString(R.string.lead_member_form_title))
        mEventSlug = AppgradeApplication.getCurrentEventSlug()
        val ctx = context
        if (ctx != null) {
            // Registering here rather than in onResume keeps the receiver listening while the
            // fragment is paused. The matching unregister is in onDestroy, and both are skipped
            // when context is null.
            LocalBroadcastManager.getInstance(ctx).registerReceiver(
                    createTeamMemberReceiver,
                    IntentFilter("PERSON_POST_BROADCAST"))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_lead_add_team_member, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initialize()
        KeyboardResources.showKeyboard(activity)
        // The watcher is attached after initialize has disabled the button, so the button stays
        // disabled until the first text change.
        onEmailInputChange()
    }

    override fun onDestroy() {
        super.onDestroy()
        val ctx = context
        if (ctx != null) {
            // Uses the same LocalBroadcastManager instance as the registration, so results stop
            // being delivered once the fragment is destroyed.
            LocalBroadcastManager.getInstance(ctx).unregisterReceiver(createTeamMemberReceiver)
        }
    }

    override fun onStop() {
        super.onStop()
        KeyboardResources.hideKeyboard(activity)
    }

    private fun initialize() {
        // mainColor and mainTextColor are asserted non-null, so a null value throws here.
        requireView().findViewById<LinearLayout>(R.id.overlaid).setBackgroundColor(AppgradeApplication.mainColor!!)

        val description = requireView().findViewById<TextView>(R.id.leadMemberMessageDescription)
        description.text = ResourceManager.getString(R.string.lead_member_form_description)
        requireView().findViewById<TextView>(R.id.leadMemberMessageDescription)
                .setTextColor(AppgradeApplication.mainTextColor!!)

        val emailTitle = requireView().findViewById<TextView>(R.id.leadFormEmailTitle)
        emailTitle.text = ResourceManager.getString(R.string.lead_email)

        val emailField = requireView().findViewById<EditText>(R.id.leadFormEmail)
        emailField.hint = ResourceManager.getString(R.string.lead_member_form_email_hint)

        requireView().findViewById<EditText>(R.id.leadFormEmail).requestFocus()

        val addMemberButton = requireView().findViewById<BorderlessButton>(R.id.leadAddMemberButton)
        addMemberButton.text = ResourceManager.getString(R.string.lead_member_form_add_button)
        // Starts disabled because the email field starts empty; the watcher from
        // onEmailInputChange switches it afterwards.
        addMemberButton.isEnabled = false

        requireView().findViewById<BorderlessButton>(R.id.leadAddMemberButton)
                .setOnClickListener {
                    baseActivity.showProgressDialog(ResourceManager.getString(R.string.lead_member_invitation_loading))
                    // The lookup must run before addLeadMember, because addLeadMember decides on
                    // createPerson.team, which the lookup fills.
                    retrievePersonByEmail()
                    addLeadMember()
                }
    }

    private fun retrievePersonByEmail() {
        val database = AppgradeDatabase.getInstance()
        val personCursor = database.retrievePersonByEmail(requireView().findViewById<EditText>(R.id.leadFormEmail).text.toString())
        // Only the first matching row is used, and its columns are found by name.
        if (personCursor.moveToFirst()) {
            createPerson.id = personCursor.getInt(personCursor.getColumnIndex("_id"))
            createPerson.team = personCursor.getInt(personCursor.getColumnIndex("team"))
            createPerson.email = requireView().findViewById<EditText>(R.id.leadFormEmail).text.toString()
            createPerson.type = personCursor.getString(personCursor.getColumnIndex("type"))
        } else {
            // Resetting here stops the id and team of an earlier, different email from carrying
            // over into this attempt.
            createPerson = NewPerson()
        }
        personCursor.close()
    }

    private fun addLeadMember() {
        // The connection is checked first, so no email validation happens offline. The error
        // dialog also closes the progress dialog opened by the click.
        if (!Reachability.isConnected()) {
            showErrorMessageDialog(ErrorType.NoConnection)
            return
        }
        if (!TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.leadFormEmail).text) &&
                !EmailValidator.isInvalid(requireView().findViewById<EditText>(R.id.leadFormEmail).text)) {
            // A person whose stored team is positive already belongs to a team and is refused. For
            // example, team 7 shows the error, while team 0 goes on to saveMember.
            if (createPerson.team > 0) {
                showErrorMessageDialog(ErrorType.NotPossibleToAddTeamMember)
            } else {
                KeyboardResources.hideKeyboard(activity)
                saveMember()
            }
        } else {
            showErrorMessageDialog(ErrorType.IncorrectMail)
        }
    }

    private fun saveMember() {
        // An id of 0 is treated as a new person, so the email and the type "registered" are filled
        // in here. A person found in the database keeps the email and type read from the cursor.
        // In both branches the person gets the current user's team id.
        if (createPerson.id == 0) {
            createPerson.team = User.getTeamId().toInt()
            createPerson.email = requireView().findViewById<EditText>(R.id.leadFormEmail).text.toString()
            createPerson.type = "registered"
        } else {
            createPerson.team = User.getTeamId().toInt()
        }
        // The return value of this call is not used. The progress dialog opened by the click stays
        // up until createTeamMemberReceiver dismisses it.
        RequestsManager.createOrUpdatePerson(createPerson)
    }

    private fun onEmailInputChange() {
        requireView().findViewById<EditText>(R.id.leadFormEmail).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The button depends only on whether the field is empty; the email format is
                // checked in addLeadMember after the click.
                requireView().findViewById<BorderlessButton>(R.id.leadAddMemberButton).isEnabled = !TextUtils.isEmpty(
                        requireView().findViewById<EditText>(R.id.leadFormEmail).text)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }
        })
    }

    private fun showErrorMessageDialog(type: LeadAddTeamMemberFragment.ErrorType) {
        // The progress dialog is dismissed first because each error ends the attempt that the
        // click started.
        baseActivity.dismissProgressDialog()
        // Only NoConnection sets a title; the other two errors show an empty title and just the
        // message.
        var title = ""
        var message = ""
        when (type) {
            ErrorType.NotPossibleToAddTeamMember -> message = ResourceManager.getString(R.string.lead_member_not_possible_add_member)
            ErrorType.IncorrectMail -> message = ResourceManager.getString(R.string.login_error_incorrect_mail)
            ErrorType.NoConnection -> {
                title = ResourceManager.getString(R.string.lead_member_no_connection_title)
                message = ResourceManager.getString(R.string.lead_member_no_connection_description)
            }
        }
        val alertDialog = AlertDialog.Builder(activity)
        alertDialog.setTitle(title)
                .setMessage(message)
                .setNeutralButton(android.R.string.yes, null)
                .show()
    }

    /**
     * Failure causes passed to showErrorMessageDialog, each mapped to its own string resources
     * there.
     */
    enum class ErrorType {
        NotPossibleToAddTeamMember,
        IncorrectMail,
        NoConnection
    }
}
