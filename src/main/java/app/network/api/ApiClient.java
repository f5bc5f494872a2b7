package app.network.api;

import com.google.gson.Gson;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Shared lazily created client; getInstance is unsynchronized, so two threads racing on first
     * use could each build one.
     */
    public static ApiClient instance;
    public GameApi api;

    public ApiClient() {
        // HTTP client that logs full request and response bodies
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Logging at BODY level writes every request and response body, user names and ids
        // included, to the log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().url(atServer(chain.request().url())).build()))
                .addInterceptor(loggingInterceptor)
                .build();

        // Retrofit setup with a Gson converter and an Rx call adapter
        Gson gson = new Gson();
        // Every GameApi call goes through this dynamic proxy, which builds the HTTP call from the
        // method's annotations.
        api = new Retrofit.Builder()
                // A base URL not ending in "/" leaves a non-empty last path segment, and relative paths
                // like "user" would then replace that segment instead of appending to it.
                .baseUrl("https://game-server.example/api/")
                .client(okHttpClient)
                // The built-in converter goes first so it gets the first chance at each type before Gson.
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(GameApi.class);
    }

    /**
     * The address with scheme, host and port of the server in the system property
     * tictactoe.server (e.g. http://127.0.0.1:8080), when it is set.
     */
    public static HttpUrl atServer(HttpUrl url) {
        String server = System.getProperty("tictactoe.server");
        if (server == null) return url;
        HttpUrl target = HttpUrl.get(server);
        return url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
    }

    /**
     * Not thread-safe; callers are expected on one thread.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }
}
