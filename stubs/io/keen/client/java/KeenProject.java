// Stand-in for Keen's client library (io.keen, not served here): the project's keys.
package io.keen.client.java;

public class KeenProject {
    private final String mProjectId, mWriteKey, mReadKey;

    /**
     * There are no checks here; Keen's own constructor rejects an empty project id.
     */
    public KeenProject(String projectId, String writeKey, String readKey) {
        mProjectId = projectId;
        mWriteKey = writeKey;
        mReadKey = readKey;
    }
}
