package com.hd.best.tikitoki.cs.xmatedownloader.cs_Ads.api;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static Retrofit client = null;

    /**
     * Builds one Retrofit lazily and reuses it. Retrofit rejects a base URL whose path lacks a
     * trailing slash.
     */
    public static Retrofit getClient() {

        if (client == null) {
            client = new Retrofit.Builder()
                    .baseUrl("https://www.ads-backend.example/admin/services/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return client;
    }
}
