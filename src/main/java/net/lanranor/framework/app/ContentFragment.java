/*
 * Base fragment for content screens. It keeps its hosting BaseActivity, listens for local "update"
 * broadcasts only while resumed and forwards them to update, and records a page view only when it
 * is both resumed and visible. Subclasses supply getEntity, getPageName and getPageView, and a
 * null from any of them skips that tracking. A request result that arrives while not resumed is
 * parked by keepUntilResumed and run at the next onResume.
 */
package net.lanranor.framework.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.analytics.events.PageView;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Entity;
import net.lanranor.util.AnalyticsHelperKt;

public abstract class ContentFragment extends Fragment {
    private BaseActivity mBaseActivity;
    /**
     * Registered in onResume and unregistered in onPause, so updates reach the screen only while
     * it is in the foreground.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update(intent);
        }
    };

    protected Entity mEntity;

    protected boolean mShouldTrack = true;

    /** A request's result that came while the screen was not resumed; onResume handles it. */
    private Runnable mPendingResult;

    /**
     * These states pair by index with mainTextColors. Every entry holds the same main text colour,
     * so icons tinted with them keep that colour in every state.
     */
    protected int[][] mainTextColorStates = new int[][]{
            new int[]{ android.R.attr.state_enabled}, // enabled
            new int[]{-android.R.attr.state_enabled}, // disabled
            new int[]{-android.R.attr.state_checked}, // unchecked
            new int[]{ android.R.attr.state_pressed}  // pressed
    };

    protected int[] mainTextColors = new int[]{
            AppgradeApplication.mainTextColor,
            AppgradeApplication.mainTextColor,
            AppgradeApplication.mainTextColor,
            AppgradeApplication.mainTextColor,
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast expects every host to be a BaseActivity; any other activity throws
        // ClassCastException here.
        setBaseActivity((BaseActivity)this.getActivity());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tracked once per activity creation, and only when both the page name and the entity are
        // provided.
        if(getPageName() != null && getEntity() != null) {
            this.trackPage(getPageName(), getEntity().getEntity(), String.valueOf(getEntity().getId()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("update"));
        registerPageView();
        if (mPendingResult != null) {
            // The field is cleared before the result runs, so each kept result runs exactly once.
            Runnable result = mPendingResult;
            mPendingResult = null;
            result.run();
        }
    }

    /**
     * A screen changes no screen while it is stopped, so a request's result that arrives while it
     * is not resumed is kept until it resumes; true when it was kept.
     */
    protected boolean keepUntilResumed(Runnable result) {
        if (isResumed()) return false;
        // Only the latest result is kept: a second one arriving before resume replaces the first.
        mPendingResult = result;
        return true;
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility can change without a resume, for example when a pager switches pages, so page
        // views are checked here too; canTrack blocks the call while the fragment is not resumed.
        registerPageView();
    }

    protected void registerPageView() {
        final PageView pageViewEvent = getPageView();
        if (!canTrack(pageViewEvent)) {
            return;
        }
        AnalyticsHelperKt.recordAnalyticsEvent(pageViewEvent);
    }

    protected boolean canTrack(PageView pageViewEvent) {
        // All four conditions are required: visible to the user, resumed, tracking not turned off,
        // and an event supplied by the subclass.
        return getUserVisibleHint() && isResumed() && mShouldTrack && pageViewEvent != null;
    }

    public void setShouldTrack(boolean shouldTrack) {
        mShouldTrack = shouldTrack;
    }

    protected void trackPage(String pageName, String entity, String pageId) {
        Analytics.trackPage(pageName, entity, pageId);
    }

    protected void update(final Intent intent) {
        // By default the intent's contents are ignored, and subclasses only need to override the
        // no-argument update.
        update();
    }

    protected void update() {

    }

    public BaseActivity getBaseActivity() {
        return mBaseActivity;
    }

    public void setBaseActivity(BaseActivity activity) {
        mBaseActivity = activity;
    }

    protected Entity getEntity() {
        return null;
    }

    protected String getPageName() {
        return null;
    }
    protected PageView getPageView() { return null; }
}
