package net.lanranor.contentmanager;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.model.User;

import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.UrlConnectionClient;

/**
 * Builds the client of the event server. Its address is the string server_url, or the system
 * property lanranor.server where one is set (runs and tests point it at their own server).
 */
public class RestManager {
    public static final String SERVER_PROPERTY = "lanranor.server";

    public static String serverUrl() {
        String url = System.getProperty(SERVER_PROPERTY);
        return url != null ? url : AppgradeApplication.getContext().getString(R.string.server_url);
    }

    public static RalfRequest createRalfClient(final String eventSlug, final int timeoutSeconds) {
        return new RestAdapter.Builder()
                .setEndpoint(serverUrl())
                .setClient(new UrlConnectionClient() {
                    @Override
                    protected java.net.HttpURLConnection openConnection(retrofit.client.Request request) throws java.io.IOException {
                        java.net.HttpURLConnection connection = super.openConnection(request);
                        connection.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(timeoutSeconds));
                        connection.setReadTimeout((int) TimeUnit.SECONDS.toMillis(timeoutSeconds));
                        return connection;
                    }
                })
                .setRequestInterceptor(request -> {
                    request.addHeader("ralf-event", eventSlug);
                    request.addHeader("Authorization", User.getPassHash(eventSlug));
                })
                .build()
                .create(RalfRequest.class);
    }
}
