// Stand-in for Keen's client (io.keen, not served here): it queues each event with the global
// properties merged in, as the real client does before sending, and sends nothing.
package io.keen.client.java;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeenClient {
    private Map<String, ?> mGlobalProperties = new HashMap<>();
    private KeenProject mDefaultProject;
    // Every client's queue, oldest first, as the events would leave for the server.
    public static final List<Map<String, Object>> queuedEvents = new ArrayList<>();

    public void setGlobalProperties(Map<String, ?> globalProperties) { mGlobalProperties = globalProperties; }

    public void setDefaultProject(KeenProject project) { mDefaultProject = project; }

    public KeenProject getDefaultProject() { return mDefaultProject; }

    /**
     * Unlike Keen's client, this queues the event even when no default project is set.
     */
    public void addEventAsync(String eventCollection, Map<String, Object> event, Map<String, Object> keenProperties) {
        Map<String, Object> queued = new HashMap<>(mGlobalProperties);
        queued.putAll(event);
        queued.put("keen", keenProperties);
        queued.put("collection", eventCollection);
        synchronized (queuedEvents) { queuedEvents.add(queued); }
    }
}
