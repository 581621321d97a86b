/*
 * Downloads a Spine skeleton, atlas and image over HTTP, builds the texture atlas on a
 * caller-supplied GL executor, then parses the binary skeleton. The result is a Skeleton with a
 * skin and, when one is found, a looping animation on track 0. Loading writes the instance fields
 * from a worker thread and hands the results to the main thread through the callback. Until then,
 * update and setAnimation do nothing and the getters return null. The atlas text is rewritten so
 * its first page names the image, and an in-memory FileHandle lets libGDX and Spine read the
 * downloaded bytes.
 */
package com.sellafen.pet.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.attachments.AtlasAttachmentLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

/**
 * Spine动画管理器
 * 用于加载和管理Spine动画
 */
public class SpineManager {

    private static final String TAG = "SpineManager";

    // Spine相关对象
    private Skeleton skeleton;
    private AnimationState animationState;
    /**
     * Needed by the attachment loader while the skeleton binary is parsed.
     */
    private TextureAtlas atlas;
    /**
     * Also read by getSkinNames and getAnimationNames for log output.
     */
    private SkeletonData skeletonData;

    // Runs work on the thread that holds the GL context; the atlas textures are created there.
    private final Executor glThread;

    /**
     * The loader worker blocks on the atlas task without a timeout, so an executor that never runs
     * the task stalls the load indefinitely.
     */
    public SpineManager(Executor glThread) {
        this.glThread = glThread;
    }

    // 加载回调
    public interface SpineLoadCallback {
        void onLoaded(Skeleton skeleton, AnimationState animationState);
        void onError(String error);
    }

    /**
     * 从URL加载Spine动画（异步）
     */
    public void loadSkeletonFromUrl(
            String skeletonUrl,
            String atlasUrl,
            String pngUrl,
            SpineLoadCallback callback) {

        // Downloads block, so the load runs on its own thread, all but the atlas, which glThread
        // builds while this thread waits; success and failure are both posted back to the main
        // thread.
        new Thread(() -> {
            try {
                Log.d(TAG, "开始下载Spine文件: " + skeletonUrl);

                // 1. 下载文件
                byte[] skelBytes = downloadFile(skeletonUrl);
                Log.d(TAG, "skel文件下载完成, 大小: " + skelBytes.length + " bytes");

                byte[] atlasData = downloadFile(atlasUrl);
                Log.d(TAG, "atlas文件下载完成, 大小: " + atlasData.length + " bytes");

                byte[] pngData = downloadFile(pngUrl);
                Log.d(TAG, "png文件下载完成, 大小: " + pngData.length + " bytes");

                // 2. 处理atlas文件内容，确保atlas文件中的图片引用正确
                String pngFileName = "dog_ani.png";

                // 处理atlas数据
                byte[] processedAtlasData = processAtlasData(atlasData, pngFileName);
                Log.d(TAG, "atlas文件处理完成");

                // 3. 创建内存文件句柄
                FileHandle skelHandle = new ByteArrayFileHandle(skelBytes, "shiba.skel");

                // 使用自定义的ByteArrayFileHandle确保文件名正确
                FileHandle atlasHandleFixed = new ByteArrayFileHandle(processedAtlasData, "shiba.atlas");
                // createTextureAtlas gives every atlas page this downloaded image.
                FileHandle pngHandle = new ByteArrayFileHandle(pngData, pngFileName);

                // 4. 加载图集：在GL线程上创建纹理，这里等待结果
                FutureTask<TextureAtlas> atlasTask = new FutureTask<>(() -> createTextureAtlas(atlasHandleFixed, pngHandle));
                glThread.execute(atlasTask);
                atlas = atlasTask.get();
                // createTextureAtlas catches its own exceptions and returns null, so this check
                // turns that case into an error the outer catch reports.
                if (atlas == null) {
                    throw new RuntimeException("Failed to create texture atlas");
                }

                Log.d(TAG, "图集创建成功");

                // 5. 加载骨骼数据
                AtlasAttachmentLoader atlasLoader = new AtlasAttachmentLoader(atlas);
                SkeletonBinary binary = new SkeletonBinary(atlasLoader);
                // The atlas must exist first, because the attachment loader resolves region
                // attachments against its regions.
                skeletonData = binary.readSkeletonData(skelHandle);

                Log.d(TAG, "骨骼数据加载成功");
                Log.d(TAG, "可用皮肤: " + getSkinNames());
                Log.d(TAG, "可用动画: " + getAnimationNames());

                // 6. 创建骨骼实例
                skeleton = new Skeleton(skeletonData);

                // 设置皮肤：优先使用"dog2"
                boolean skinSet = false;
                // Skins are tried in the order "dog2", then "default"; with neither, setSkin is
                // never called and loading goes on.
                Skin targetSkin = skeletonData.findSkin("dog2");
                if (targetSkin != null) {
                    skeleton.setSkin(targetSkin);
                    // Resets every slot to its setup attachment and colour, so the chosen skin's
                    // attachments show from the start.
                    skeleton.setSlotsToSetupPose();
                    Log.d(TAG, "设置皮肤: dog2");
                    skinSet = true;
                } else {
                    // 尝试使用default皮肤
                    Skin defaultSkin = skeletonData.findSkin("default");
                    if (defaultSkin != null) {
                        skeleton.setSkin(defaultSkin);
                        skeleton.setSlotsToSetupPose();
                        Log.d(TAG, "设置皮肤: default");
                        skinSet = true;
                    }
                }

                if (!skinSet) {
                    Log.w(TAG, "未找到合适的皮肤，使用默认设置");
                    // 继续执行，使用默认设置
                }

                // 7. 创建动画状态
                AnimationStateData stateData = new AnimationStateData(skeletonData);
                animationState = new AnimationState(stateData);

                // 设置默认动画 - 尝试多个可能的动画
                boolean animationSet = false;
                // Names are tried in order and setAnimation throws for an unknown name, so the
                // first existing one wins. For example, a skeleton with only "Stand" and "walk"
                // plays "Stand", since the match is case-sensitive.
                String[] possibleAnimations = {"idle", "stand", "Idle", "Stand", "animation"};
                for (String animName : possibleAnimations) {
                    try {
                        animationState.setAnimation(0, animName, true);
                        Log.d(TAG, "设置动画成功: " + animName);
                        animationSet = true;
                        break;
                    } catch (Exception e) {
                        // 继续尝试下一个动画
                    }
                }

                if (!animationSet) {
                    // 如果找不到预定义的动画，尝试使用第一个可用的动画
                    if (skeletonData.getAnimations().size > 0) {
                        String firstAnim = skeletonData.getAnimations().get(0).getName();
                        animationState.setAnimation(0, firstAnim, true);
                        Log.d(TAG, "使用第一个可用动画: " + firstAnim);
                    }
                }

                // 8. 回调到主线程
                new Handler(Looper.getMainLooper()).post(() -> {
                    callback.onLoaded(skeleton, animationState);
                });

            } catch (Exception e) {
                Log.e(TAG, "加载Spine动画失败", e);
                // Some exceptions carry no message, so the class name is used instead and onError
                // never receives null.
                String errorMsg = e.getMessage() != null ? e.getMessage() :
                        "未知错误: " + e.getClass().getSimpleName();
                new Handler(Looper.getMainLooper()).post(() -> {
                    callback.onError(errorMsg);
                });
            }
        }).start();
    }

    /**
     * 创建纹理图集，确保文件名匹配
     */
    private TextureAtlas createTextureAtlas(FileHandle atlasHandle, FileHandle pngHandle) {
        // Runs after processAtlasData, whose output already starts with a page name, so the
        // prepend below fires only when the first line is still a "key: value" field.
        try {
            // 读取atlas内容
            String atlasContent = new String(atlasHandle.readBytes(), StandardCharsets.UTF_8);

            // 检查第一行是否是图片名称
            String[] lines = atlasContent.split("\n");
            if (lines.length > 0) {
                String firstLine = lines[0].trim();
                // 如果第一行不是图片名称，添加图片名称
                if (firstLine.contains(":")) {
                    atlasContent = "dog_ani.png\n" + atlasContent;
                    Log.d(TAG, "修正atlas格式，添加图片名");
                }
            }

            // 创建新的FileHandle
            FileHandle fixedAtlasHandle = new ByteArrayFileHandle(
                    atlasContent.getBytes(StandardCharsets.UTF_8),
                    "shiba_fixed.atlas"
            );

            // 创建图集：每一页的纹理都用下载的图片
            TextureAtlas.TextureAtlasData data = new TextureAtlas.TextureAtlasData(
                    fixedAtlasHandle, fixedAtlasHandle.parent(), false);
            // Page file names are parsed but never loaded, because textureFile is swapped before
            // the TextureAtlas constructor loads textures.
            for (TextureAtlas.TextureAtlasData.Page page : data.getPages()) {
                page.textureFile = pngHandle;
            }
            // Constructing the atlas creates the textures, which is why this method runs on
            // glThread.
            return new TextureAtlas(data);

        } catch (Exception e) {
            Log.e(TAG, "创建图集失败", e);
            // Null makes the caller fail the load; the cause appears only in the log.
            return null;
        }
    }

    /**
     * 获取皮肤名称列表（用于调试）
     */
    private String getSkinNames() {
        if (skeletonData == null) return "null";
        StringBuilder sb = new StringBuilder();
        for (Skin skin : skeletonData.getSkins()) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(skin.getName());
        }
        return sb.toString();
    }

    /**
     * 获取动画名称列表（用于调试）
     */
    private String getAnimationNames() {
        if (skeletonData == null) return "null";
        StringBuilder sb = new StringBuilder();
        for (Animation anim : skeletonData.getAnimations()) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(anim.getName());
        }
        return sb.toString();
    }

    /**
     * 处理atlas数据，确保图片引用正确
     */
    private byte[] processAtlasData(byte[] atlasData, String pngFileName) {
        // Leading blank lines (the older format) are dropped. If line one is a page name (no ":")
        // but differs, it is replaced, e.g. "shiba.jpg" becomes "dog_ani.png"; otherwise
        // pngFileName is prepended as a new first line.
        try {
            // The regex also strips leading spaces and tabs on the first text line, not only blank
            // lines.
            String atlasContent = new String(atlasData, StandardCharsets.UTF_8).replaceFirst("^\\s+", "");
            String[] lines = atlasContent.split("\n");

            // 检查第一行是否是正确的图片名称
            if (lines.length > 0) {
                String firstLine = lines[0].trim();
                // 如果第一行不是正确的图片名称，进行修正
                if (!firstLine.isEmpty() && !firstLine.contains(":")) {
                    if (!firstLine.equals(pngFileName)) {
                        Log.d(TAG, "替换图片引用: '" + firstLine + "' -> '" + pngFileName + "'");
                        lines[0] = pngFileName;
                        // Re-joining with \n leaves the text as it was, except for trailing empty
                        // lines, which split discards.
                        atlasContent = String.join("\n", lines);
                        Log.d(TAG, "修改后的atlas内容第一行: " + lines[0]);
                    } else {
                        Log.d(TAG, "图片名称正确: " + firstLine);
                    }
                } else {
                    // 第一行不是图片名称，添加图片名称
                    Log.d(TAG, "原始atlas第一行为空或不是图片名，正在修正");
                    atlasContent = pngFileName + "\n" + atlasContent;
                    Log.d(TAG, "修正后的atlas内容第一行: " + pngFileName);
                }
            }

            return atlasContent.getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "处理atlas文件失败", e);
            // 如果处理失败，返回原始数据
            return atlasData;
        }
    }

    /**
     * 同步下载文件（在辅助线程中调用）
     */
    private byte[] downloadFile(String urlString) throws IOException {
        Log.d(TAG, "下载文件: " + urlString);

        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        conn.connect();

        int responseCode = conn.getResponseCode();
        Log.d(TAG, "响应码: " + responseCode + " for " + urlString);

        // Only 200 is accepted; any other code, including other 2xx values, throws and fails the
        // whole load.
        if (responseCode != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new IOException("下载失败，HTTP响应码: " + responseCode + " for " + urlString);
        }

        InputStream inputStream = conn.getInputStream();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        byte[] buffer = new byte[4096];
        int bytesRead;
        int totalBytes = 0;
        try {
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, bytesRead);
                totalBytes += bytesRead;
            }
        } finally {
            inputStream.close();
            baos.close();
            conn.disconnect();
        }

        Log.d(TAG, "下载完成: " + totalBytes + " bytes from " + urlString);
        return baos.toByteArray();
    }

    /**
     * 更新动画
     */
    public void update(float delta) {
        if (animationState != null) {
            animationState.update(delta);
            animationState.apply(skeleton);
        }
    }

    /**
     * 设置动画
     */
    public void setAnimation(String animationName, boolean loop) {
        if (animationState != null) {
            try {
                animationState.setAnimation(0, animationName, loop);
                Log.d(TAG, "设置动画: " + animationName + ", loop=" + loop);
            } catch (Exception e) {
                Log.e(TAG, "设置动画失败: " + animationName, e);
            }
        }
    }

    /**
     * 获取骨骼对象
     */
    public Skeleton getSkeleton() {
        return skeleton;
    }

    /**
     * 获取动画状态
     */
    public AnimationState getAnimationState() {
        return animationState;
    }

    /**
     * 内存文件句柄
     */
    private static class ByteArrayFileHandle extends FileHandle {
        private final byte[] data;
        private final String fileName;

        public ByteArrayFileHandle(byte[] data) {
            this(data, "memory.bin");
        }

        public ByteArrayFileHandle(byte[] data, String fileName) {
            // A null name becomes "memory.bin" both here and in the field, so super and the
            // overrides agree.
            super(fileName != null ? fileName : "memory.bin");
            this.data = data;
            this.fileName = fileName != null ? fileName : "memory.bin";
        }

        @Override
        public InputStream read() {
            return new ByteArrayInputStream(data);
        }

        @Override
        public long length() {
            return data.length;
        }

        @Override
        public boolean isDirectory() {
            return false;
        }

        @Override
        public byte[] readBytes() {
            // Returns the backing array itself, so changing the result changes what later reads
            // return.
            return data;
        }

        @Override
        public String path() {
            return fileName;
        }

        @Override
        public String name() {
            return fileName;
        }

        @Override
        public String extension() {
            // For example, "shiba.atlas" gives "atlas", and a name with no dot gives an empty
            // string.
            int lastDot = fileName.lastIndexOf('.');
            return lastDot == -1 ? "" : fileName.substring(lastDot + 1);
        }

        @Override
        public String nameWithoutExtension() {
            // For example, "dog_ani.png" gives "dog_ani", and a name with no dot comes back whole.
            int lastDot = fileName.lastIndexOf('.');
            return lastDot == -1 ? fileName : fileName.substring(0, lastDot);
        }
    }
}
