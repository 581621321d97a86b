package com.sellafen.pet.stubs;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as it runs here (README): the PetServer stand-in, then the manifest's launcher
 * activity under Robolectric, and prints the screen it reached.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        PetServer server = Host.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        TextView button = activity.findViewById(com.sellafen.pet.R.id.btn_wechat_login);
        System.out.println("已到达: " + activity.getLocalClassName() + " [" + button.getText() + "]，服务器 " + server.url());
    }
}
