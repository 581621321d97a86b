/*
 * Lazily builds one Retrofit ApiService on HttpUtil.BASE_URL with Gson conversion, shared by all
 * callers.
 */
package com.sellafen.pet.network;

import com.sellafen.pet.utils.HttpUtil;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 单例Retrofit客户端，与HttpUtil使用同一个服务器
 */
public class RetrofitClient {
    private static RetrofitClient instance;
    private final ApiService api;

    private RetrofitClient() {
        // Retrofit rejects a base URL whose path lacks a trailing slash, hence the appended "/".
        api = new Retrofit.Builder()
                .baseUrl(HttpUtil.BASE_URL + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /**
     * Synchronized so concurrent first calls cannot build two clients.
     */
    public static synchronized RetrofitClient getInstance() {
        if (instance == null) {
            instance = new RetrofitClient();
        }
        return instance;
    }

    public ApiService getApi() {
        return api;
    }
}
