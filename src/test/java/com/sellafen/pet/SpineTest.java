/*
 * Tests the dog rendering: SpineView loads skeleton, atlas and image from the asset URL on Host,
 * draws with gl and swaps animations on touch; SpineManager's private atlas steps are reached
 * reflectively; and a failed download must end in onError, on the main looper, with its HTTP code.
 * SpineManager is built with Runnable::run so its tasks run inline on the calling thread.
 */
package com.sellafen.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.sellafen.pet.stubs.GlStandIn;
import com.sellafen.pet.stubs.Host;
import com.sellafen.pet.utils.SpineManager;
import com.sellafen.pet.views.SpineView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SpineTest {
    /**
     * A one-page atlas body lacking the image-name line, with one 64 by 64 region named body.
     */
    private static final String PAGE = "size: 64,64\nformat: RGBA8888\nfilter: Linear,Linear\nrepeat: none\nbody\n  bounds: 0,0,64,64\n";
    private String assets;
    private GlStandIn gl;

    @Before
    public void setUp() throws Exception {
        // Prefix for the shiba asset files; tests append skel, atlas, png or missing.
        assets = Host.start().url() + "/assets/shiba/v1/shiba.";
        gl = GlStandIn.install(400, 400);
    }


    private static String current(AnimationState state) {
        // Name of the animation playing on track 0.
        return state.getCurrent(0).getAnimation().getName();
    }

    @Test
    public void spineViewLoadsAnimatesAndDrawsTheDog() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpineView view = new SpineView(activity);
        activity.setContentView(view);
        // Surface callbacks are called by hand on the test thread, with a 400 by 400 surface,
        // before loading starts.
        view.onSurfaceCreated(gl.gl10(), null);
        view.onSurfaceChanged(gl.gl10(), 400, 400);
        view.loadSpine(assets + "skel", assets + "atlas", assets + "png");
        Support.drawUntilLoaded(view, gl);
        Skeleton skeleton = (Skeleton) Support.field(view, "skeleton");
        AnimationState state = (AnimationState) Support.field(view, "animationState");
        // The loaded skeleton wears the dog2 skin and starts on idle.
        assertEquals("dog2", skeleton.getSkin().getName());
        assertEquals("idle", current(state));

        // Two frames 20 ms apart must advance the track time, issue draw calls, and do all gl work
        // on the test thread.
        view.onDrawFrame(gl.gl10());
        float time = state.getCurrent(0).getTrackTime();
        Thread.sleep(20);
        view.onDrawFrame(gl.gl10());
        assertTrue(state.getCurrent(0).getTrackTime() > time);
        assertTrue(gl.calls("glDrawElements") > 0);
        assertEquals(Collections.singleton(Thread.currentThread()), gl.threads());

        // setAnimation replaces what track 0 is playing straight away.
        view.setAnimation("happy", false);
        assertEquals("happy", current(state));
        view.setAnimation("idle", true);
        // A touch plays happy even after idle was set; 1500 ms of main-looper time brings idle
        // back.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals("happy", current(state));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("idle", current(state));
    }

    @Test
    public void atlasPagesUseTheDownloadedImageWhateverTheFirstLineSays() throws Exception {
        SpineManager manager = new SpineManager(Runnable::run);
        // The two private steps under test: rewriting the atlas text and building a TextureAtlas
        // from files.
        Method process = SpineManager.class.getDeclaredMethod("processAtlasData", byte[].class, String.class);
        Method create = SpineManager.class.getDeclaredMethod("createTextureAtlas", FileHandle.class, FileHandle.class);
        process.setAccessible(true);
        create.setAccessible(true);
        FileHandle png = new FileHandle(new File("stubs/assets/shiba/v1/shiba.png"));
        File atlasFile = File.createTempFile("variant", ".atlas");
        atlasFile.deleteOnExit();

        // processAtlasData makes the given name the first line: another name there is replaced,
        // and a body that starts at size gets it prepended.
        byte[] renamed = (byte[]) process.invoke(manager, ("other.png\n" + PAGE).getBytes(StandardCharsets.UTF_8), "dog_ani.png");
        assertTrue(new String(renamed, StandardCharsets.UTF_8).startsWith("dog_ani.png\nsize: 64,64"));
        byte[] named = (byte[]) process.invoke(manager, PAGE.getBytes(StandardCharsets.UTF_8), "dog_ani.png");
        assertEquals("dog_ani.png\n" + PAGE, new String(named, StandardCharsets.UTF_8));

        // Both atlas texts build against the downloaded png, whatever their first line, and give
        // the 64 wide body region.
        for (String content : new String[]{"other.png\n" + PAGE, PAGE}) {
            new FileHandle(atlasFile).writeString(content, false);
            TextureAtlas atlas = (TextureAtlas) create.invoke(manager, new FileHandle(atlasFile), png);
            assertNotNull(content, atlas);
            assertEquals(64, atlas.findRegion("body").getTexture().getWidth());
        }
    }

    @Test
    public void aMissingFileEndsInOnErrorWithItsHttpCode() {
        // Slot 0 takes the outcome text, slot 1 the looper the error came on.
        String[] result = new String[2];
        new SpineManager(Runnable::run).loadSkeletonFromUrl(assets + "missing", assets + "atlas", assets + "png",
                new SpineManager.SpineLoadCallback() {
                    @Override
                    public void onLoaded(Skeleton skeleton, AnimationState animationState) {
                        result[0] = "loaded";
                    }

                    @Override
                    public void onError(String error) {
                        result[0] = error;
                        result[1] = Looper.myLooper() == Looper.getMainLooper() ? "main" : "other";
                    }
                });
        // The absent skeleton reports a message containing 404, and on the main looper although
        // the executor runs inline.
        Support.until(() -> result[0] != null);
        assertTrue(result[0], result[0].contains("404"));
        assertEquals("main", result[1]);
    }
}
