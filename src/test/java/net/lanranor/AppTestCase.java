package net.lanranor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.contentmanager.EventContentManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Tests through MainActivity, with the host's part: it runs the services the app starts. */
public abstract class AppTestCase extends ServerTestCase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /** Starts the app as the launcher does and waits until its first screen shows. */
    protected MainActivity startApp() {
        // setup() runs create, start and resume and makes the activity visible, all before any
        // service runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Listening starts before services run, so the UPDATE_DONE broadcast cannot be missed.
        java.util.List<Intent> done = listen(EventContentManager.UPDATE_DONE);
        // Waits for UPDATE_DONE only when the sync service actually ran.
        if (runStartedServices()) waitFor(() -> !done.isEmpty());
        waitFor(() -> screen() != null);
        return activity;
    }

    /** Runs each service the app has asked to start, as Android would; true if it synced. */
    protected static boolean runStartedServices() {
        boolean synced = false;
        Intent intent;
        // Robolectric records startService calls instead of running them; this loop takes each one
        // off that queue.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Only EventContentManager runs; any other started service is taken off the queue and
            // dropped.
            if (EventContentManager.class.getName().equals(intent.getComponent().getClassName())) {
                // Flags 0 and startId 1, as for a first start.
                Robolectric.buildService(EventContentManager.class, intent).create().startCommand(0, 1);
                synced = true;
            }
        }
        return synced;
    }

    /** Chooses one of the actions the shown screen puts in the action bar. */
    protected void action(int id) {
        // A fresh menu is built each time, so the item reflects the screen's current options.
        screen().onOptionsItemSelected(optionsMenu(screen()).findItem(id));
        waitFor(() -> true);
    }

    /** The screen shown in content_frame. */
    protected Fragment screen() {
        // Pending transactions run first, so the fragment switched to last is the one found.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The shown fragment of a type, looked for among the screens and their children. */
    protected <T extends Fragment> T find(Class<T> type) {
        waitFor(() -> true);
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(androidx.fragment.app.FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            // The first added match wins, searched depth first; a fragment that is not added is
            // skipped with its children.
            if (type.isInstance(fragment) && fragment.isAdded()) return type.cast(fragment);
            T child = fragment.isAdded() ? find(fragment.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    /**
     * Clicks a view; the user then leaves the app (Home) until the broadcast that answers the
     * click comes, and comes back to it.
     */
    protected void clickAndLeaveUntil(android.view.View view, String broadcast) {
        java.util.List<Intent> answer = listen(broadcast);
        view.performClick();
        // Pause, save state and stop, as pressing Home does; the answer arrives while the activity
        // is stopped.
        controller.pause().saveInstanceState(new android.os.Bundle()).stop();
        waitFor(() -> !answer.isEmpty());
        controller.start().resume();
        waitFor(() -> true);
    }

    /** Sets a value of the event's config, as its sync would. */
    protected void configure(String name, String value) {
        // Written through the same insertion path a sync uses, under this test's event slug.
        net.lanranor.database.model.ralf.RawConfig config = new net.lanranor.database.model.ralf.RawConfig();
        config.name = name;
        config.value = value;
        net.lanranor.database.InsertionContentManager.INSTANCE.manageMeta(
                net.lanranor.database.InsertionContentManager.INSTANCE.createListItem(config), slug);
    }

    /** Types into a field of a fragment's view. */
    protected static void type(Fragment fragment, int id, String text) {
        ((android.widget.TextView) fragment.requireView().findViewById(id)).setText(text);
    }

    /** Clicks a view of a fragment and lets what follows run. */
    protected static void click(Fragment fragment, int id) {
        fragment.requireView().findViewById(id).performClick();
        waitFor(() -> true);
    }

    /** The message of the dialog shown last. */
    protected static String dialogMessage() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The texts shown under a view, in layout order. */
    public static java.util.List<String> texts(android.view.View view) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        // A view that isn't VISIBLE hides its whole subtree; an empty TextView adds nothing.
        if (view.getVisibility() != android.view.View.VISIBLE) return texts;
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            // Children in index order, depth first, so texts come in layout order.
            for (int i = 0; i < group.getChildCount(); i++) texts.addAll(texts(group.getChildAt(i)));
        }
        return texts;
    }

    /** The texts of the screen shown. */
    protected java.util.List<String> screenTexts() {
        waitFor(() -> true);
        return texts(activity.findViewById(R.id.content_frame));
    }

    /** The actions a screen puts in the action bar, as the bar builds them. */
    protected android.view.Menu optionsMenu(Fragment fragment) {
        androidx.appcompat.view.menu.MenuBuilder menu = new androidx.appcompat.view.menu.MenuBuilder(activity);
        // Create, then prepare, as the bar does, so items hidden in prepare are hidden here too.
        fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
        fragment.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** Lets a list come to rest, as its scroll listener hears it, and lets what follows run. */
    protected static void comeToRest(android.widget.AbsListView list) {
        try {
            // The listener has no getter, so it is read from AbsListView's private field; if that
            // field is missing, the test fails.
            java.lang.reflect.Field listener = android.widget.AbsListView.class.getDeclaredField("mOnScrollListener");
            listener.setAccessible(true);
            ((android.widget.AbsListView.OnScrollListener) listener.get(list)).onScrollStateChanged(list,
                    android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        waitFor(() -> true);
    }

    /** A mark of another user's on the server. */
    protected void markOnServer(String userId, String mode, long link, String type) {
        com.google.gson.JsonObject mark = new com.google.gson.JsonObject();
        mark.addProperty("mode", mode);
        mark.addProperty("link", link);
        mark.addProperty("type", type);
        // Stored in the other user's bookmark list on the test server.
        server.put(server.userList("bookmark", userId), mark);
    }

    /** Opens a mode and link as a menu item or a link in the app does, and waits for its screen. */
    protected Fragment open(String mode, String link) {
        net.lanranor.navigationmanager.NavigationManager.INSTANCE.open(activity, mode, link);
        waitFor(() -> true);
        return screen();
    }
}
