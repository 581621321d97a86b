package com.sellafen.pet;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.sellafen.pet.model.LoginResponse;
import com.sellafen.pet.stubs.GlStandIn;
import com.sellafen.pet.stubs.Host;
import com.sellafen.pet.utils.HttpUtil;
import com.sellafen.pet.utils.SpUtil;
import com.sellafen.pet.views.SpineView;

import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Waiting on the main looper and for a toast, a login against the PetServer stand-in, and private fields. */
final class Support {
    private Support() {
    }

    /** Runs the main looper until the condition holds, as network answers arrive on other threads. */
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until the latest toast reads text. */
    static void toast(String text) {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Draws the dog's frames, as its GL thread does, until its Spine load has finished. */
    static void drawUntilLoaded(SpineView view, GlStandIn gl) {
        until(() -> {
            view.onDrawFrame(gl.gl10());
            return field(view, "skeleton") != null;
        });
    }

    /** Logs the WeChat code's user in on the stand-in and stores the token as login does. */
    static String login(String code) throws IOException {
        Host.start();
        Request request = new Request.Builder().url(HttpUtil.BASE_URL + "/api/auth/login")
                .post(RequestBody.create("{\"code\":\"" + code + "\"}", MediaType.parse("application/json")))
                .build();
        String body = new OkHttpClient().newCall(request).execute().body().string();
        String token = new Gson().fromJson(body, LoginResponse.class).getData().getToken();
        SpUtil.getInstance().clear();
        SpUtil.getInstance().putString("token", token);
        return token;
    }

    /** A private field of the app's object, for what its screens keep to themselves. */
    static Object field(Object target, String name) {
        try {
            java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
