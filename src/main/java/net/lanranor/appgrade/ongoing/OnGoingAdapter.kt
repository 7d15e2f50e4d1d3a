/*
 * Feeds a sticky-header list of ongoing entries. Each row is bound through a view holder, and rows
 * are grouped under a header showing the formatted start day. The date pattern is a string
 * resource followed by the weekday name. updateData replaces the whole list, while updateCount
 * changes one row's RSVP count in place without refreshing.
 */
package net.lanranor.appgrade.ongoing

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import java.text.SimpleDateFormat
import java.util.Locale

import net.lanranor.R
import net.lanranor.model.OnGoing
import net.lanranor.util.ResourceManager
import net.lanranor.views.StickyListHeader

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter

class OnGoingAdapter(
        private val context: Context,
        private var onGoings: List<OnGoing>)
    : BaseAdapter(), StickyListHeadersAdapter {

    private val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private val dateFormat: SimpleDateFormat

    init {
        dateFormat = SimpleDateFormat("$STRING_DATE_FORMAT | EEEE", Locale.getDefault())
    }

    override fun getCount(): Int = onGoings.size

    override fun getItem(position: Int): OnGoing = onGoings[position]

    override fun getItemId(position: Int): Long = onGoings[position].id

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val viewHolder: OnGoingViewHolder
        val going = onGoings[position]
        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.cell_entity_ongoing, parent, false).apply {
                // A newly inflated row keeps its holder in the tag, so recycled views reuse it
                // instead of building a new one.
                viewHolder = OnGoingViewHolder(this).also { tag = it }
            }
        } else {
            view = convertView
            viewHolder = view.tag as OnGoingViewHolder
        }
        viewHolder.bindViewHolder(going)
        return view
    }

    override fun getHeaderView(position: Int, convertView: View?, parent: ViewGroup): View =
            (convertView ?: StickyListHeader(context)).also {
                (it as StickyListHeader).mText.text = dateFormat.format(onGoings[position].startDate).toUpperCase(Locale.getDefault())
            }

    /**
     * Rows whose formatted day text is the same share one header id, so consecutive entries on one
     * day sit under a single header.
     */
    override fun getHeaderId(position: Int): Long =
            dateFormat.format(onGoings[position].startDate).toUpperCase(Locale.getDefault()).hashCode().toLong()

    fun updateData(onGoings: ArrayList<OnGoing>) {
        this.onGoings = onGoings
        notifyDataSetChanged()
    }

    fun updateCount(position: Int, eventSlug: String, id: Long, rsvpCount: Int): Boolean =
            if (position >= 0 && position < onGoings.size) onGoings[position].run {
                // The count changes only if the row at that index still holds the same id and
                // event slug, and then the method returns true. An out-of-range index or a
                // mismatched row returns false. No notifyDataSetChanged is called here.
                this.id == id && this.eventSlug == eventSlug && run { this.rsvpCount = rsvpCount; true }
            } else false

    companion object {
        private val STRING_DATE_FORMAT = ResourceManager.getString(R.string.date_format)
    }
}
