package net.lanranor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.lanranor.contentmanager.ContentManager;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RestManager;
import net.lanranor.contentmanager.callback.post.UserAttendeeCallback;
import net.lanranor.model.User;
import net.lanranor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Tests against the stub server, started on a free loopback port for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {
    protected StubServer server;
    private static ServerTestCase current;
    protected final String slug = "lanranor2026";

    @Before
    public void startServer() throws Exception {
        server = new StubServer(0).start();
        current = this;
        System.setProperty(RestManager.SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper (where Retrofit and broadcasts deliver) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out; the server had: " + (current != null ? current.server.requests : ""));
    }

    /** Collects the intents of the given local broadcasts. */
    public static List<Intent> listen(String... actions) {
        List<Intent> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        };
        for (String action : actions) {
            LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).registerReceiver(receiver, new IntentFilter(action));
        }
        return received;
    }

    /** Syncs an event and waits until every request of it has finished. */
    protected void sync(String eventSlug) {
        List<Intent> done = listen("REQUEST_DONE");
        int requests = new ContentManager(eventSlug).update();
        waitFor(() -> done.size() >= requests);
    }

    /**
     * Logs in to an event as the app's login form does; returns the broadcast error code. A login
     * syncs the event: this waits until that sync has finished.
     */
    protected int login(String eventSlug, String email, String password) {
        List<Intent> result = listen("form_login_broadcast");
        List<Intent> done = listen("REQUEST_DONE");
        User user = new User("test");
        user.setName(email);
        user.setPassword(password);
        RequestParams params = new RequestParams(RestManager.createRalfClient(eventSlug, 10), false);
        params.eventSlug = eventSlug;
        params.request.userAttendee(user, true, params.source, new UserAttendeeCallback(params, user));
        waitFor(() -> !result.isEmpty());
        int error = result.get(0).getIntExtra("error", -1);
        if (error == 0) waitFor(() -> done.size() >= ContentManager.ENTITIES.size());
        return error;
    }
}
