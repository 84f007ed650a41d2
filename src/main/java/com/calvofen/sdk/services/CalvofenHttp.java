/*
 * Builds one OkHttp client and one Retrofit instance for the given server URL, with Gson reading
 * and writing bodies. It hands out REST interface implementations, cached per interface class. An
 * interceptor on the client stamps each outgoing request with the participant id stored in
 * preferences, read fresh for every request.
 */
package com.calvofen.sdk.services;

import com.calvofen.sdk.preferences.CalvofenPreferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The SDK's client of the conference server: each REST interface over one Retrofit; every call after the
 * sign-in tells the server who makes it.
 */
public class CalvofenHttp {
    public static final String PARTICIPANT_HEADER = "Participant-Id";

    private final OkHttpClient client;
    private final Retrofit retrofit;
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public CalvofenHttp(String serverUrl) {
        client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request.Builder request = chain.request().newBuilder();
                    String id = CalvofenPreferences.id();
                    // Before sign-in, or after the id is cleared, the id is null and the request
                    // goes out without the header. header() replaces any value already set under
                    // that name.
                    if (null != id) request.header(PARTICIPANT_HEADER, id);
                    return chain.proceed(request.build());
                })
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(serverUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public OkHttpClient getClient() {
        return client;
    }

    public HttpUrl getServerUrl() {
        return retrofit.baseUrl();
    }

    public <TYPE> TYPE get(Class<TYPE> service) {
        // The first request for an interface creates its Retrofit proxy. Later requests for the
        // same class return that same cached instance, and the concurrent map keeps parallel first
        // calls to one entry.
        return service.cast(services.computeIfAbsent(service, retrofit::create));
    }
}
