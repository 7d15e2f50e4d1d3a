/*
 * Builds the interest step of sign-up from the login option categories in the database: one titled
 * group per super category, with a checkbox row for each sub category whose parent is that group.
 * Checking and unchecking a box keeps the list of chosen ids in step. Saving is refused when a
 * required group has nothing chosen. Otherwise the person and the user are built from the earlier
 * steps' fields in the arguments, plus the chosen ids, and the request is started.
 */
package net.lanranor.appgrade.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import net.lanranor.AppgradeApplication
import net.lanranor.R
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody
import net.lanranor.database.AppgradeDatabase
import net.lanranor.model.User
import net.lanranor.util.ResourceManager
import net.lanranor.views.Toast

/**
 * Sign-up, last step: the interests (login option categories, a group per super category); a
 * required group left empty is refused. Then the account is created with every sign-up field.
 */
open class FormInterestFragment : FormCallbackFragment() {
    /**
     * Holds the ids of the checked sub categories in the order they were checked; unchecking
     * removes the id. It is not kept in the saved state.
     */
    private val chosen = ArrayList<Long>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // newInstance puts no event_slug, so on that path the current event's slug is used. The
        // slug also fills the texts built in onCreateView.
        mEventSlug = arguments?.getString("event_slug") ?: AppgradeApplication.getCurrentEventSlug()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_form_register_interest, container, false)
        view.findViewById<TextView>(R.id.interestMessageDescription).text =
                ResourceManager.getString(R.string.login_form_interest_description, mEventSlug)
        val list = view.findViewById<LinearLayout>(R.id.interestCardList)
        val database = AppgradeDatabase.getInstance()
        // use closes each cursor when its block ends, including on an exception.
        database.retrieveLoginOptionSuperCategories(mEventSlug).use { groups ->
            while (groups.moveToNext()) {
                val group = inflater.inflate(R.layout.view_category, list, false)
                group.findViewById<TextView>(R.id.textViewTitle).text = groups.getString(groups.getColumnIndexOrThrow("name"))
                list.addView(group)
                val rows = group.findViewById<LinearLayout>(R.id.linearLayoutTextViews)
                // The sub category query runs again for every group and skips rows of other
                // parents. With 3 groups it is read 3 times. Each row appears under the group
                // whose _id equals its parent, and under none if no group matches.
                database.retrieveLoginOptionSubCategories(mEventSlug).use { categories ->
                    while (categories.moveToNext()) {
                        if (categories.getLong(categories.getColumnIndexOrThrow("parent")) != groups.getLong(groups.getColumnIndexOrThrow("_id"))) continue
                        val id = categories.getLong(categories.getColumnIndexOrThrow("_id"))
                        val row = inflater.inflate(R.layout.row_category, rows, false)
                        row.findViewById<TextView>(R.id.category_id).text = categories.getString(categories.getColumnIndexOrThrow("name"))
                        // id is captured per row, so each listener adds or removes only its own
                        // category.
                        row.findViewById<CheckBox>(R.id.checkBox_id).setOnCheckedChangeListener { _, checked ->
                            if (checked) chosen.add(id) else chosen.remove(id)
                        }
                        rows.addView(row)
                    }
                }
            }
        }
        view.findViewById<TextView>(R.id.saveButton).text = ResourceManager.getString(R.string.login_form_interest_save, mEventSlug)
        view.findViewById<View>(R.id.saveButton).setOnClickListener { save() }
        return view
    }

    private fun save() {
        // The check runs against the chosen ids. On refusal nothing is sent and the form keeps its
        // state.
        if (AppgradeDatabase.getInstance().hasRequiredLoginOptionSuperCategoriesNotSelected(mEventSlug, chosen)) {
            Toast.makeText(activity, ResourceManager.getString(R.string.login_form_interest_empty, mEventSlug), Toast.LENGTH_LONG).show()
            return
        }
        // requireArguments throws when the fragment has no arguments, so it must be created
        // through newInstance or given the bundle that bundle() builds.
        val args = requireArguments()
        val person = PersonBody()
        person.setName(args.getString(NAME))
        person.setEmail(args.getString(EMAIL))
        person.setPhone(args.getString(PHONE))
        person.setInfo(args.getString(INFO))
        person.setJobTitle(args.getString(JOB_TITLE))
        person.setCompanyName(args.getString(COMPANY))
        // Fixed values: every account created here is a participant marked as available for
        // meetings.
        person.setIsAvailableForMeeting(1)
        person.setType("participant")
        person.setCategories(chosen)
        // The user takes the session's uuid and uses the e-mail as its name. mUser is filled
        // before doRequest is called.
        mUser = User(AppgradeApplication.getUserSession().uuid)
        mUser.setName(args.getString(EMAIL))
        mUser.setPassword(args.getString(PASSWORD))
        mUser.setPerson(person)
        doRequest()
    }

    companion object {
        const val NAME = "name"
        const val EMAIL = "email"
        const val PASSWORD = "password"
        const val PHONE = "phone"
        const val INFO = "info"
        const val JOB_TITLE = "jobTitle"
        const val COMPANY = "company"
        const val LINKEDIN_URL = "linkedin_url"

        fun newInstance(name: String, email: String, password: String, phone: String, info: String, jobTitle: String,
                        company: String, linkedinUrl: String): FormInterestFragment =
                FormInterestFragment().apply { arguments = bundle(name, email, password, phone, info, jobTitle, company, linkedinUrl) }

        /**
         * newInstance builds its arguments through this method, so the keys written here match the
         * ones save reads back.
         */
        fun bundle(name: String, email: String, password: String, phone: String, info: String, jobTitle: String,
                   company: String, linkedinUrl: String) = Bundle().apply {
            putString(NAME, name); putString(EMAIL, email); putString(PASSWORD, password); putString(PHONE, phone)
            putString(INFO, info); putString(JOB_TITLE, jobTitle); putString(COMPANY, company); putString(LINKEDIN_URL, linkedinUrl)
        }
    }
}
