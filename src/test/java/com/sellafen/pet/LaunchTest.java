/*
 * Checks that the package's launcher intent targets LoginActivity and that the screen built from
 * it shows an enabled login button labelled 微信登录.
 */
package com.sellafen.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import com.sellafen.pet.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherIntentOpensLoginWithWechatButton() {
        // The intent is resolved from the manifest's launcher entry, so this fails if another
        // activity becomes the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.sellafen.pet");
        Activity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        Button button = activity.findViewById(R.id.btn_wechat_login);
        assertEquals("微信登录", button.getText().toString());
        // Enabled on arrival, before any login attempt.
        assertTrue(button.isEnabled());
    }
}
