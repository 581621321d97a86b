/*
 * Robolectric tests of the login screen: before each test Host.start runs and preferences are
 * cleared, then a button tap is answered through Host.answerAuth with an error code and auth code.
 * They check where success leads, automatic login from a stored token, each failure's toast with
 * the button enabled again, that a restarted login yields one code, and that an unknown stored
 * token is dropped.
 */
package com.sellafen.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.sellafen.pet.activity.AdoptActivity;
import com.sellafen.pet.activity.LoginActivity;
import com.sellafen.pet.activity.MainActivity;
import com.sellafen.pet.model.AdoptRequest;
import com.sellafen.pet.network.RetrofitClient;
import com.sellafen.pet.stubs.Host;
import com.sellafen.pet.utils.SpUtil;
import com.sellafen.pet.utils.WechatLoginHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.start();
        // Clearing removes any token left by an earlier test, which would otherwise log in
        // automatically on open().
        SpUtil.getInstance().clear();
    }

    private void open() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Taps the WeChat button; WeChat answers with errCode and code. */
    private void login(int errCode, String code) {
        open();
        Button button = activity.findViewById(R.id.btn_wechat_login);
        button.performClick();
        Host.answerAuth(errCode, code);
    }

    /** The app screen that login went on to; WeChat's own screen is passed over. */
    private String nextScreen() {
        // The activity finishing is the signal to read started intents; they are drained in order
        // and null means none belonged to the app.
        Support.until(activity::isFinishing);
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().startsWith("com.sellafen.pet.")) {
                return next.getComponent().getClassName();
            }
        }
        return null;
    }

    private void toast(String text) {
        Support.toast(text);
        // Each failure check also requires the button to be enabled again, so a failed attempt
        // cannot leave login blocked.
        assertTrue(((Button) activity.findViewById(R.id.btn_wechat_login)).isEnabled());
    }

    @Test
    public void wechatLoginGoesToAdoptionThenHomeOnceAPetExists() throws Exception {
        Host.installWeChat();
        login(BaseResp.ErrCode.ERR_OK, "code-round-trip");
        // Before any adoption, login leads to AdoptActivity and stores the token and a coin
        // balance of 100.
        assertEquals(AdoptActivity.class.getName(), nextScreen());
        String token = SpUtil.getInstance().getString("token");
        assertEquals(100, SpUtil.getInstance().getInt("coin"));

        // Adopting through the API, then logging in again with the same code, now leads to
        // MainActivity.
        RetrofitClient.getInstance().getApi()
                .adoptPet("Bearer " + token, new AdoptRequest(1, "小柴")).execute();
        login(BaseResp.ErrCode.ERR_OK, "code-round-trip");
        assertEquals(MainActivity.class.getName(), nextScreen());
    }

    @Test
    public void storedTokenLogsInAutomatically() throws Exception {
        Host.installWeChat();
        login(BaseResp.ErrCode.ERR_OK, "code-auto");
        // This first nextScreen only waits for the login to finish; the second open() then logs in
        // from the stored token with no tap.
        nextScreen();
        open();
        assertEquals(AdoptActivity.class.getName(), nextScreen());
    }

    @Test
    public void failedLoginsShowTheirToastAndKeepTheButton() throws Exception {
        // Without installWeChat the attempt fails with the not-installed message.
        login(BaseResp.ErrCode.ERR_OK, "code-absent");
        toast("微信授权失败: 未安装微信");

        Host.installWeChat();
        login(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        toast("你取消了微信授权");
        login(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        toast("微信授权失败: 授权被拒绝");
        // An OK answer with an empty code still fails, with 登录失败: code无效.
        login(BaseResp.ErrCode.ERR_OK, "");
        toast("登录失败: code无效");
        // None of the four failed attempts stored a token.
        assertNull(SpUtil.getInstance().getString("token"));
    }

    @Test
    public void aRestartedLoginGetsOneAnswerAndNoLaterOnes() throws Exception {
        Host.installWeChat();
        open();
        // A helper built directly on the activity lets startLogin be called twice without the
        // button.
        WechatLoginHelper helper = new WechatLoginHelper(activity);
        List<String> codes = new ArrayList<>();
        WechatLoginHelper.WechatAuthListener listener = new WechatLoginHelper.WechatAuthListener() {
            @Override
            public void onSuccess(String code) {
                codes.add(code);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFailure(String message) {
            }
        };
        // The user came back from WeChat without an answer and starts again.
        helper.startLogin(listener);
        helper.startLogin(listener);
        Host.answerAuth(BaseResp.ErrCode.ERR_OK, "code-first");
        // The second answer arrives when no request is waiting and must not reach the listener.
        Host.answerAuth(BaseResp.ErrCode.ERR_OK, "code-unasked");
        // Idling the main looper runs any posted delivery before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("code-first"), codes);
    }

    @Test
    public void unknownStoredTokenIsRemovedAsExpired() {
        SpUtil.getInstance().putString("token", "unknown");
        open();
        // The unknown token is treated as expired: the toast is shown and the token deleted.
        toast("登录已过期，请重新登录");
        assertNull(SpUtil.getInstance().getString("token"));
    }
}
