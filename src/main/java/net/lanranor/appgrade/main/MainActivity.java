/*
 * On a fresh start the activity shows one of three things. A restricted event without a logged-in
 * user gets its login screen. An event whose menu is not yet in the database starts the content
 * service and waits for "update" broadcasts of both "config" and "menu". Any other event is
 * entered at once. To enter an event, prepareToChangeEvent makes it current, rebuilds the drawer
 * from the stored menu, clears the back stack and opens the first item. The wait state is held in
 * mPendingEventSlug and mPendingKinds: syncThenOpen fills them and registers the receiver, and the
 * receiver empties them and unregisters itself.
 */
package net.lanranor.appgrade.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.navigation.NavigationView;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.login.restricted.RestrictedFormAuthFragment;
import net.lanranor.appgrade.notification.NotificationFragment;
import net.lanranor.contentmanager.ContentManager;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.contentmanager.callback.get.GenericCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.model.MenuApp;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.ResourceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import butterknife.ButterKnife;

/**
 * The app's one activity: the current event's screens in content_frame, its footer banner, and a
 * drawer with its main menu. Until the event's menu has synced it syncs and waits; then it opens
 * the first menu item. A restricted event shows its login first.
 */
public class MainActivity extends BaseActivity {
    private DrawerLayout mDrawer;
    private NavigationView mNavigation;
    private ActionBarDrawerToggle mToggle;
    /**
     * Drawer entries that openMenuItem matches against menu item ids. The list is empty until an
     * event is entered.
     */
    private List<MenuApp> mMenu = new ArrayList<>();
    /**
     * The event being waited for; null means nothing is pending, and the receiver then ignores
     * broadcasts.
     */
    private String mPendingEventSlug;
    /**
     * Kinds still to arrive. List.remove(Object) drops one matching entry, so an unknown kind
     * leaves the list unchanged.
     */
    private final List<String> mPendingKinds = new ArrayList<>();

    /** Opens the event once its config and menu have arrived, or its login when it is restricted. */
    private final BroadcastReceiver mMenuReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Example: after syncThenOpen the list is [config, menu]. A "menu" broadcast leaves
            // [config] and returns; the "config" broadcast then empties the list and the event
            // opens. A missing extra removes nothing.
            mPendingKinds.remove(intent.getStringExtra(GenericCallback.KEY_TYPE_EXTRA));
            if (!mPendingKinds.isEmpty() || mPendingEventSlug == null) return;
            String eventSlug = mPendingEventSlug;
            // The wait state is cleared and the receiver unregistered before the event opens, so
            // later "update" broadcasts cannot open it a second time.
            mPendingEventSlug = null;
            LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(this);
            // Login is checked again once the sync ends, so a restricted event still gets its
            // login screen instead of being entered.
            if (isRestrictedAndLoggedOut()) {
                dismissProgressDialog();
                switchContent(new RestrictedFormAuthFragment());
            } else {
                prepareToChangeEvent(eventSlug);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        mDrawer = findViewById(R.id.drawer_layout);
        mNavigation = findViewById(R.id.navigation_view);
        mToggle = new ActionBarDrawerToggle(this, mDrawer, R.string.menu_open, R.string.menu_close);
        mDrawer.addDrawerListener(mToggle);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mNavigation.setNavigationItemSelectedListener(this::openMenuItem);
        // The banner is set up on every create, including recreation, because that happens before
        // the saved-state return.
        setHasBanner(true);
        showBannerFragment();
        // On recreation the fragment manager restores the screens, so no event is opened again.
        if (savedInstanceState != null) return;

        String eventSlug = AppgradeApplication.getCurrentEventSlug();
        if (isRestrictedAndLoggedOut()) {
            switchContent(new RestrictedFormAuthFragment());
        } else if (!AppgradeDatabase.getInstance().hasMenuByEventSlug(eventSlug)) {
            syncThenOpen(eventSlug);
            // The receiver is registered in syncThenOpen before the service starts, so none of the
            // service's broadcasts arrive unheard.
            startService(new Intent(this, EventContentManager.class));
        } else {
            prepareToChangeEvent(eventSlug);
        }
    }

    private static boolean isRestrictedAndLoggedOut() {
        // Restricted means the "event_restricted" resource flag is set; the event counts as
        // restricted and logged out only when no user is logged in as well.
        return ResourceManager.getFlag("event_restricted") && !User.isLoggedIn();
    }

    private void syncThenOpen(String eventSlug) {
        mPendingEventSlug = eventSlug;
        // The event opens only once both kinds have been broadcast.
        Collections.addAll(mPendingKinds, "config", "menu");
        LocalBroadcastManager.getInstance(this).registerReceiver(mMenuReceiver, new IntentFilter("update"));
        showProgressDialog(ResourceManager.getString(R.string.subevent_loading));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the drawer has restored its state, so the toggle icon matches whether the
        // drawer is open.
        mToggle.syncState();
    }

    private boolean openMenuItem(MenuItem item) {
        // The drawer closes on every selection, even one that matches no menu entry.
        mDrawer.closeDrawer(GravityCompat.START);
        for (MenuApp menuApp : mMenu) {
            if (menuApp.getId() == item.getItemId()) {
                NavigationManager.INSTANCE.open(this, menuApp.getMode(), menuApp.getLink());
                return true;
            }
        }
        // Returning false means NavigationView does not show the item as selected.
        return false;
    }

    /**
     * Makes the event the current one, rebuilds the menu and opens its first item. An event entered
     * whose content has never synced syncs now; its screens fill as the sync ends.
     */
    public void prepareToChangeEvent(String eventSlug) {
        dismissProgressDialog();
        // This comparison must come before setCurrentEventSlug, or entering would always be false.
        boolean entering = !eventSlug.equals(AppgradeApplication.getCurrentEventSlug());
        AppgradeApplication.setCurrentEventSlug(eventSlug);
        // A last-sync time of 0 in the event's own preferences means it has never synced. Example:
        // onCreate with an unsynced menu has already started the service, and its later call here
        // passes the same slug, so entering is false and the service is not started twice.
        if (entering && getSharedPreferences(eventSlug, MODE_PRIVATE).getLong(User.LAST_SYNC_DATE, 0) == 0) {
            startService(new Intent(this, EventContentManager.class));
        }
        AppgradeDatabase.getInstance().markSubeventAccessed(eventSlug);
        mMenu = MenuApp.configMainMenu(mNavigation.getMenu());
        // The whole back stack is popped inclusively, so the event's first screen sits on an empty
        // stack.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (!mMenu.isEmpty()) {
            // The first entry is both checked and opened. An empty menu leaves the drawer and the
            // content as they were.
            mNavigation.setCheckedItem((int) mMenu.get(0).getId());
            NavigationManager.INSTANCE.open(this, mMenu.get(0).getMode(), mMenu.get(0).getLink());
        }
    }

    /** After a subevent's login: enters it, fetching its config and menu first when they are not here yet. */
    public void prepareToAccessSubevent(String eventSlug) {
        if (AppgradeDatabase.getInstance().hasMenuByEventSlug(eventSlug)) {
            prepareToChangeEvent(eventSlug);
        } else {
            // The receiver is registered before both requests go out. Each request's broadcast
            // removes its kind, and the event opens after the second one.
            syncThenOpen(eventSlug);
            ContentManager contentManager = new ContentManager(eventSlug);
            contentManager.updateEntity("config");
            contentManager.updateEntity("menu");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the Home button first.
        if (mToggle.onOptionsItemSelected(item)) return true;
        if (item.getItemId() == R.id.menu_notifications) {
            switchContent(new NotificationFragment());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // LocalBroadcastManager ignores a receiver that is no longer registered, so this works
        // even after the receiver has unregistered itself.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMenuReceiver);
        super.onDestroy();
    }
}
