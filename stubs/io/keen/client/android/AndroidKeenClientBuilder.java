// Stand-in for Keen's Android client builder (io.keen, not served here).
package io.keen.client.android;

import android.content.Context;

import io.keen.client.java.KeenClient;

public class AndroidKeenClientBuilder {
    /**
     * The context is ignored here; Keen's own builder keeps it to store queued events.
     */
    public AndroidKeenClientBuilder(Context context) { }

    public KeenClient build() { return new KeenClient(); }
}
