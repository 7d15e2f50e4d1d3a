/*
 * A started Service that runs one full sync of the current event. It counts the requests
 * ContentManager sends and counts down on each REQUEST_DONE or mail broadcast. When the count
 * reaches zero it stores the sync time in the event's preferences, broadcasts UPDATE_DONE and
 * stops itself.
 */
package net.lanranor.contentmanager;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.callback.get.MailCallback;
import net.lanranor.model.User;

/**
 * Syncs the current event (and the logged-in user's leads and mails); once every request has
 * finished it records the sync date and broadcasts UPDATE_DONE.
 */
public class EventContentManager extends Service {
    public static final String UPDATE_DONE = "UPDATE_DONE";

    /**
     * Requests still outstanding. A value above zero means a sync is running.
     */
    private int mPending;
    private String mEventSlug;

    private final BroadcastReceiver mDoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Counting from 18 (16 kinds plus leads and mails), the eighteenth broadcast brings
            // this to 0 and triggers finish().
            if (--mPending == 0) finish();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start while a sync is in progress is ignored, so the counter is never overwritten
        // mid-sync.
        if (mPending > 0) return START_NOT_STICKY;
        mEventSlug = AppgradeApplication.getCurrentEventSlug();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(this);
        // Mails finish with their own broadcast, so the same receiver listens to both actions.
        broadcasts.registerReceiver(mDoneReceiver, new IntentFilter("REQUEST_DONE"));
        broadcasts.registerReceiver(mDoneReceiver, new IntentFilter(MailCallback.MAIL_BROADCAST));
        ContentManager contentManager = new ContentManager(mEventSlug);
        // The total is taken only after all requests have been sent.
        mPending = contentManager.update() + contentManager.updateUserData();
        return START_NOT_STICKY;
    }

    private void finish() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDoneReceiver);
        // Stored in the preferences named after the event, so each event keeps its own last sync
        // time.
        getSharedPreferences(mEventSlug, MODE_PRIVATE).edit().putLong(User.LAST_SYNC_DATE, System.currentTimeMillis()).apply();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(UPDATE_DONE));
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
