/*
 * Sets up process-wide state when the application process starts: it stores the application
 * context, installs libGDX's GL binding and application object and loads libGDX's native library,
 * then creates and registers the WeChat API client. Static getters hand the context and client to
 * other code, and those two return null until onCreate has run. Failures in either setup step are
 * logged and not rethrown, so startup carries on.
 */
package com.sellafen.pet;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGL20;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MyApplication extends Application {
    private static final String TAG = "MyApplication";
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static Context appContext;
    private static IWXAPI wxApi;

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept in a static field so code without its own Context can reach it through getContext.
        appContext = getApplicationContext();

        // 初始化libgdx本地库
        initLibGdx();

        initWeChat();
        initOther();
    }

    private void initLibGdx() {
        // SpineView draws through libGDX's GL20 binding; textures and shaders register under Gdx.app.
        Gdx.gl = Gdx.gl20 = new AndroidGL20();
        Gdx.app = new AndroidApplication();
        try {
            GdxNativesLoader.load();
            Log.d(TAG, "GdxNativesLoader.load() called");

            // 显式加载gdx本地库
            System.loadLibrary("gdx");
            Log.d(TAG, "libgdx native library loaded successfully");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Failed to load libgdx native library", e);
        } catch (Exception e) {
            Log.e(TAG, "Unexpected error loading libgdx", e);
        }
    }

    private void initWeChat() {
        try {
            wxApi = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, true);
            wxApi.registerApp(WECHAT_APP_ID);
            Log.d(TAG, "微信API初始化成功，AppID: " + WECHAT_APP_ID);
        } catch (Exception e) {
            Log.e(TAG, "微信API初始化失败: " + e.getMessage());
        }
    }

    public static IWXAPI getWxApi() {
        return wxApi;
    }

    public static Context getContext() {
        return appContext;
    }

    public static boolean isWeChatInstalled() {
        // The null check makes this return false after a failed initWeChat instead of throwing a
        // NullPointerException.
        return wxApi != null && wxApi.isWXAppInstalled();
    }

    public static String getWechatAppId() {
        return WECHAT_APP_ID;
    }

    public static boolean isWeChatSupportApi() {
        return true;
    }

    private void initOther() {
    }
}
