/*
 * Robolectric tests of the home screen for a user set up by home(): two pets adopted through the
 * API, the second fed once, gl installed at 400 by 400, and the activity shown once both avatars
 * exist. They check the stats panel and indicators, furniture per pet slot, taps on bowls and
 * beds, dragging inside the furniture layer, walking before and after destroy, and the empty,
 * failed and signed-out cases. The activity's petList is read reflectively to check its local
 * copies.
 */
package com.sellafen.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellafen.pet.activity.LoginActivity;
import com.sellafen.pet.activity.MainActivity;
import com.sellafen.pet.model.AdoptRequest;
import com.sellafen.pet.model.PetDetail;
import com.sellafen.pet.network.ApiService;
import com.sellafen.pet.network.RetrofitClient;
import com.sellafen.pet.stubs.GlStandIn;
import com.sellafen.pet.utils.SpUtil;
import com.sellafen.pet.views.SpineView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private GlStandIn gl;

    /** A user with 小柴 and 阿柯 on the server, 阿柯 fed once there; the home screen loaded. */
    private ActivityController<MainActivity> home(String code) throws Exception {
        String token = Support.login(code);
        SpUtil.getInstance().putInt("coin", 100);
        ApiService api = RetrofitClient.getInstance().getApi();
        api.adoptPet("Bearer " + token, new AdoptRequest(1, "小柴")).execute();
        // Only 阿柯's id is kept because only 阿柯 is fed before the screen opens, taking its hunger
        // from 60 to 80.
        long second = api.adoptPet("Bearer " + token, new AdoptRequest(2, "阿柯")).execute().body().getData().getPetId();
        api.feed("Bearer " + token, second, "meat").execute();
        // Installed before setup; the same gl is later handed to Support.drawUntilLoaded.
        gl = GlStandIn.install(400, 400);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ViewGroup avatars = activity.findViewById(R.id.ll_pet_avatars);
        // Two avatars mean the pet list has arrived; 500 ms of main-looper time then runs any task
        // delayed that long or less.
        Support.until(() -> avatars.getChildCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return controller;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the background resource of one avatar's indicator, active for the selected pet and
     * inactive otherwise.
     */
    private int indicator(int avatar) {
        View item = ((ViewGroup) activity.findViewById(R.id.ll_pet_avatars)).getChildAt(avatar);
        return shadowOf(item.findViewById(R.id.view_indicator).getBackground()).getCreatedFromResId();
    }

    /** A finger's tap on a view: down, then up at the same point. */
    private void tap(int id) {
        View view = activity.findViewById(id);
        // Coordinates are the view's own position; a down and up with no move between them is what
        // feeds or selects below, unlike the drag test.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, view.getX(), view.getY(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, view.getX(), view.getY(), 0));
    }

    /**
     * Only the newest toast is read, so any later toast hides an earlier one.
     */
    private void toast(String expected) {
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }


    @Test
    public void homeScreenShowsTheUsersPets() throws Exception {
        home("home-load");
        assertEquals("100", text(R.id.tv_coin));
        assertEquals(R.drawable.shape_indicator_active, indicator(0));
        assertEquals(R.drawable.shape_indicator_inactive, indicator(1));
        assertEquals("60", text(R.id.tv_bottom_hunger));
        assertEquals("70", text(R.id.tv_bottom_happiness));
        assertEquals("100", text(R.id.tv_bottom_health));
        assertEquals("80", text(R.id.tv_bottom_cleanliness));
        assertEquals("标准", text(R.id.tv_body_shape));
        assertNotNull(((ImageView) activity.findViewById(R.id.ll_pet_avatars).findViewById(R.id.iv_pet_avatar)).getDrawable());
        // With two pets, slot 1's bed and slot 2's bowls are visible and all of slot 3's furniture
        // is gone.
        for (int id : new int[]{R.id.iv_dog1_bed, R.id.iv_dog2_food, R.id.iv_dog2_water}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        for (int id : new int[]{R.id.iv_dog3_bed, R.id.iv_dog3_food, R.id.iv_dog3_water}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        // One container child per pet, each holding a SpineView first; the second dog must load
        // and draw with gl.
        ViewGroup dogs = activity.findViewById(R.id.fl_dogs_container);
        assertEquals(2, dogs.getChildCount());
        SpineView dog = (SpineView) ((ViewGroup) dogs.getChildAt(1)).getChildAt(0);
        Support.drawUntilLoaded(dog, gl);
    }

    @Test
    public void bowlsFeedAndWaterUpToOneHundred() throws Exception {
        home("home-feed");
        // Bowl 1 feeds 小柴: hunger goes 60 to 80, then 100, and a third tap stays capped at 100.
        tap(R.id.iv_dog1_food);
        assertEquals("80", text(R.id.tv_bottom_hunger));
        toast("喂食 小柴 成功！");
        tap(R.id.iv_dog1_food);
        tap(R.id.iv_dog1_food);
        assertEquals("100", text(R.id.tv_bottom_hunger));

        // Bowl 2 raises 阿柯 from 80 to 100, so the panel reads 100 whichever pet it shows.
        tap(R.id.iv_dog2_food);
        assertEquals("100", text(R.id.tv_bottom_hunger));
        // Three waterings bring 阿柯's thirst to 100 while 小柴's stays at 60.
        for (int i = 0; i < 3; i++) {
            tap(R.id.iv_dog2_water);
        }
        toast("喂水 阿柯 成功！");
        @SuppressWarnings("unchecked")
        List<PetDetail> pets = (List<PetDetail>) Support.field(activity, "petList");
        assertEquals(100, pets.get(1).getHunger());
        assertEquals(100, pets.get(1).getThirst());
        assertEquals(60, pets.get(0).getThirst());
    }

    @Test
    public void avatarsAndBedsSelectTheirPet() throws Exception {
        home("home-select");
        ((ViewGroup) activity.findViewById(R.id.ll_pet_avatars)).getChildAt(1).performClick();
        // Clicking avatar 1 moves the active indicator and shows 阿柯's hunger of 80 from the feed
        // in home().
        assertEquals(R.drawable.shape_indicator_inactive, indicator(0));
        assertEquals(R.drawable.shape_indicator_active, indicator(1));
        assertEquals("80", text(R.id.tv_bottom_hunger));

        // Tapping bed 1 selects 小柴 again and toasts the bed's owner.
        tap(R.id.iv_dog1_bed);
        assertEquals(R.drawable.shape_indicator_active, indicator(0));
        assertEquals("60", text(R.id.tv_bottom_hunger));
        toast("小柴的狗窝");
    }

    @Test
    public void draggedFurnitureStaysInsideItsLayer() throws Exception {
        home("home-drag");
        View layer = activity.findViewById(R.id.fl_furniture);
        View bowl = activity.findViewById(R.id.iv_dog2_food);
        // Pressing dims the bowl to 0.8 alpha; releasing at the end restores full alpha.
        bowl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bowl.getX(), bowl.getY(), 0));
        assertEquals(0.8f, bowl.getAlpha(), 0f);
        // A move far past the top-left is clamped to x 0 and y 100; far past the bottom-right, to
        // the layer size minus the bowl size, less another 100 in height. With a 400 high layer
        // and a 50 high bowl, y would range from 100 to 250.
        bowl.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, -5000, -5000, 0));
        assertEquals(0f, bowl.getX(), 0f);
        assertEquals(100f, bowl.getY(), 0f);
        bowl.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_MOVE, 5000, 5000, 0));
        assertEquals(layer.getWidth() - bowl.getWidth(), bowl.getX(), 0f);
        assertEquals(layer.getHeight() - bowl.getHeight() - 100, bowl.getY(), 0f);
        bowl.dispatchTouchEvent(MotionEvent.obtain(0, 3, MotionEvent.ACTION_UP, 5000, 5000, 0));
        assertEquals(1f, bowl.getAlpha(), 0f);
        // The drag ends away from the press and leaves 阿柯's hunger at 80, so it does not count as
        // a feeding tap.
        @SuppressWarnings("unchecked")
        List<PetDetail> pets = (List<PetDetail>) Support.field(activity, "petList");
        assertEquals(80, pets.get(1).getHunger());
    }

    @Test
    public void dogsWalkAsTheClockAdvancesUntilDestroyed() throws Exception {
        ActivityController<MainActivity> controller = home("home-walk");
        ViewGroup dogs = activity.findViewById(R.id.fl_dogs_container);
        float[] start = {dogs.getChildAt(0).getX(), dogs.getChildAt(1).getX()};
        // Five minutes of main-looper time must move at least one dog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(dogs.getChildAt(0).getX() != start[0] || dogs.getChildAt(1).getX() != start[1]);

        controller.destroy();
        // After destroy the same span must move neither dog.
        float[] end = {dogs.getChildAt(0).getX(), dogs.getChildAt(1).getX()};
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(end[0], dogs.getChildAt(0).getX(), 0f);
        assertEquals(end[1], dogs.getChildAt(1).getX(), 0f);

        // Closed as soon as the pets arrive, before the delayed start of the walking.
        ActivityController<MainActivity> early = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup earlyAvatars = early.get().findViewById(R.id.ll_pet_avatars);
        Support.until(() -> earlyAvatars.getChildCount() == 2);
        early.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // isWalkingEnabled must still be false five minutes later, so nothing turned walking on
        // after destroy.
        assertFalse((Boolean) Support.field(early.get(), "isWalkingEnabled"));
    }

    @Test
    public void emptyFailedAndSignedOutHomes() throws Exception {
        // A login with no adoption gives an empty list, reported with 暂无宠物.
        Support.login("home-empty");
        Robolectric.buildActivity(MainActivity.class).setup();
        Support.toast("暂无宠物");

        // An unknown token makes the pet request fail instead.
        SpUtil.getInstance().putString("token", "unknown");
        Robolectric.buildActivity(MainActivity.class).setup();
        Support.toast("加载宠物失败");

        // With no token the home screen finishes and starts LoginActivity.
        SpUtil.getInstance().remove("token");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
