/*
 * Fills the shared empty layout with the unknown-entity title, description and no-content image.
 */
package net.lanranor.appgrade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.util.ResourceManager;

/** What a link to a mode the app does not know shows. */
public class UnknownEntityFragment extends ContentFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.empty_layout, container, false);
        // Set explicitly so that the message shows whatever visibility the layout's root declares.
        view.setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.empty_title)).setText(ResourceManager.getString(R.string.unknown_entity_title));
        ((TextView) view.findViewById(R.id.empty_description)).setText(ResourceManager.getString(R.string.unknown_entity_description));
        ((ImageView) view.findViewById(R.id.empty_image)).setImageResource(R.drawable.no_content_image);
        return view;
    }
}
