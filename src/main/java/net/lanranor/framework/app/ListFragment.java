/*
 * Base list screen that inflates a layout with a list, an empty-state panel, a swipe-refresh
 * container and a shadow view, starting with the list shown. showEmptyView hides the list and
 * fills the panel's title, description and image for one of three cases: a search with no results,
 * an empty favourites list, or a message specific to the list type. Page views report the list's
 * entity, type and favourite flag. Subclasses set mListType, mListEntity and mIsFavorite.
 */
package net.lanranor.framework.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import net.lanranor.R;
import net.lanranor.analytics.events.PageView;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;

public abstract class ListFragment extends ContentFragment {
    protected ListView mListView;
    protected LinearLayout mEmptyView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected boolean mIsFavorite = false;
    protected View mShadowLayout;

    protected String mListType;
    protected String mListEntity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        mListView = (ListView) view.findViewById(R.id.listView);
        mEmptyView = (LinearLayout) view.findViewById(R.id.empty_layout);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mShadowLayout = view.findViewById(R.id.shadow_view);
        mListView.setVisibility(View.VISIBLE);
        // The empty panel stays hidden until showEmptyView is called; nothing here switches back
        // to the list afterwards.
        mEmptyView.setVisibility(View.GONE);
        return view;
    }

    protected void showEmptyView(boolean search) {
        mListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);

        String emptyTitle = "";
        String emptyDescription = "";
        int emptyImage = R.drawable.no_content_image;

        // Search takes priority over favourites, so an empty search inside a favourites list shows
        // the search message.
        if (search) {
            emptyTitle = ResourceManager.getString(R.string.search_empty_title);
            emptyDescription = ResourceManager.getString(R.string.search_empty_description);
            emptyImage = R.drawable.search_empty_image;

        } else if (mIsFavorite) {
            emptyTitle = ResourceManager.getString(R.string.favorite_empty_title);
            emptyDescription = ResourceManager.getString(R.string.favorite_empty_description);
            emptyImage = R.drawable.favorite_empty_image;

        } else {
            // Texts are looked up by a name built from the list type. For example, type "news"
            // reads news_empty_title, and an empty lookup falls back to the default text. The
            // image stays the generic one in this case.
            emptyTitle = ResourceManager.getString(mListType + "_empty_title").isEmpty() ? ResourceManager.getString(R.string.default_empty_title) : ResourceManager.getString(mListType + "_empty_title");
            emptyDescription = ResourceManager.getString(mListType + "_empty_description").isEmpty() ? ResourceManager.getString(R.string.default_empty_description) : ResourceManager.getString(mListType + "_empty_description");
        }

        ColoredTextView title = mEmptyView.findViewById(R.id.empty_title);
        title.setText(emptyTitle);

        TextView description = mEmptyView.findViewById(R.id.empty_description);
        description.setText(emptyDescription);

        ColoredImageView image = mEmptyView.findViewById(R.id.empty_image);
        image.setImageResource(emptyImage);

        //Gambiarra para esconder a imagem da tela de empty, em messages ou mails
        //TODO: idealmente, melhorar a logica utilizada em empty_image em um todo
        if (mListType.equals("message") || mListType.equals("mail")) {
            mEmptyView.findViewById(R.id.empty_image).setVisibility(View.GONE);
        }
    }

    @Override
    protected PageView getPageView() {
        // Without an entity there is nothing to report, and returning null makes canTrack skip the
        // page view.
        if(mListEntity == null) {
            return null;
        }

        return new PageView()
                .setEntity(this.mListEntity)
                .setType(this.mListType)
                .setFavorite(this.mIsFavorite);
    }
}
