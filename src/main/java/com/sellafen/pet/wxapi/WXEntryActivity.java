/*
 * Receives WeChat SDK callbacks and turns each response into a local "WECHAT_AUTH_RESULT"
 * broadcast, then finishes. handleIntent dispatches to onReq or onResp; onResp always sets
 * errCode, then adds success with either code and state or a message, depending on the response
 * type and errCode. WechatLoginHelper's receiver reads success, code and message from this
 * broadcast.
 */
package com.sellafen.pet.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sellafen.pet.MyApplication;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;
    private static final String TAG = "WXEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = MyApplication.getWxApi();
        // handleIntent reads the WeChat extras of the launching intent and calls onReq or onResp
        // on this activity.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the activity gets a new intent instead of being recreated, setIntent makes
        // getIntent return the latest one as well.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d(TAG, "onReq, type = " + baseReq.getType());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d(TAG, "onResp, errCode = " + baseResp.errCode + ", errStr = " + baseResp.errStr);

        Intent intent = new Intent("WECHAT_AUTH_RESULT");
        // errCode goes into every broadcast, including the ones for responses that are not
        // authorizations.
        intent.putExtra("errCode", baseResp.errCode);

        // 检查是否是登录回调
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // The cast is only done after the type check, since only COMMAND_SENDAUTH responses
            // are SendAuth.Resp.
            SendAuth.Resp authResp = (SendAuth.Resp) baseResp;

            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // 提取微信返回的原始数据
                    String code = authResp.code;
                    String state = authResp.state;

                    // 打印返回数据
                    Log.d(TAG, "========== 微信返回原始数据 ==========");
                    Log.d(TAG, "微信返回的原始 code: " + (code != null ? "***" : null));
                    Log.d(TAG, "微信返回的 state: " + state);
                    Log.d(TAG, "微信返回的 errCode: " + baseResp.errCode);
                    Log.d(TAG, "微信返回的 errStr: " + baseResp.errStr);
                    Log.d(TAG, "====================================");

                    intent.putExtra("code", code);
                    intent.putExtra("state", state);
                    intent.putExtra("success", true);
                    break;

                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Log.d(TAG, "用户取消授权");
                    intent.putExtra("success", false);
                    // WechatLoginHelper compares this exact text to call onCancel; if the two
                    // strings differ, a cancel is reported as onFailure.
                    intent.putExtra("message", "用户取消");
                    break;

                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Log.d(TAG, "授权被拒绝");
                    intent.putExtra("success", false);
                    intent.putExtra("message", "授权被拒绝");
                    break;

                default:
                    Log.d(TAG, "授权失败，错误码 = " + baseResp.errCode);
                    intent.putExtra("success", false);
                    // For example, errCode -1 with a null errStr gives "授权失败，错误码：-1", and with an
                    // errStr its text is appended after "，原因：".
                    intent.putExtra("message", "授权失败，错误码：" + baseResp.errCode +
                            (baseResp.errStr != null ? "，原因：" + baseResp.errStr : ""));
                    break;
            }
        } else {
            // 非登录类型的回调
            Log.d(TAG, "非登录回调，type = " + baseResp.getType());
            // Responses of other types still go out under the same action, so a waiting listener
            // receives onFailure with this message.
            intent.putExtra("success", false);
            intent.putExtra("message", "未知回调类型");
        }

        // 发送广播
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }
}
