package net.lanranor.util;

import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Entity;

import android.view.LayoutInflater;

/** A screen that shows one entity (mEntity). */
public class DetailFragment extends ContentFragment {
    protected LayoutInflater mInflater;

    /**
     * Exposes mEntity as the screen's entity, with no copy and no check.
     */
    @Override
    protected Entity getEntity() {
        return mEntity;
    }
}
