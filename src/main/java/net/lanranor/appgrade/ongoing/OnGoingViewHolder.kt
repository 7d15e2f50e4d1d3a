/*
 * Fills one list row from an OnGoing item: title and time range, favorite icon, recommendation
 * tag, RSVP indicator with remaining slots, a marker shown while the item is running, and colored
 * category tags. Formatters, drawable ids and resource strings are resolved once per holder (the
 * companion strings once per process), and bindViewHolder is then called for each item placed in
 * the row. Bookmarks are looked up by the keys "favorite", "recommendation" and "rsvp", and an
 * entry counts only when its active value is exactly 1. Optional views get their visibility set on
 * both branches, so a reused row never keeps the previous item's state.
 */
package net.lanranor.appgrade.ongoing

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import net.lanranor.AppgradeApplication
import net.lanranor.R
import net.lanranor.model.Category
import net.lanranor.model.OnGoing
import net.lanranor.util.DateFormatter
import net.lanranor.util.ResourceManager
import net.lanranor.views.FlowLayout

/**
 * View Holder for [OnGoing] list items.
 */
class OnGoingViewHolder(val view: View) {
    private val dateFormat = SimpleDateFormat(STRING_DATE_FORMAT + " | EEEE", Locale.getDefault())
    private val timeFormat = SimpleDateFormat(STRING_TIME_FORMAT, Locale.getDefault())
    private val listSectionColor = AppgradeApplication.listSectionColor
    private val favoriteOnImg = R.drawable.ic_favorite_on
    private val favoriteOffImg = R.drawable.ic_favorite_off
    private val rsvpOnImg = R.drawable.ic_visited_on
    private val rsvpOffImg = R.drawable.ic_visited_off
    /**
     * Resolved once at construction and reused on every bind.
     */
    private val recommendationText: String = ResourceManager.getString(R.string.recommendation_tag)

    fun bindViewHolder(onGoing: OnGoing) {
        view.findViewById<TextView>(R.id.ongoing_title).text = onGoing.name

        // The start and end values are epoch milliseconds; SimpleDateFormat.format accepts a
        // Number and treats it as milliseconds. The two times are joined by the attraction_hour
        // string, which the companion pads with a space on each side.
        val dateText: String = timeFormat.format(onGoing.startDate) + STRING_ATTRACTION_HOUR +
                timeFormat.format(onGoing.endDate)
        view.findViewById<TextView>(R.id.ongoing_date).text = DateFormatter.correctTime(dateText)

        // Stays off when bookmarks is null, the key is missing or active is anything other than 1.
        var img = favoriteOffImg
        onGoing.bookmarks?.let { bookmarks ->
            val entity = bookmarks["favorite"]
            if (entity != null && entity.active == 1) {
                img = favoriteOnImg
            }
        }
        view.findViewById<ImageView>(R.id.ongoing_favorite).setImageResource(img)

        // The recommendation tag is set on every bind, hidden when there are no bookmarks
        onGoing.bookmarks.let { bookmarks ->
            var visibility = View.GONE
            val entity = bookmarks?.get("recommendation")
            if (entity != null && entity.active == 1) {
                visibility = View.VISIBLE
            }

            val textView = view.findViewById<TextView>(R.id.ongoing_recommendation_tag)
            textView.visibility = visibility
            textView.text = recommendationText
            (textView.background as GradientDrawable).setColor(listSectionColor)
        }

        // When RSVP is disabled the view is only hidden and its text is left untouched.
        if (onGoing.isRSVPEnable) {
            // Used as a flag; 1 selects the checked icon on the RSVP label.
            var isChecked = 0
            onGoing.bookmarks?.let { bookmarks ->
                val entity = bookmarks["rsvp"]
                if (entity != null && entity.active == 1) {
                    isChecked = 1
                }
            }

            view.findViewById<TextView>(R.id.ongoing_rsvp).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.ongoing_rsvp).setCompoundDrawablesWithIntrinsicBounds(if (isChecked != 0) rsvpOnImg else rsvpOffImg, 0, 0, 0)

            // With zero or fewer slots there is no remaining-slot text.
            if (onGoing.slots > 0) {
                // Remaining slots are slots minus rsvpCount: slots 10 with rsvpCount 9 gives 1 and
                // the singular string; rsvpCount 7 gives 3 and the plural one. Zero or a negative
                // remainder, when rsvpCount reaches or passes slots, also takes the plural string.
                val stringRes: Int =
                    if (onGoing.slots - onGoing.rsvpCount == 1)
                        R.string.quantity_rsvp_slots_singular
                    else
                        R.string.quantity_rsvp_slots_plural
                val count = onGoing.slots - onGoing.rsvpCount
                view.findViewById<TextView>(R.id.ongoing_rsvp).text = String
                    .format(ResourceManager.getString(stringRes), count)
            } else {
                view.findViewById<TextView>(R.id.ongoing_rsvp).text = ""
            }
        } else {
            view.findViewById<TextView>(R.id.ongoing_rsvp).visibility = View.GONE
        }

        val start = Date(onGoing.startDate)
        val end = Date(onGoing.endDate)
        // after and before are strict, so at exactly the start or end instant the marker is
        // hidden.
        val now = Date()
        view.findViewById<ImageView>(R.id.ongoing_now).visibility =
        if (now.after(start) && now.before(end))
            View.VISIBLE
        else
            View.GONE


        // Cleared before tags are added so a reused row does not pile up tags from earlier items.
        view.findViewById<FlowLayout>(R.id.categories_layout).removeAllViews()

        val coloredCategories: List<Category> = onGoing.coloredCategories

        var textColor = 0
        if (coloredCategories.isNotEmpty()) {

            val inflater =
                view.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            view.findViewById<FlowLayout>(R.id.categories_layout).visibility = View.VISIBLE

            for (category: Category in coloredCategories) {
                val tagView: TextView =
                    inflater.inflate(R.layout.text_view_tag, null, false) as TextView
                tagView.visibility = View.VISIBLE
                tagView.text = category.name
                // Reset to the default for each category so one category's color cannot carry over
                // to the next; an unparseable color string makes Color.parseColor throw
                // IllegalArgumentException.
                textColor = view.context.resources.getColor(R.color.default_category_color)
                if (!category.color.isNullOrEmpty())
                    textColor = Color.parseColor(category.color)
                (tagView.background as GradientDrawable).setColor(textColor)
                view.findViewById<FlowLayout>(R.id.categories_layout).addView(tagView)
            }
        } else
            view.findViewById<FlowLayout>(R.id.categories_layout).visibility = View.GONE
    }

    /**
     * Initialized once, on first use of the companion, and shared by all holders.
     */
    companion object {
        private val STRING_TIME_FORMAT: String = ResourceManager.getString(R.string.time_format)
        private val STRING_DATE_FORMAT: String = ResourceManager.getString(R.string.date_format)
        private val STRING_ATTRACTION_HOUR: String =
            " ${ResourceManager.getString(R.string.attraction_hour)} "
    }
}
