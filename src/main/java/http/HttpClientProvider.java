package http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The one HTTP client of the app, shared so that its connections and threads are reused.
 */
public class HttpClientProvider {

    private static final HttpClientProvider instance = new HttpClientProvider();

    private OkHttpClient client;

    public static HttpClientProvider getInstance() {
        return instance;
    }

    public synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}
