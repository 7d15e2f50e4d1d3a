/*
 * Shows the people who liked a bookmark interaction by hosting a person list inside this fragment.
 * newInstance puts the interaction in the arguments, onCreate reads it back into mEntity, and
 * onViewCreated places a participant list for that interaction into the inflated container. The
 * page view reports entity "bookmark", type "like" and the interaction as its object.
 */
package net.lanranor.appgrade.bookmark

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.lanranor.R
import net.lanranor.analytics.events.PageView
import net.lanranor.appgrade.person.PersonListFragment
import net.lanranor.framework.app.ContentFragment
import net.lanranor.model.Interaction

class BookmarkLikeDetailFragment : ContentFragment() {
    override fun getPageView(): PageView {
        return PageView().setEntity("bookmark").setType("like").setObject(mEntity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mEntity = arguments?.getParcelable<Interaction>(ENTITY_KEY)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_parent, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val likersFragment = PersonListFragment.newInstance("participant")
        // The cast expects mEntity to hold an Interaction, so the fragment must be created through
        // newInstance for the argument to be present.
        likersFragment.setInteraction(mEntity as Interaction)
        likersFragment.setShouldTrack(false)
        val ft = childFragmentManager.beginTransaction()
        ft.replace(R.id.fragment_container, likersFragment)
        ft.commit()
    }

    companion object {
        /**
         * The key is prefixed with the full class name so it cannot clash with other keys in the
         * same arguments bundle.
         */
        const val ENTITY_KEY = "net.lanranor.appgrade.bookmark.BookmarkLikeDetailFragment.ENTITY_KEY"
        fun newInstance(interaction: Interaction): BookmarkLikeDetailFragment {
            val fragment = BookmarkLikeDetailFragment()
            val args = Bundle()
            args.putParcelable(ENTITY_KEY, interaction)
            fragment.arguments = args
            return fragment
        }
    }
}
