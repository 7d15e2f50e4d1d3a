/*
 * Connects FormAuthFragment's five view fields to the views of its inflated layout, and clears
 * them again. bind looks up each view by id through the Finder and casts it to the field's type;
 * the quoted field name is what the Finder uses to report a missing or mismatched view. unbind
 * sets the same five fields back to null, so the fragment must not use them after that.
 */
package net.lanranor.appgrade.login;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;

import net.lanranor.R;

public class FormAuthFragment$$ViewBinder<T extends FormAuthFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local view is reused for every field, and each required lookup is cast at once. An
        // id missing from the layout therefore stops binding before any later field is set.
        View view;
        view = finder.findRequiredView(source, R.id.form_auth_frame_layout, "field 'mFrameLayout'");
        target.mFrameLayout = finder.castView(view, R.id.form_auth_frame_layout, "field 'mFrameLayout'");
        view = finder.findRequiredView(source, R.id.header, "field 'mHeader'");
        target.mHeader = finder.castView(view, R.id.header, "field 'mHeader'");
        view = finder.findRequiredView(source, R.id.tabs, "field 'mTabLayout'");
        target.mTabLayout = finder.castView(view, R.id.tabs, "field 'mTabLayout'");
        view = finder.findRequiredView(source, R.id.pages, "field 'mViewPager'");
        target.mViewPager = finder.castView(view, R.id.pages, "field 'mViewPager'");
        view = finder.findRequiredView(source, R.id.form_auth_title, "field 'mFormAuthTitle'");
        target.mFormAuthTitle = finder.castView(view, R.id.form_auth_title, "field 'mFormAuthTitle'");
    }

    @Override
    public void unbind(T target) {
        target.mFrameLayout = null;
        target.mHeader = null;
        target.mTabLayout = null;
        target.mViewPager = null;
        target.mFormAuthTitle = null;
    }
}
