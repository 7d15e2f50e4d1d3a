/*
 * Base for the app's screens. It picks a dark or light theme from the configured text colour and
 * swaps fragments into the content frame. It also shows an optional footer banner and one
 * owner-tagged progress dialog, and starts a content sync on resume once the last sync is more
 * than five minutes old. A screen coming back from another can queue a fragment with
 * setReturningWithResult, and onPostResume then switches to it once, at the point where committing
 * fragment transactions is allowed again.
 */
package net.lanranor.framework.app;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.Bind;

import java.lang.reflect.Field;
import java.util.Calendar;

import net.lanranor.R;
import net.lanranor.appgrade.banner.FooterBannerFragment;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;

public abstract class BaseActivity extends AppCompatActivity {
	protected FooterBannerFragment mBannerFragment;
	@Bind(R.id.banner_frame)
	View mBannerView;
	private boolean mHasBanner = false;
	private ProgressDialog mProgress;
    private String mProgressOwner;
    private boolean mReturningWithResult = false;
    private Fragment mSwitchFragment;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// White main text means a dark background, so the dark theme is used; any other colour
		// gets the light theme. setTheme has to run before super.onCreate so that views are
		// inflated with the chosen theme.
		if(ResourceManager.getColor(R.color.main_text_color) == Color.parseColor("#ffffff"))
			setTheme(R.style.Theme_Lanranor);
		else
			setTheme(R.style.Theme_LanranorLight);
		super.onCreate(savedInstanceState);
	}

	public void switchContent(Fragment fragment) {
		if (!this.isFinishing()) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.content_frame, fragment);
			transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            // Every switch is pushed on the back stack, so Back returns to the fragment shown
            // before.
            transaction.addToBackStack(null);
			transaction.commit();
		}
	}

    /**
     * Replaces the content with the fragment stored by setReturningWithResult and then clears it,
     * so that fragment is shown at most once; that field must be set before this runs.
     */
    public void switchContent() {
        if (!this.isFinishing()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, mSwitchFragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            transaction.addToBackStack(null);
            transaction.commit();
            mSwitchFragment = null;
        }
    }

	public void configureActionBar(String title) {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(title);
	}

	public void setBannerBehavior(int visibility) {
		// The banner fragment is only created by showBannerFragment, and this flag lets screens
		// without a banner ignore visibility changes.
		if(mHasBanner) {
			mBannerFragment.setBannerBehavior(visibility);
			mBannerView.setVisibility(visibility);
		}
	}

	public ProgressDialog showProgressDialog(final String message) {
		// The empty string is the default owner, the same one that the no-argument
		// dismissProgressDialog passes.
		return showProgressDialog(message, false, "");
	}

    public ProgressDialog showProgressDialog(final String message, String owner) {
        return showProgressDialog(message, false, owner);
    }

	public ProgressDialog showProgressDialog(final String message, final boolean cancelable) {
		return showProgressDialog(message, cancelable, "");
	}

    /**
     * Only one dialog exists at a time: while one is showing, later calls return the existing
     * dialog and leave its owner unchanged. The dialog is looked for and created on the UI thread,
     * so when this is called from another thread the returned value can still be null.
     */
    public ProgressDialog showProgressDialog(final String message, final boolean cancelable, String owner) {
        runOnUiThread(() -> {
            if (mProgress == null) {
                mProgress = ProgressDialog.show(BaseActivity.this, null, message, true);
                mProgress.setCancelable(cancelable);
                mProgressOwner = owner;
            }
        });

        return mProgress;
    }

	public void dismissProgressDialog() {
        dismissProgressDialog("");
	}

    /**
     * Only the owner that opened the dialog can close it; the one-argument overloads use the empty
     * string as their owner. Like the show, it runs on the UI thread, after a show asked before it.
     */
    public void dismissProgressDialog(String owner) {
        runOnUiThread(() -> {
            // A mismatched owner leaves the dialog open. For example, a dialog shown with owner
            // "sync" ignores dismissProgressDialog() and closes only on
            // dismissProgressDialog("sync").
            if (mProgress != null && mProgressOwner.equals(owner)) {
                mProgress.dismiss();
                mProgress = null;
                // The owner is reset together with the dialog so that the next show can record a
                // new one.
                mProgressOwner = "";
            }
        });
    }

	public void setHasBanner(boolean hasBanner) {
		mHasBanner = hasBanner;
	}

    @Override
    protected void onResume() {
        super.onResume();

         /* Checks to see if it is necessary to get update content */
        long oldTimestamp = User.getLastSyncDate()/1000;
        long nowTimestamp = Calendar.getInstance().getTimeInMillis()/1000;
        long secondsPassed  = nowTimestamp - oldTimestamp;
        long fiveMinutes = 300;
        // Both times are cut to whole seconds, and the test is strictly greater: a sync 301 s ago
        // starts EventContentManager, while one exactly 300 s ago does not.
        if(secondsPassed > fiveMinutes)
            startService(new Intent(this, EventContentManager.class));
    }

	@SuppressLint("CommitTransaction")
	protected void showBannerFragment() {
		if(!this.isFinishing()) {
			// This transaction is not added to the back stack, so popping content fragments leaves
			// the banner in place.
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			mBannerFragment = new FooterBannerFragment();
			transaction.replace(R.id.banner_frame, mBannerFragment);
			transaction.commit();
		}
	}

    /**
     * Reflection sets the platform's private permanent-menu-key flag to false, so the action bar
     * shows an overflow menu even on devices with a hardware menu key. Any failure, such as the
     * field not existing, leaves the default behaviour.
     */
    protected void useOverflowMenu() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
        }
    }

    /**
     * Only records the request; the switch itself happens in onPostResume after this activity
     * resumes.
     */
    public void setReturningWithResult(boolean returningWithResult, Fragment switchFragment) {
        mReturningWithResult = returningWithResult;
        mSwitchFragment = switchFragment;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (mReturningWithResult) {
            switchContent();
            // Cleared so that later resumes do not switch again.
            mReturningWithResult = false;
        }
    }
}
