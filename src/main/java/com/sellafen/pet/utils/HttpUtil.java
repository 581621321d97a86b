/*
 * Sends JSON requests over one shared OkHttp client and reports each result through a two-method
 * callback. post serialises any object with Gson, and the two get overloads differ only by a
 * bearer-token header. All three enqueue the call and turn the reply into either a parsed object
 * or an error string. Callbacks fire on OkHttp's background threads, so callers must switch to the
 * main thread before touching views.
 */
package com.sellafen.pet.utils;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtil {

    /**
     * Read once at class load from a JVM system property, with a fixed fallback. Paths are
     * appended by plain string concatenation, so the separator between base and path must come
     * from one of them.
     */
    public static final String BASE_URL = System.getProperty("pet.api.url", "https://pet.example");
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * One client serves all requests, so connections and threads are pooled. Each phase times out
     * after 15 seconds, and a timeout surfaces through onFailure.
     */
    private static OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build();

    private static Gson gson = new Gson();

    public interface Callback<T> {
        void onSuccess(T data);
        void onFailure(String errorMsg);
    }

    /**
     * 通用 POST 请求
     */
    public static <T> void post(String path, Object body, Class<T> responseClass, Callback<T> callback) {
        String url = BASE_URL + path;
        // The body is serialised with Gson; a null body becomes the JSON text null.
        RequestBody requestBody = RequestBody.create(gson.toJson(body), JSON);
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("Content-Type", "application/json")
                .build();
        // enqueue returns at once; the result arrives later through one of the two overrides
        // below.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure("网络请求失败: " + e.getMessage());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The try also wraps the onSuccess call, so an exception thrown by the caller's
                // handler comes back through onFailure with the parse-failure text.
                try {
                    // The body is read in full before the status check, so error replies can
                    // include it in their message.
                    String responseBody = response.body().string();
                    if (response.isSuccessful()) {
                        // A 2xx body is parsed into responseClass; Gson yields null for an empty
                        // body, and that null is passed to onSuccess as is.
                        T result = gson.fromJson(responseBody, responseClass);
                        callback.onSuccess(result);
                    } else {
                        // Reports the status code and the raw body; for example, a 401 with body X
                        // gives a message ending in "401 - X".
                        callback.onFailure("服务器错误: " + response.code() + " - " + responseBody);
                    }
                } catch (Exception e) {
                    callback.onFailure("数据解析失败: " + e.getMessage());
                }
            }
        });
    }

    /**
     * 带 Token 的 GET 请求
     */
    public static <T> void get(String path, String token, Class<T> responseClass, Callback<T> callback) {
        String url = BASE_URL + path;
        Request request = new Request.Builder()
                .url(url)
                .get()
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Content-Type", "application/json")
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure("网络请求失败: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String responseBody = response.body().string();
                    if (response.isSuccessful()) {
                        T result = gson.fromJson(responseBody, responseClass);
                        callback.onSuccess(result);
                    } else {
                        callback.onFailure("服务器错误: " + response.code() + " - " + responseBody);
                    }
                } catch (Exception e) {
                    callback.onFailure("数据解析失败: " + e.getMessage());
                }
            }
        });
    }

    /**
     * 通用GET请求方法 - 不需要Token
     * @param path 接口路径
     * @param responseClass 响应数据类型
     * @param callback 回调接口
     */
    public static <T> void get(String path, Class<T> responseClass, Callback<T> callback) {
        String url = BASE_URL + path;
        Request request = new Request.Builder()
                .url(url)
                .get()
                .addHeader("Content-Type", "application/json")
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure("网络请求失败: " + e.getMessage());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String responseBody = response.body().string();
                    if (response.isSuccessful()) {
                        T result = gson.fromJson(responseBody, responseClass);
                        callback.onSuccess(result);
                    } else {
                        callback.onFailure("服务器错误: " + response.code() + " - " + responseBody);
                    }
                } catch (Exception e) {
                    callback.onFailure("数据解析失败: " + e.getMessage());
                }
            }
        });
    }
}
