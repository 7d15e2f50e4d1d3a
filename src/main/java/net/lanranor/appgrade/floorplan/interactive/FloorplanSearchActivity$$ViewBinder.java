/*
 * Binds the search activity's tab strip and pager fields to the views with ids tabs and pages, and
 * clears those fields again on unbind.
 */
package net.lanranor.appgrade.floorplan.interactive;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;

import net.lanranor.R;

public class FloorplanSearchActivity$$ViewBinder<T extends FloorplanSearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, naming the field, if the view is absent, so a layout without these
    // ids cannot bind.
    view = finder.findRequiredView(source, R.id.tabs, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tabs, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.pages, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.pages, "field 'mViewPager'");
  }

  @Override public void unbind(T target) {
    target.mTabLayout = null;
    target.mViewPager = null;
  }
}
