/*
 * Starts a WeChat authorization request and reports its outcome to a caller-supplied listener.
 * startLogin stores the listener, registers a local broadcast receiver for the
 * "WECHAT_AUTH_RESULT" action, checks that WeChat is installed and sends a SendAuth request. The
 * result arrives later as a broadcast, which the receiver maps to onSuccess, onCancel or onFailure
 * before unregistering itself. At most one receiver is held at a time, and each failure path in
 * startLogin removes it again.
 */
package com.sellafen.pet.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sellafen.pet.MyApplication;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class WechatLoginHelper {
    private static final String TAG = "WechatLoginHelper";

    private Context context;
    /**
     * Replaced on every startLogin call; the receiver calls whichever listener is current when the
     * result arrives.
     */
    private WechatAuthListener listener;
    private BroadcastReceiver receiver;

    public interface WechatAuthListener {
        void onSuccess(String code);
        void onCancel();
        void onFailure(String message);
    }

    public WechatLoginHelper(Context context) {
        this.context = context;
    }

    /**
     * 检查微信是否已安装
     */
    private boolean isWeChatInstalled() {
        // 先尝试 SDK 检测
        if (MyApplication.getWxApi().isWXAppInstalled()) {
            Log.d(TAG, "微信已安装（SDK检测）");
            return true;
        }

        // 再尝试 PackageManager 检测
        try {
            // Reached only when the SDK reports WeChat as absent; the package lookup is a second
            // check, and only NameNotFoundException counts as not installed.
            context.getPackageManager().getPackageInfo("com.tencent.mm", PackageManager.GET_ACTIVITIES);
            Log.d(TAG, "微信已安装（PackageManager检测）");
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "微信未安装");
            return false;
        }
    }

    public void startLogin(WechatAuthListener listener) {
        this.listener = listener;
        // The receiver is registered before sendReq, so it is already listening by the time WeChat
        // can answer.
        registerReceiver();

        IWXAPI api = MyApplication.getWxApi();

        if (!isWeChatInstalled()) {
            Log.e(TAG, "未安装微信");
            listener.onFailure("未安装微信");
            unregisterReceiver();
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "petapp_login_" + System.currentTimeMillis();

        // False means WeChat could not be launched; the receiver is dropped so this attempt ends
        // with this single onFailure call.
        boolean result = api.sendReq(req);
        if (!result) {
            Log.e(TAG, "拉起微信失败");
            listener.onFailure("拉起微信失败");
            unregisterReceiver();
        } else {
            Log.d(TAG, "成功拉起微信");
        }
    }

    private void registerReceiver() {
        // A receiver left from an attempt that never got its result is removed first.
        unregisterReceiver();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("WECHAT_AUTH_RESULT".equals(intent.getAction())) {
                    boolean success = intent.getBooleanExtra("success", false);

                    if (success) {
                        String code = intent.getStringExtra("code");
                        Log.d(TAG, "收到微信回调，code: " + (code != null ? "***" : null));
                        listener.onSuccess(code);
                    } else {
                        String message = intent.getStringExtra("message");
                        // 区分取消和失败
                        if ("用户取消".equals(message)) {
                            listener.onCancel();
                        } else {
                            listener.onFailure(message);
                        }
                    }

                    // Unregistering after any matching broadcast means each attempt delivers at
                    // most one callback.
                    unregisterReceiver();
                }
            }
        };

        LocalBroadcastManager.getInstance(context)
                .registerReceiver(receiver, new IntentFilter("WECHAT_AUTH_RESULT"));
    }

    private void unregisterReceiver() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
