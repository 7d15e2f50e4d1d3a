/*
 * Hosts the sign-in screen for one event: a header image or title bar above a ViewPager of login
 * and, optionally, registration tabs. onCreate picks the event slug, and onCreateView inflates and
 * binds the layout. onViewCreated then installs a layout listener that hides the header while the
 * keyboard is open, sizes the header, and fills the tabs. Subclasses can swap the tab fragments
 * through the two retrieve methods, and the selected page decides the recorded page-view name.
 */
package net.lanranor.appgrade.login;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.analytics.events.PageView;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.AnalyticsHelperKt;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.TabPagerAdapter;

public class FormAuthFragment extends ContentFragment {

    protected static final String EVENT_SLUG = "event_slug";
    /**
     * The ratio of these two, 440/960, sets the banner height against the screen width in
     * setBannerViewSizeProportion.
     */
    private static final int BANNER_IMAGE_SIZE_WIDTH = 440;
    private static final int BANNER_IMAGE_SIZE_HEIGHT = 960;

    @Bind(R.id.form_auth_title)
    protected TextView mFormAuthTitle;
    @Bind(R.id.header)
    protected ImageView mHeader;
    @Bind(R.id.tabs)
    protected TabLayout mTabLayout;
    @Bind(R.id.pages)
    protected ViewPager mViewPager;
    @Bind(R.id.form_auth_frame_layout)
    protected FrameLayout mFrameLayout;
    /**
     * Set once in onCreate. It is used for the menu rule, the register-tab check and the tab
     * titles.
     */
    protected String mEventSlug;
    /**
     * Kept in a field so onDestroyView can remove the same listener instance that
     * configureHideHeader added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mHideHeaderListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onPrepareOptionsMenu is called and can hide the menu items.
        setHasOptionsMenu(true);

        // An explicit argument wins; without one, or without arguments at all, the app-wide
        // current event slug is used.
        if (getArguments() != null && getArguments().containsKey(EVENT_SLUG)) {
            mEventSlug = getArguments().getString(EVENT_SLUG);
        } else {
            mEventSlug = AppgradeApplication.getCurrentEventSlug();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getBaseActivity().configureActionBar("");
        View view = inflater.inflate(R.layout.fragment_form_auth, container, false);
        // The fields are bound here, before onViewCreated, which relies on every one of them being
        // set.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (AppgradeApplication.isAppContainer()) {
            // Inside the app container, only the app's own event hides every menu item. Other
            // events, and builds outside the container, keep the menu as it is.
            if (mEventSlug.equals(AppgradeApplication.getAppEventSlug())) {
                for (int i = 0; i < menu.size(); i++) {
                    menu.getItem(i).setVisible(false);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        configureHideHeader();
        configureHeader();
        configureTabs();
        // Assumes the activity has a support action bar; enables the up arrow for leaving the
        // form.
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // Hides the header while the soft keyboard takes up part of the screen
    private void configureHideHeader(){
        // This listener runs on every layout pass until onDestroyView removes it, so it keeps
        // overriding the visibility set in configureHeader.
        mHideHeaderListener = () -> {
            Rect rect = new Rect();
            getBaseActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

            // The height the keyboard and window decor take up. For example, a 2340 px root with a
            // visible frame from 0 to 1400 gives 940.
            float heightDiff = mFrameLayout.getRootView().getHeight() - (rect.bottom - rect.top);
            // 200 dp in pixels; at density 3 this is 600, so the example difference of 940 counts
            // as keyboard open.
            float max_diff = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getBaseActivity().getResources().getDisplayMetrics());

            // In the container the title bar stands in for the header, so the header stays gone
            // and the title toggles. Otherwise the title stays gone and the header toggles.
            if (AppgradeApplication.isAppContainer()) {
                mHeader.setVisibility(View.GONE);
                if (heightDiff > max_diff) {
                    mFormAuthTitle.setVisibility(View.GONE);
                } else {
                    mFormAuthTitle.setVisibility(View.VISIBLE);
                }
            } else {
                mFormAuthTitle.setVisibility(View.GONE);
                if (heightDiff > max_diff) {
                    mHeader.setVisibility(View.GONE);
                } else {
                    mHeader.setVisibility(View.VISIBLE);
                }
            }

        };
        mFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(mHideHeaderListener);
    }

    @Override
    public void onDestroyView() {
        // Removed before super so the lambda stops running on layout passes once the view is being
        // torn down.
        mFrameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(mHideHeaderListener);
        super.onDestroyView();
    }

    private void configureHeader(){
        // An empty image string means there is no banner outside the container.
        String imageUrl = ResourceManager.getString(R.string.event_login_image);
        if (AppgradeApplication.isAppContainer()) {
            mHeader.setVisibility(View.GONE);
            // Container mode: the title takes the bar color of the current event and the banner
            // height, in place of the image.
            mFormAuthTitle.setBackgroundColor(ResourceManager.getColor(R.color.main_bar_color, AppgradeApplication.getCurrentEventSlug()));
            mFormAuthTitle.setVisibility(View.VISIBLE);
            mFormAuthTitle.setText(ResourceManager.getString(R.string.container_form_auth_title));
            this.setBannerViewSizeProportion(mFormAuthTitle);
        } else if (!TextUtils.isEmpty(imageUrl)) {
            // The placeholder shows while loading, on failure and for an empty URI. The loaded
            // image is cached in memory and on disk.
            DisplayImageOptions.Builder displayImageOptionsBuilder = new DisplayImageOptions.Builder();
            displayImageOptionsBuilder.showImageOnFail(R.drawable.menu_cover_placeholder);
            displayImageOptionsBuilder.showImageOnLoading(R.drawable.menu_cover_placeholder);
            displayImageOptionsBuilder.showImageForEmptyUri(R.drawable.menu_cover_placeholder);
            displayImageOptionsBuilder.cacheInMemory(true);
            displayImageOptionsBuilder.cacheOnDisk(true);
            DisplayImageOptions displayOptions = displayImageOptionsBuilder.build();

            ImageLoader.getInstance().displayImage(imageUrl, mHeader, displayOptions);
            // The height is set at once and does not wait for the image to load.
            this.setBannerViewSizeProportion(mHeader);
        } else {
            mHeader.setVisibility(View.GONE);
        }
    }

    protected void configureTabs() {
        ArrayList<Tab> tabsList = new ArrayList<>();

        // The register tab is added only when the event has no registration-site string and the
        // disable flag is off. It then sits at index 0, ahead of login.
        if (TextUtils.isEmpty(ResourceManager.getString(R.string.login_registration_site, mEventSlug))
                && !ResourceManager.getFlag("login_register_disable", mEventSlug)) {
            tabsList.add(new Tab(ResourceManager.getString(R.string.register_title, mEventSlug), retrieveRegisterFragment(), ""));
        }
        tabsList.add(new Tab(ResourceManager.getString(R.string.login_title, mEventSlug), retrieveLoginFragment(), ""));

        // Uses the child fragment manager, so the tab fragments belong to this fragment.
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        tabPagerAdapter.setTabs(tabsList);
        mViewPager.setAdapter(tabPagerAdapter);

        mTabLayout.setBackgroundColor(ResourceManager.getColor(R.color.main_bar_color));
        mTabLayout.setTabTextColors(ResourceManager.getColor(R.color.main_text_color),ResourceManager.getColor(R.color.main_text_color));
        mTabLayout.setSelectedTabIndicatorColor(ResourceManager.getColor(R.color.main_text_color));

        // Each page change records a fresh page view for the tab now shown.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                registerPageView();
            }
        });

        mTabLayout.setupWithViewPager(mViewPager);

        // With only the login tab there is nothing to switch between, so the strip is hidden.
        if (tabsList.size() <= 1) {
            mTabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hook for subclasses to supply a different login tab; it is called once per configureTabs.
     */
    protected FormLoginFragment retrieveLoginFragment() {
        return new FormLoginFragment();
    }

    protected FormRegisterUserFragment retrieveRegisterFragment() {
        return new FormRegisterUserFragment();
    }

    @SuppressWarnings("deprecation")
    private void setBannerViewSizeProportion(View view) {
        // 440/960 ≈ 0.458. On a display 1080 px wide, the view height becomes (int)(1080 × 0.458)
        // = 495 px.
        float imageProportion = (float) BANNER_IMAGE_SIZE_WIDTH / BANNER_IMAGE_SIZE_HEIGHT;
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // Only the height changes, and requestLayout makes the new height take effect.
        view.getLayoutParams().height = (int) (width * imageProportion);
        view.requestLayout();
    }

    @Override
    protected void registerPageView() {
        PageView pageView = getPageView();
        // canTrack decides whether the view is recorded. The slug passed is the unified-login
        // event slug, not mEventSlug.
        if (canTrack(pageView)) {
            AnalyticsHelperKt.recordAnalyticsEvent(pageView, AppgradeApplication.getEventSlugWithUnifiedLogin());
        }
    }

    @Override
    protected PageView getPageView() {
        // Index 0 is the register tab only when there are two tabs; alone, the login tab is index 0.
        final String tabName = (mViewPager.getAdapter().getCount() > 1 && mViewPager.getCurrentItem() == 0 ? "sign_up" : "login");

        return new PageView()
                .setEntity("auth")
                .setType("auth")
                .setTab(tabName);
    }
}
