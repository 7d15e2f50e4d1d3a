package net.lanranor.contentmanager.callback;

/** The steps of a sync chain (post, then delete, then get) tell their manager when they end. */
public interface SyncManagerCallback {
    /**
     * Called on failure as well as on success, so the chain goes on.
     */
    void finishPost();

    void finishDelete();
}
