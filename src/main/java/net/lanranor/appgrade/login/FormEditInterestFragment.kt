/*
 * Lets a participant choose interest subcategories for an event and sends the choice to the
 * server. onCreate resolves the event slug and loads the stored interest ids into categoriesIds.
 * onActivityCreated groups subcategories by parent in categoriesMap and builds one card per super
 * category, with a checkbox row for each subcategory. Checkbox clicks add or remove ids in
 * categoriesIds. The save button checks those ids against the required super categories before
 * connect fills person and doRequest registers mLoginReceiver and sends the edit request.
 */
package net.lanranor.appgrade.login

import android.content.IntentFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import net.lanranor.AppgradeApplication
import net.lanranor.R
import net.lanranor.analytics.events.PageView
import net.lanranor.contentmanager.RequestParams
import net.lanranor.contentmanager.RestManager
import net.lanranor.contentmanager.callback.put.EditMyInterestCallback
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody
import net.lanranor.contentmanager.callback.put.jsonbody.PersonCategory
import net.lanranor.database.AppgradeDatabase
import net.lanranor.model.Category
import net.lanranor.model.User
import net.lanranor.util.ResourceManager
import net.lanranor.views.BorderlessButton
import net.lanranor.views.Toast

open class FormEditInterestFragment : FormCallbackFragment() {

    private var personId: Long = 0
    /**
     * Request body for the edit: connect fills its id, type and categories just before doRequest
     * sends it, and the same instance is passed to EditMyInterestCallback.
     */
    private var person = PersonCategory()
    private var userId = ""
    /**
     * Selected subcategory ids. They are seeded from the database in onCreate, changed by the
     * checkbox listeners, and assigned to person.category on save.
     */
    private var categoriesIds = ArrayList<Long>()
    /**
     * Maps a super category id to its subcategories in cursor order; getSubcategories replaces it
     * on each build.
     */
    private var categoriesMap = HashMap<Long, ArrayList<Category>>()

    /**************************************************************************************************************************
     * Methods
     */

    inner class OnCheckBoxClickListener(internal var id: Long, internal var category: String) : View.OnClickListener {
        // The listener is attached to the checkbox itself, so the lookup finds that same view and
        // reads its state after the toggle. The contains checks keep each id at most once in the
        // list, so a single remove clears it.
        override fun onClick(view: View) {
            val checkBox = view.findViewById<CheckBox>(R.id.checkBox_id)
            if (checkBox.isChecked) {
                if (!categoriesIds.contains(this.id)) {
                    categoriesIds.add(this.id)
                }
            } else {
                if (categoriesIds.contains(this.id)) {
                    categoriesIds.remove(this.id)
                }
            }
        }
    }

    /**************************************************************************************************************************
     * Init
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing arguments bundle is treated as empty, so getString falls back to the default
        // slug.
        val args = arguments ?: Bundle()
        // Without arguments (newInstance skips them for an empty slug) the current event is used.
        this.mEventSlug = args.getString(EVENT_SLUG, AppgradeApplication.getCurrentEventSlug())

        // Participant and user ids are looked up per event slug, so they match mEventSlug.
        this.personId = User.getParticipantId(mEventSlug)
        this.userId = User.getUserId(mEventSlug)

        // The cursor must not be null, or the !! throws. Each row adds its category_id, so
        // interests saved earlier start out selected.
        val cursor = AppgradeDatabase.getInstance().retrieveMyInterests(mEventSlug)
        while (cursor!!.moveToNext()) {
            this.categoriesIds.add(cursor.getLong(cursor.getColumnIndex("category_id")))
        }
        cursor.close()

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        baseActivity.configureActionBar(ResourceManager.getString(R.string.login_form_interest_title, mEventSlug))

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_form_register_interest, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // view is non-null here because onCreateView returned the inflated layout.
        view!!.findViewById<TextView>(R.id.interestMessageDescription)
                .text = ResourceManager.getString(R.string.login_form_interest_description, mEventSlug)
        view!!.findViewById<BorderlessButton>(R.id.saveButton)
                .text = ResourceManager.getString(R.string.login_form_interest_save, mEventSlug)

        view!!.findViewById<BorderlessButton>(R.id.saveButton).setOnClickListener {
            // If a required super category still has no selected subcategory, only the toast is
            // shown and no request is sent.
            if (AppgradeDatabase.getInstance()
                    .hasRequiredLoginOptionSuperCategoriesNotSelected(mEventSlug, categoriesIds))
            // check selected categories
            {
                Toast.makeText(activity,
                        ResourceManager.getString(R.string.login_form_interest_empty, mEventSlug),
                        Toast.LENGTH_LONG).show()
            } else {
                connect()
            }
        }

        createParentCategoryRows()
    }

    private fun connect() {

        // A fresh User is built from the session uuid on every save, and it gets an empty
        // PersonBody. The chosen categories travel in person instead.
        val userToken = AppgradeApplication.getUserSession().uuid
        mUser = User(userToken)

        mUser!!.person = PersonBody()
        person.id = personId
        person.type = "participant"
        person.category = categoriesIds

        doRequest()
    }

    override fun doRequest() {
        val context = this.context
        // Without a context the receiver is not registered, yet the request below is still sent.
        if (context != null) {
            LocalBroadcastManager.getInstance(context)
                .registerReceiver(mLoginReceiver, IntentFilter(FORM_LOGIN_BROADCAST))
        }

        baseActivity.showProgressDialog(ResourceManager.getString(R.string.login_loading, mEventSlug))
        val ralfRequest = RestManager.createRalfClient(mEventSlug, 120)
        val params = RequestParams(ralfRequest, false)
        params.eventSlug = mEventSlug
        // The API takes a list of persons, so the single person is wrapped in a one-element list.
        val personParam = ArrayList<PersonCategory>()
        personParam.add(person)
        params.request.editMyInterest(personParam, params.source, EditMyInterestCallback(params, person))
    }

    /**************************************************************************************************************************
     * Auxiliar method
     */

    private fun createParentCategoryRows() {
        // Must run before the loop, because every super category looks up its subcategories in
        // categoriesMap.
        getSubcategories()

        val cursor = AppgradeDatabase.getInstance().retrieveLoginOptionSuperCategories(mEventSlug)
        while (cursor!!.moveToNext()) {

            val id = cursor.getLong(cursor.getColumnIndex("_id"))
            val parentCategoryName = cursor.getString(cursor.getColumnIndex("name"))
            val subcategories = this.categoriesMap[id]

            // A super category with no subcategories gets no card at all.
            if (subcategories != null) {

                val convertView = layoutInflater.inflate(R.layout.view_category, null)
                val linearLayout = convertView.findViewById<LinearLayout>(R.id.linearLayoutTextViews)

                val titleTextView = convertView.findViewById<TextView>(R.id.textViewTitle)
                titleTextView.text = parentCategoryName
                titleTextView.setTextColor(AppgradeApplication.listSectionColor)

                // The header card is added to interestCardList before its rows are filled, and the
                // rows go into the card's own linearLayoutTextViews.
                view!!.findViewById<LinearLayout>(R.id.interestCardList).addView(convertView)

                for (i in subcategories.indices) {
                    val subcategory = subcategories[i]

                    val row = layoutInflater.inflate(R.layout.row_category, null)
                    val colorView = row.findViewById<ImageView>(R.id.category_color)
                    val nameView = row.findViewById<TextView>(R.id.category_id)
                    val checkBox = row.findViewById<CheckBox>(R.id.checkBox_id)

                    // A non-empty colour must be in a format Color.parseColor accepts, or it
                    // throws. An empty colour leaves the default background of the swatch.
                    if (!TextUtils.isEmpty(subcategory.color)) {
                        val drawable = colorView.background
                        if (drawable != null) {
                            drawable.colorFilter = PorterDuffColorFilter(Color.parseColor(subcategory.color), PorterDuff.Mode.SRC_ATOP)
                        }
                    }
                    nameView.text = subcategory.name
                    // The initial state comes from categoriesIds, so a subcategory saved earlier
                    // shows as checked.
                    checkBox.isChecked = categoriesIds.contains(subcategory.id)

                    checkBox.setOnClickListener(OnCheckBoxClickListener(subcategory.id, subcategory.name))

                    linearLayout.addView(row)
                }
            }
        }
        cursor.close()
    }

    private fun getSubcategories() {
        // A new map is used so a second build does not append the same subcategories again.
        this.categoriesMap = HashMap()

        val cursor = AppgradeDatabase.getInstance().retrieveLoginOptionSubCategories(mEventSlug)

        var category: Category
        while (cursor!!.moveToNext()) {
            category = Category()

            category.id = cursor.getLong(cursor.getColumnIndex("_id"))
            category.name = cursor.getString(cursor.getColumnIndex("name"))
            category.info = cursor.getString(cursor.getColumnIndex("info"))
            category.parent = cursor.getLong(cursor.getColumnIndex("parent"))
            category.color = cursor.getString(cursor.getColumnIndex("color"))

            // Groups by parent. For example, rows with parents 7, 7 and 9 give {7: [first,
            // second], 9: [third]}.
            var subcategories: ArrayList<Category>? = this.categoriesMap[category.parent]
            if (subcategories == null) {
                subcategories = ArrayList()
                this.categoriesMap[category.parent] = subcategories
            }
            subcategories.add(category)
        }
        cursor.close()
    }

    /**************************************************************************************************************************
     * Interface methods
     */

    override fun getPageView(): PageView {
        // Reports this screen as entity "auth" and type "categories" to analytics.
        return PageView().setEntity("auth").setType("categories")
    }


    companion object {

        const val EVENT_SLUG = "eventSlug"

        /**
         * Builds the fragment for one event. A non-empty slug is passed through the EVENT_SLUG
         * argument that onCreate reads.
         */
        fun newInstance(eventSlug: String): FormEditInterestFragment {

            val fragment = FormEditInterestFragment()
            // An empty slug stores no arguments, so onCreate uses the current event.
            if (!TextUtils.isEmpty(eventSlug)) {
                val args = Bundle()
                args.putString(EVENT_SLUG, eventSlug)
                fragment.arguments = args
            }

            return fragment
        }
    }


}
