/*
 * Binds the banner_frame view of the activity's layout to mBannerView on bind, failing when that
 * view is absent, and clears the field again on unbind.
 */
package net.lanranor.framework.app;

import android.view.View;
import net.lanranor.R;

import butterknife.ButterKnife;

public class BaseActivity$$ViewBinder<T extends BaseActivity> implements ButterKnife.ViewBinder<T> {

    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.mBannerView = (View) finder.castView((View) finder.findRequiredView(source, R.id.banner_frame, "field 'mBannerView'"), R.id.banner_frame, "field 'mBannerView'");
    }

    public void unbind(T target) {
        target.mBannerView = null;
    }
}
