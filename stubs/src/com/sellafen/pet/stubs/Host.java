package com.sellafen.pet.stubs;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.sellafen.pet.network.RetrofitClient;
import com.sellafen.pet.utils.HttpUtil;
import com.sellafen.pet.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-ins for the hosts that can't run here, for runs and tests under Robolectric: one
 * PetServer for the JVM with the app's URL settings pointed at it, Android's main-thread
 * callbacks for Retrofit, and the WeChat app (not WeChat itself): its package record and its
 * answer to an auth request.
 */
public final class Host {
    private static PetServer server;

    private Host() {
    }

    public static synchronized PetServer start() throws IOException {
        if (server == null) {
            server = new PetServer();
            System.setProperty("pet.api.url", server.url());
            System.setProperty("pet.assets.url", server.url());
            // OkHttp picks its platform in HttpUtil first; Retrofit then sees the VM name that
            // Android gives and posts its callbacks to the main looper, as on a device.
            String base = HttpUtil.BASE_URL;
            String vm = System.getProperty("java.vm.name");
            System.setProperty("java.vm.name", "Dalvik");
            try {
                RetrofitClient.getInstance();
            } finally {
                System.setProperty("java.vm.name", vm);
            }
        }
        return server;
    }

    /** Installs a com.tencent.mm package signed with the certificate that the SDK checks. */
    public static void installWeChat() throws ReflectiveOperationException {
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) cert.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** WeChat's answer to SendAuth.Req, handed to the app's WXEntryActivity as the SDK does. */
    public static void answerAuth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "petapp_login";
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
    }
}
