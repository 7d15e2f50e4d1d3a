package net.lanranor.contentmanager;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.model.User;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

/**
 * Builds the client of the event server. Its address is the string server_url, or the system
 * property lanranor.server where one is set (runs and tests point it at their own server).
 */
public class RestManager {
    public static final String SERVER_PROPERTY = "lanranor.server";

    public static String serverUrl() {
        // Read on every call, so setting the property changes the address for the next client
        // built, even while the app runs.
        String url = System.getProperty(SERVER_PROPERTY);
        return url != null ? url : AppgradeApplication.getContext().getString(R.string.server_url);
    }

    public static RalfRequest createRalfClient(final String eventSlug, final int timeoutSeconds) {
        // OkHttp, as on Android: the JDK's HttpURLConnection drops the body of a 401 answer to a post.
        OkHttpClient client = new OkHttpClient();
        // The same value in seconds bounds both connecting and waiting for the answer.
        client.setConnectTimeout(timeoutSeconds, TimeUnit.SECONDS);
        client.setReadTimeout(timeoutSeconds, TimeUnit.SECONDS);
        return new RestAdapter.Builder()
                .setEndpoint(serverUrl())
                .setClient(new OkClient(client))
                .setRequestInterceptor(request -> {
                    // Run for each request, so the pass hash is read when a request goes out, not
                    // when the client is built.
                    request.addHeader("ralf-event", eventSlug);
                    request.addHeader("Authorization", User.getPassHash(eventSlug));
                })
                .build()
                .create(RalfRequest.class);
    }
}
