/*
 * Checks that a page-view event recorded through the analytics helper reaches the Keen client's
 * queue with its collection, page entity, session, event, user and add-on fields filled in. The
 * queue is cleared first and then polled, because the event arrives off the test thread. The
 * entity is given in quotes but is expected back without them.
 */
package net.lanranor.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import net.lanranor.AppgradeApplication;
import net.lanranor.analytics.events.PageView;
import net.lanranor.util.AnalyticsHelperKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import io.keen.client.java.KeenClient;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

    @Test
    @SuppressWarnings("unchecked")
    public void recordedEventReachesKeenWithSessionEventAndUserIds() throws InterruptedException {
        // Clearing under the queue's own lock keeps events from earlier tests out of the
        // first-element check below.
        synchronized (KeenClient.queuedEvents) { KeenClient.queuedEvents.clear(); }

        AnalyticsHelperKt.recordAnalyticsEvent(new PageView().setEntity("'ongoing'").setDetail(true));

        Map<String, Object> sent = null;
        // Polls up to 100 times, 50 ms apart (about five seconds), taking the first queued event.
        for (int i = 0; i < 100 && sent == null; i++) {
            synchronized (KeenClient.queuedEvents) {
                if (!KeenClient.queuedEvents.isEmpty()) sent = KeenClient.queuedEvents.get(0);
            }
            Thread.sleep(50);
        }
        assertNotNull(sent);
        assertEquals("appPageView", sent.get("collection"));
        Map<String, Object> page = (Map<String, Object>) sent.get("page");
        assertEquals("ongoing", page.get("entity"));
        assertNotNull(((Map<String, Object>) sent.get("session")).get("id"));
        assertEquals("1", ((Map<String, Object>) sent.get("event")).get("id"));
        assertEquals(AppgradeApplication.getUserSession().getUuid(), ((Map<String, Object>) sent.get("user")).get("uuid"));
        assertNotNull(((Map<String, Object>) sent.get("keen")).get("addons"));
    }
}
