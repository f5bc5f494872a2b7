package app.network.api;

import c.b.c.e_2;

import e.t;
import e.x;

import h.a0;
import h.e0;
import h.f0;
import h.j0;
import h.k0.a.h_2;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

public class ApiClient {

    /**
     * Shared lazily created client; getInstance is unsynchronized, so two threads racing on first
     * use could each build one.
     */
    public static ApiClient instance;
    public GameApi api;

    public ApiClient() {
        // HTTP client that logs full request and response bodies
        x.b_2 clientBuilder = new x.b_2();
        e.m0.a_2 loggingInterceptor = new e.m0.a_2();
        e.m0.a_2.a_3 level = e.m0.a_2.a_3.BODY;
        // The level is a constant here, so this check never fires; it guards the interceptor
        // against a null level.
        if (level == null) {
            throw new NullPointerException("level == null. Use Level.NONE instead.");
        }
        loggingInterceptor.b = level;
        // Logging at BODY level writes every request and response body, user names and ids
        // included, to the log.
        clientBuilder.f.add(loggingInterceptor);
        x okHttpClient = clientBuilder.a();

        // Retrofit setup with a Gson converter and an Rx call adapter
        a0 platform = a0.a;
        List converterFactories = new ArrayList<>();
        List callAdapterFactories = new ArrayList<>();
        e_2 gson = new e_2();
        h.l0.a.a_2 gsonConverterFactory = new h.l0.a.a_2(gson);
        j0.a(gsonConverterFactory, "factory == null");
        converterFactories.add(gsonConverterFactory);
        h_2 rxCallAdapterFactory = new h_2(null, false);
        j0.a(rxCallAdapterFactory, "factory == null");
        callAdapterFactories.add(rxCallAdapterFactory);
        j0.a(okHttpClient, "client == null");
        j0.a(okHttpClient, "factory == null");
        j0.a("https://game-server.example/api/", "baseUrl == null");
        t baseUrl = t.d("https://game-server.example/api/");
        j0.a(baseUrl, "baseUrl == null");
        List<String> pathSegments = baseUrl.f_3;
        // A base URL not ending in "/" leaves a non-empty last path segment, and relative paths
        // like "user" would then replace that segment instead of appending to it.
        if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
            String message = "baseUrl must end in /: " + baseUrl;
            throw new IllegalArgumentException(message);
        }
        Executor callbackExecutor = platform.a();
        List adapterFactories = new ArrayList<>(callAdapterFactories);
        adapterFactories.addAll(platform.a(callbackExecutor));
        // The extra slot is for the built-in converter added first below, so it always precedes
        // the Gson converter.
        int converterCount = converterFactories.size() + 1;
        int capacity = platform.c() + converterCount;
        List converters = new ArrayList<>(capacity);
        // The built-in converter goes first so it gets the first chance at each type before Gson.
        converters.add(new h.a_2());
        converters.addAll(converterFactories);
        converters.addAll(platform.b());
        List unmodifiableConverters = Collections.unmodifiableList(converters);
        List unmodifiableAdapters = Collections.unmodifiableList(adapterFactories);
        f0 retrofit = new f0(okHttpClient, baseUrl, unmodifiableConverters, unmodifiableAdapters, callbackExecutor, false);

        j0.a(GameApi.class);
        // Eagerly validates the service methods when enabled
        if (retrofit.f) {
            a0 validationPlatform = a0.a;
            for (Method method : GameApi.class.getDeclaredMethods()) {
                if (!validationPlatform.a(method) && !Modifier.isStatic(method.getModifiers())) {
                    retrofit.a(method);
                }
            }
        }
        // Every GameApi call goes through this dynamic proxy, which builds the HTTP call from the
        // method's annotations.
        api = (GameApi) Proxy.newProxyInstance(GameApi.class.getClassLoader(), new Class[]{GameApi.class}, new e0(retrofit, GameApi.class));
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
