package com.prirovik.music.api;

import g.a.a.h_2;
import g.s;

public final class ApiClient {
    private volatile static s retrofit;

    public static s getRetrofit() {
        if (retrofit == null) {
            synchronized ((ApiClient.class)) {
                if (retrofit == null) {
                    retrofit = new s.a_2()
                            .a("http://api-music.icons8.com/api/")
                            .a(h_2.a())
                            .a(g.b.a.a_2.a())
                            .a();
                }
            }
        }
        return retrofit;
    }
}
