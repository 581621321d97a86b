/*
 * Loads a Spine skeleton through SpineManager and draws it every frame on a translucent GL surface
 * placed above the window. SpineManager hands GL-bound work to a queue, which onDrawFrame drains
 * on the GL thread before drawing; once the view is detached, queued work is cancelled instead of
 * run. The skeleton and animation state are set by the load callback, posed by the main thread and
 * drawn by the GL thread, and are written under skeletonLock. A touch plays "happy" once, then
 * returns to a looping "idle" 1.5 seconds later.
 */
package com.sellafen.pet.views;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.sellafen.pet.utils.SpineManager;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.FutureTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SpineView extends GLSurfaceView implements GLSurfaceView.Renderer {
    private static final String TAG = "SpineView";

    private SpineManager spineManager;
    // Work that needs the GL context, such as creating the atlas textures, waits for the next
    // frame. Once the view is detached no frame comes, so such work is cancelled instead.
    private final Queue<Runnable> glTasks = new ConcurrentLinkedQueue<>();
    /**
     * Volatile because it is set on the main thread in onDetachedFromWindow and read on whichever
     * thread SpineManager passes work from.
     */
    private volatile boolean detached = false;
    private Skeleton skeleton;
    private AnimationState animationState;

    // 渲染组件
    private SpriteBatch batch;
    private SkeletonRenderer renderer;
    private OrthographicCamera camera;

    // 视图尺寸
    private float viewWidth;
    /**
     * Zero until onSurfaceChanged runs on the GL thread; the main-thread positioning after a load
     * skips placement while either is still zero.
     */
    private float viewHeight;

    // 防卡死相关
    private final Object skeletonLock = new Object();

    /**
     * An instance field, so every new view calls the loaders again even though the static block
     * has already tried once.
     */
    private boolean nativeLibLoaded = false;
    private boolean isInitialized = false; // 初始化完成标志
    /**
     * Starts at construction time, so the first frame's delta can be long; the 0.1 s cap below
     * bounds it.
     */
    private long lastFrameTime = System.nanoTime(); // 帧时间跟踪

    // 静态初始化块，确保native库在类加载时就被加载
    static {
        try {
            // Load errors are only logged, so the class still loads; later GL work that depends on
            // the library fails inside the try blocks of the renderer callbacks.
            GdxNativesLoader.load();
            Log.d(TAG, "Static init: GdxNativesLoader.load() called");
            System.loadLibrary("gdx");
            Log.d(TAG, "Static init: libgdx native library loaded successfully");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Static init: Failed to load libgdx native library", e);
        } catch (Exception e) {
            Log.e(TAG, "Static init: Unexpected error", e);
        }
    }

    public SpineView(Context context) {
        super(context);
        init();
    }

    public SpineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        try {
            if (!nativeLibLoaded) {
                GdxNativesLoader.load();
                System.loadLibrary("gdx");
                nativeLibLoaded = true;
                Log.d(TAG, "Instance init: libgdx native library loaded successfully");
            }
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Instance init: Failed to load libgdx native library", e);
        } catch (Exception e) {
            Log.e(TAG, "Instance init: Unexpected error", e);
        }

        setEGLContextClientVersion(2);
        // Eight bits for each of red, green, blue and alpha, a 16-bit depth buffer and no stencil;
        // the alpha channel lets cleared pixels stay transparent over what lies behind.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        setZOrderOnTop(true);
        setPreserveEGLContextOnPause(true);
        setFocusable(true);
        setFocusableInTouchMode(true);

        // The task is queued first and detached is checked after, so a task arriving while the
        // view detaches is always cancelled: either onDetachedFromWindow's cancelGlTasks finds it,
        // or this check does. Tasks must be FutureTask instances, because cancelGlTasks casts
        // them.
        spineManager = new SpineManager(task -> {
            glTasks.add(task);
            if (detached) cancelGlTasks();
        });
    }

    public void loadSpine(String skelUrl, String atlasUrl, String textureUrl) {
        spineManager.loadSkeletonFromUrl(skelUrl, atlasUrl, textureUrl, new SpineManager.SpineLoadCallback() {
            @Override
            public void onLoaded(Skeleton loadedSkeleton, AnimationState loadedAnimState) {
                // Setting all three under the lock means onDrawFrame sees either none of them or
                // all of them.
                synchronized (skeletonLock) {
                    skeleton = loadedSkeleton;
                    animationState = loadedAnimState;
                    isInitialized = true; // 设置初始化完成标志
                }

                // Runs on the main thread and centres the skeleton at half scale, e.g. a 1080x1920
                // surface puts it at (540, 960); if the size is not known yet, onSurfaceChanged
                // sets the position later.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (skeleton != null && viewWidth > 0 && viewHeight > 0) {
                        synchronized (skeletonLock) {
                            skeleton.setScaleX(0.5f);
                            skeleton.setScaleY(0.5f);
                            skeleton.setPosition(
                                    viewWidth / 2,
                                    viewHeight / 2
                            );
                        }
                    }
                });

                Log.d(TAG, "Spine动画加载成功");
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "加载失败: " + error);
            }
        });
    }

    /**
     * Replaces whatever plays on track 0; before a load it does nothing, and a failure such as a
     * name missing from the skeleton data is only logged.
     */
    public void setAnimation(String name, boolean loop) {
        synchronized (skeletonLock) {
            if (animationState != null) {
                try {
                    animationState.setAnimation(0, name, loop);
                } catch (Exception e) {
                    Log.e(TAG, "设置动画失败: " + name, e);
                }
            }
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        try {
            Log.d(TAG, "onSurfaceCreated called");

            if (!nativeLibLoaded) {
                Log.w(TAG, "Native library not loaded, but continuing anyway");
            }

            batch = new SpriteBatch();
            renderer = new SkeletonRenderer();
            renderer.setPremultipliedAlpha(false);

            camera = new OrthographicCamera();
            Log.d(TAG, "OpenGL surface created successfully");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "OpenGL surface creation failed due to native library issue", e);
        } catch (Exception e) {
            Log.e(TAG, "Error creating OpenGL surface", e);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.d(TAG, "onSurfaceChanged: " + width + "x" + height);
        viewWidth = width;
        viewHeight = height;

        if (camera != null) {
            // One world unit per pixel with the origin at the lower left, which is why the centre
            // is half the width and height.
            camera.setToOrtho(false, width, height);
            camera.update();
        }

        if (batch != null) {
            batch.setProjectionMatrix(camera.combined);
        }

        synchronized (skeletonLock) {
            if (skeleton != null) {
                // Integer division, so an odd width such as 1081 gives 540.
                skeleton.setPosition(width / 2, height / 2);
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        Runnable task;
        // Runs on the GL thread, so queued work such as texture creation finishes before this
        // frame draws.
        while ((task = glTasks.poll()) != null) {
            task.run();
        }

        // Until the surface objects exist, the frame is only cleared to transparent.
        if (batch == null || renderer == null || camera == null) {
            gl.glClearColor(0f, 0f, 0f, 0f);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
            return;
        }

        // 计算deltaTime
        long now = System.nanoTime();
        // Nanoseconds to seconds, e.g. 16,666,667 ns gives about 0.0167 s; a 2 s stall is capped
        // to 0.1 s so the animation jumps at most 0.1 s in one frame.
        float delta = (now - lastFrameTime) / 1000000000.0f;
        lastFrameTime = now;

        // 限制deltaTime避免跳帧
        if (delta > 0.1f) delta = 0.1f;

        try {
            gl.glClearColor(0f, 0f, 0f, 0f);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

            synchronized (skeletonLock) {
                if (!isInitialized || skeleton == null || animationState == null) {
                    return;
                }

                // Order matters: update advances track time, apply poses the bones from it, and
                // updateWorldTransform computes the world positions the renderer draws from.
                animationState.update(delta);
                animationState.apply(skeleton);
                skeleton.updateWorldTransform();

                batch.begin();
                renderer.draw(batch, skeleton);
                batch.end();
            }

        } catch (Exception e) {
            Log.e(TAG, "Error during frame drawing", e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // 重置帧时间，避免暂停期间的过长间隔影响动画
        lastFrameTime = System.nanoTime();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setAnimation("happy", false);
            // Each tap posts another reset, so rapid taps restart "happy" and several resets to
            // "idle" arrive 1.5 s after each tap.
            postDelayed(() -> setAnimation("idle", true), 1500);
            // Reports the tap as a click so accessibility services and click listeners see it.
            performClick();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Each queued task is removed and cancelled without interrupting, so none of them runs later
     * on a GL thread that is gone.
     */
    private void cancelGlTasks() {
        Runnable task;
        while ((task = glTasks.poll()) != null) {
            ((FutureTask<?>) task).cancel(false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // A load waiting for a frame is cancelled, so its thread ends in onError.
        detached = true;
        cancelGlTasks();

        // Disposing under the lock waits for any frame drawing inside the lock to finish; the
        // renderer and camera are kept.
        synchronized (skeletonLock) {
            if (batch != null) {
                try {
                    batch.dispose();
                } catch (Exception e) {
                    Log.e(TAG, "Error disposing batch", e);
                }
                batch = null;
            }
            skeleton = null;
            animationState = null;
        }
    }
}
