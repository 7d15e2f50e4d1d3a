package net.lanranor.contentmanager;

/** What one request (and its pages) is about, carried from the sender to its callback. */
public class RequestParams {
    public final RalfRequest request;
    public String eventSlug;
    public String type = "";
    public String userId = "";
    public String language = "";
    public String source = "android";
    public long lastUpdate;
    /**
     * Copied from lastUpdate when built by getRequestParams.
     */
    public long responseLastUpdate;
    /**
     * Pages count from 1.
     */
    public int page = 1;
    public int rpp;
    public boolean hasPagination;
    public boolean isRequestFirstTry = true;

    public RequestParams(RalfRequest request, boolean hasPagination) {
        this.request = request;
        this.hasPagination = hasPagination;
    }
}
