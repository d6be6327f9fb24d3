/*
 * Lazily builds one shared Retrofit instance, using double-checked locking on the class. It points
 * at the base URL from the system property host.music, or a built-in default. It adapts calls to
 * RxJava2 and converts JSON with Gson.
 */
package com.prirovik.music.api;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public final class ApiClient {
    /**
     * Volatile so that the unlocked outer null check sees only a fully built instance.
     */
    private volatile static Retrofit retrofit;

    /** The music API base, from the setting "host.music". */
    public static String baseUrl() {
        return System.getProperty("host.music", "http://api-music.icons8.com/api/");
    }

    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            synchronized ((ApiClient.class)) {
                if (retrofit == null) {
                    retrofit = new Retrofit.Builder()
                            .baseUrl(baseUrl())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                            .build();
                }
            }
        }
        return retrofit;
    }
}
