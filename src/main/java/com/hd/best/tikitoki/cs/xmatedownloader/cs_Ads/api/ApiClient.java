package com.hd.best.tikitoki.cs.xmatedownloader.cs_Ads.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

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
                    // The system property "ads.base.url" points the app at another ad backend.
                    .baseUrl(System.getProperty("ads.base.url", "https://www.ads-backend.example/admin/services/"))
                    .callbackExecutor(new MainThreadExecutor())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return client;
    }

    /**
     * Delivers the callbacks on the main thread, where the screens expect them.
     */
    private static class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable runnable) {
            handler.post(runnable);
        }
    }
}
