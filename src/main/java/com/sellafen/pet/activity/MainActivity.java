/*
 * Shows the signed-in user's pets as a row of avatars, as Spine-animated dogs that wander the
 * screen, and as three furniture sets (bed, food bowl, water bowl) that can be dragged or tapped.
 * onCreate sends the user to login when no token is stored. Otherwise it wires the views, places
 * the furniture and fetches the pet list, which then builds avatars, furniture tags and one Spine
 * dog per pet. Half a second later it selects pet 0 and starts a self-rescheduling random walk
 * loop on walkHandler. petList, avatarViews, dogContainers and spineViews are parallel lists
 * indexed by pet position. currentPet drives the bottom status numbers.
 */
package com.sellafen.pet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.sellafen.pet.R;
import com.sellafen.pet.model.PetDetail;
import com.sellafen.pet.model.PetListResponse;
import com.sellafen.pet.network.RetrofitClient;
import com.sellafen.pet.utils.SpUtil;
import com.sellafen.pet.utils.ToastUtil;
import com.sellafen.pet.views.SpineView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    /**
     * Base URL for the Spine skeleton, atlas and texture. It can be overridden with the
     * pet.assets.url system property and otherwise falls back to the given default.
     */
    private static final String ASSETS_URL = System.getProperty("pet.assets.url", "https://assets.example");

    private LinearLayout llPetAvatars;
    private TextView tvCoin;
    private FrameLayout flDogsContainer;
    private FrameLayout flFurniture;

    /**
     * These four lists share one index per pet. The walk loop picks one random index and reads it
     * from dogContainers, spineViews and petList alike, so they must be rebuilt together and stay
     * the same length.
     */
    private List<View> avatarViews = new ArrayList<>();
    private List<PetDetail> petList = new ArrayList<>();
    private List<View> dogContainers = new ArrayList<>(); // 每只小狗的容器
    private List<SpineView> spineViews = new ArrayList<>(); // 每只小狗的 Spine 视图

    /**
     * feedPet and waterPet compare against this so they refresh the bottom numbers only when the
     * pet they changed is the one on show.
     */
    private int currentPetIndex = 0;
    private String token;
    private PetDetail currentPet;

    // 底部状态数值显示
    private TextView tvBottomHunger, tvBottomHappiness;
    private TextView tvBottomHealth, tvBottomCleanliness;
    private TextView tvBodyShape; // 体型显示

    /**
     * Flat list of all nine furniture views, used only to attach the shared drag listener in one
     * loop.
     */
    private List<ImageView> allFurniture = new ArrayList<>();

    // 每只小狗的家具
    private List<ImageView> dogBeds = new ArrayList<>();
    private List<ImageView> dogFoodBowls = new ArrayList<>();
    private List<ImageView> dogWaterBowls = new ArrayList<>();

    // 家具ID数组
    private int[] bedIds = {R.id.iv_dog1_bed, R.id.iv_dog2_bed, R.id.iv_dog3_bed};
    private int[] foodIds = {R.id.iv_dog1_food, R.id.iv_dog2_food, R.id.iv_dog3_food};
    private int[] waterIds = {R.id.iv_dog1_water, R.id.iv_dog2_water, R.id.iv_dog3_water};

    // 拖拽相关变量
    private float dX, dY;
    private float downRawX, downRawY;
    private View currentDragView = null;
    private boolean isDragging = false;

    // 移动小狗动画相关
    private Handler walkHandler = new Handler();
    private Random random = new Random();
    private boolean isWalkingEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // With no stored token the screen never builds its views or loads pets; it opens
        // LoginActivity and closes itself.
        token = SpUtil.getInstance().getString("token");
        if (token == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        initViews();
        initFurniture();
        loadPets();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag as well as the queue stops a walk runnable that is already running
        // from posting the next one.
        isWalkingEnabled = false;
        walkHandler.removeCallbacksAndMessages(null);
    }

    private void initViews() {
        llPetAvatars = findViewById(R.id.ll_pet_avatars);
        tvCoin = findViewById(R.id.tv_coin);
        // The coin balance comes from local preferences and is set once here; nothing else on this
        // screen updates it.
        tvCoin.setText(String.valueOf(SpUtil.getInstance().getInt("coin")));
        flDogsContainer = findViewById(R.id.fl_dogs_container);
        flFurniture = findViewById(R.id.fl_furniture);

        // 初始化底部状态显示
        tvBottomHunger = findViewById(R.id.tv_bottom_hunger);
        tvBottomHappiness = findViewById(R.id.tv_bottom_happiness);
        tvBottomHealth = findViewById(R.id.tv_bottom_health);
        tvBottomCleanliness = findViewById(R.id.tv_bottom_cleanliness);
        tvBodyShape = findViewById(R.id.tv_body_shape);
    }

    private void initFurniture() {
        // 初始化所有小狗的家具
        for (int i = 0; i < bedIds.length; i++) {
            ImageView bed = findViewById(bedIds[i]);
            ImageView food = findViewById(foodIds[i]);
            ImageView water = findViewById(waterIds[i]);

            dogBeds.add(bed);
            dogFoodBowls.add(food);
            dogWaterBowls.add(water);

            allFurniture.add(bed);
            allFurniture.add(food);
            allFurniture.add(water);
        }

        // Positions are applied before drag listeners, so every piece starts at its default spot.
        setupDefaultFurniture();
        setupDragListeners();
    }

    private void setupDefaultFurniture() {
        // setupDefaultFurniture reads indices 0 to 2 directly, so it bails out if fewer than three
        // beds were found.
        if (dogBeds.size() < 3) return;

        // 小狗1的家具（左下角）
        setFurniturePosition(dogBeds.get(0), 20, 60);
        setFurniturePosition(dogFoodBowls.get(0), 140, 80);
        setFurniturePosition(dogWaterBowls.get(0), 210, 80);

        // 小狗2的家具（底部居中）
        setFurniturePosition(dogBeds.get(1), -150, 60, true);
        setFurniturePosition(dogFoodBowls.get(1), -140, 80, true);
        setFurniturePosition(dogWaterBowls.get(1), -210, 80, true);

        // 小狗3的家具（中间下方）
        setFurniturePosition(dogBeds.get(2), 0, 60, true);
        setFurniturePosition(dogFoodBowls.get(2), -50, 80, true);
        setFurniturePosition(dogWaterBowls.get(2), 50, 80, true);
    }

    private void setFurniturePosition(ImageView view, int leftMargin, int bottomMargin) {
        setFurniturePosition(view, leftMargin, bottomMargin, false);
    }

    // 居中时不使用水平边距；否则负数表示距右边的距离
    private void setFurniturePosition(ImageView view, int leftMargin, int bottomMargin, boolean centerHorizontal) {
        // The cast requires each furniture view to sit directly in a FrameLayout; another parent
        // type would throw here.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();

        if (centerHorizontal) {
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        } else if (leftMargin < 0) {
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            params.rightMargin = -leftMargin;
        } else {
            params.gravity = Gravity.BOTTOM | Gravity.LEFT;
            params.leftMargin = leftMargin;
        }

        params.bottomMargin = bottomMargin;
        view.setLayoutParams(params);
        // Every piece is made visible here; updatePetFurnitureVisibility later hides the slots
        // with no pet.
        view.setVisibility(View.VISIBLE);
    }

    private void setupDragListeners() {
        for (ImageView furniture : allFurniture) {
            furniture.setOnTouchListener(furnitureTouchListener);
        }
    }

    /**
     * Handles drag and tap for every furniture piece. Because it consumes every event, the pieces'
     * click listeners fire only through performClick on a short tap.
     */
    private View.OnTouchListener furnitureTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isDragging = true;
                    currentDragView = view;
                    // Example: a view at x 300 touched at raw x 350 gives dX -50. A finger moved
                    // to 500 puts the view at 450.
                    dX = view.getX() - event.getRawX();
                    dY = view.getY() - event.getRawY();
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    // Raising the view inside its parent keeps the dragged piece drawn above the
                    // others.
                    view.bringToFront();
                    view.setAlpha(0.8f);
                    return true;

                case MotionEvent.ACTION_MOVE:
                    // Only the view that received ACTION_DOWN is moved, so a stray event on
                    // another piece does nothing.
                    if (isDragging && currentDragView == view) {
                        float newX = event.getRawX() + dX;
                        float newY = event.getRawY() + dY;

                        // The piece is clamped to the furniture layer, with 100 px kept free at
                        // top and bottom. Example: layer height 1000 and view 150 gives y in
                        // 100..750. If maxY is below 100, y stays at 100.
                        float maxX = flFurniture.getWidth() - view.getWidth();
                        float maxY = flFurniture.getHeight() - view.getHeight() - 100;
                        newX = Math.max(0, Math.min(newX, maxX));
                        newY = Math.max(100, Math.min(newY, maxY));

                        view.setX(newX);
                        view.setY(newY);
                    }
                    // Returning true even when nothing moved keeps this listener owning the
                    // gesture through to ACTION_UP.
                    return true;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (isDragging && currentDragView == view) {
                        isDragging = false;
                        currentDragView = null;
                        view.setAlpha(1.0f);
                        // A finger lifted within the touch slop of where it went down is a tap,
                        // so the piece's click listener runs; a longer move stays a drag.
                        int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                        // A cancelled gesture ends the drag but never counts as a tap.
                        if (event.getAction() == MotionEvent.ACTION_UP
                                && Math.hypot(event.getRawX() - downRawX, event.getRawY() - downRawY) <= slop) {
                            view.performClick();
                        }
                    }
                    return true;
            }
            return false;
        }
    };

    private void loadPets() {
        Log.d(TAG, "开始加载宠物列表");

        // Runs asynchronously; the callbacks below touch views directly, relying on Retrofit's
        // Android delivery to the main thread.
        RetrofitClient.getInstance().getApi()
                .getAllPets("Bearer " + token)
                .enqueue(new Callback<PetListResponse>() {
                    @Override
                    public void onResponse(Call<PetListResponse> call, Response<PetListResponse> response) {
                        if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                            // The response list replaces petList outright, and every later index
                            // into the parallel lists refers to it.
                            petList = response.body().getData();
                            Log.d(TAG, "加载宠物成功, 数量: " + petList.size());

                            // Returning here skips all setup below. The furniture keeps the
                            // visibility from setupDefaultFurniture, gets no click listeners, and
                            // the walk loop never starts.
                            if (petList.isEmpty()) {
                                ToastUtil.showShort("暂无宠物");
                                return;
                            }

                            // Avatars and furniture come first, then the Spine views. The order of
                            // these three calls does not matter among themselves, only that all
                            // finish before the delayed selectPet.
                            setupPetAvatars();
                            updatePetFurnitureVisibility();
                            setupDogsWithSpine();
                            // Pet 0 is selected and the walking loop starts only after this 500 ms
                            // delay. By then the avatars, furniture tags and Spine views built
                            // above exist for selectPet and the walk loop to index. A screen
                            // closed by then starts no walking.
                            new Handler().postDelayed(() -> {
                                if (isDestroyed()) return;
                                selectPet(0);
                                startDogWalking();
                            }, 500);
                        } else {
                            // Reached on an HTTP error, an empty body, or a body whose success
                            // flag is false.
                            Log.e(TAG, "加载宠物失败");
                            ToastUtil.showShort("加载宠物失败");
                        }
                    }

                    @Override
                    public void onFailure(Call<PetListResponse> call, Throwable t) {
                        Log.e(TAG, "网络错误: " + t.getMessage());
                        ToastUtil.showShort("网络错误");
                    }
                });
    }

    /**
     * Rebuilds the avatar strip from scratch so repeated loads do not stack duplicates;
     * avatarViews is cleared with it to keep indices matched.
     */
    private void setupPetAvatars() {
        llPetAvatars.removeAllViews();
        avatarViews.clear();

        LayoutInflater inflater = LayoutInflater.from(this);

        for (int i = 0; i < petList.size(); i++) {
            PetDetail pet = petList.get(i);
            View avatarItem = inflater.inflate(R.layout.item_pet_small, llPetAvatars, false);

            CircleImageView ivAvatar = avatarItem.findViewById(R.id.iv_pet_avatar);
            View indicator = avatarItem.findViewById(R.id.view_indicator);

            Glide.with(this)
                    .load(pet.getAvatarUrl())
                    .placeholder(R.drawable.ic_dog_placeholder)
                    .error(R.drawable.ic_dog_placeholder)
                    .into(ivAvatar);

            final int index = i;
            // The loop index is copied into a final local so each avatar's lambda selects its own
            // pet.
            avatarItem.setOnClickListener(v -> selectPet(index));

            llPetAvatars.addView(avatarItem);
            avatarViews.add(avatarItem);

            // The indicator is stored on the avatar under the view_indicator id, letting selectPet
            // restyle it without another lookup.
            avatarItem.setTag(R.id.view_indicator, indicator);
        }
    }

    private void updatePetFurnitureVisibility() {
        // 根据宠物数量显示/隐藏对应的家具
        int petCount = petList.size();

        // Slot i is shown and bound to pet i only when that pet exists. With two pets, for
        // example, slot 2's furniture is set to GONE.
        for (int i = 0; i < dogBeds.size(); i++) {
            if (i < petCount) {
                dogBeds.get(i).setVisibility(View.VISIBLE);
                dogFoodBowls.get(i).setVisibility(View.VISIBLE);
                dogWaterBowls.get(i).setVisibility(View.VISIBLE);

                // 为每个家具设置对应的宠物信息
                PetDetail pet = petList.get(i);
                dogBeds.get(i).setTag(pet);
                dogFoodBowls.get(i).setTag(pet);
                dogWaterBowls.get(i).setTag(pet);

                // 设置点击监听
                setupFurnitureClickListeners(i, pet);
            } else {
                dogBeds.get(i).setVisibility(View.GONE);
                dogFoodBowls.get(i).setVisibility(View.GONE);
                dogWaterBowls.get(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * The bed selects its pet and names it in a toast; the bowls feed or water that pet. These
     * clicks reach here through performClick from the drag listener.
     */
    private void setupFurnitureClickListeners(int index, PetDetail pet) {
        dogBeds.get(index).setOnClickListener(v -> {
            selectPet(index);
            ToastUtil.showShort(pet.getPetName() + "的狗窝");
        });

        dogFoodBowls.get(index).setOnClickListener(v -> {
            feedPet(index);
        });

        dogWaterBowls.get(index).setOnClickListener(v -> {
            waterPet(index);
        });
    }

    /**
     * Changes the PetDetail held in petList and refreshes the on-screen numbers; no request is
     * sent from this method.
     */
    private void feedPet(int index) {
        PetDetail pet = petList.get(index);
        Log.d(TAG, "喂食 " + pet.getPetName());

        // 更新饥饿值
        pet.setHunger(Math.min(100, pet.getHunger() + 20));

        // currentPet is the same object as petList.get(index), so the refreshed display reads the
        // new value directly.
        if (index == currentPetIndex) {
            updateStatusDisplay();
        }

        // 播放反馈动画
        ImageView bowl = dogFoodBowls.get(index);
        // The bowl scales up to 1.2 over 200 ms, then its end action scales it back over another
        // 200 ms.
        bowl.animate()
                .scaleX(1.2f)
                .scaleY(1.2f)
                .setDuration(200)
                .withEndAction(() -> bowl.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).start())
                .start();

        // 播放Spine小狗开心动画
        if (index < spineViews.size()) {
            SpineView spineView = spineViews.get(index);
            spineView.setAnimation("happy", false);
            new Handler().postDelayed(() -> {
                if (index < spineViews.size()) {
                    spineViews.get(index).setAnimation("idle", true);
                }
            }, 1500);
        }

        ToastUtil.showShort("喂食 " + pet.getPetName() + " 成功！");
    }

    private void waterPet(int index) {
        PetDetail pet = petList.get(index);
        Log.d(TAG, "喂水 " + pet.getPetName());

        // 更新口渴值
        pet.setThirst(Math.min(100, pet.getThirst() + 20));

        if (index == currentPetIndex) {
            updateStatusDisplay();
        }

        // 播放反馈动画
        ImageView bowl = dogWaterBowls.get(index);
        bowl.animate()
                .scaleX(1.2f)
                .scaleY(1.2f)
                .setDuration(200)
                .withEndAction(() -> bowl.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).start())
                .start();

        // 播放Spine小狗开心动画
        if (index < spineViews.size()) {
            SpineView spineView = spineViews.get(index);
            spineView.setAnimation("happy", false);
            new Handler().postDelayed(() -> {
                if (index < spineViews.size()) {
                    spineViews.get(index).setAnimation("idle", true);
                }
            }, 1500);
        }

        ToastUtil.showShort("喂水 " + pet.getPetName() + " 成功！");
    }

    private void selectPet(int index) {
        // Out-of-range indices are ignored, which also covers calls made before petList is filled.
        if (index < 0 || index >= petList.size()) return;

        currentPetIndex = index;
        currentPet = petList.get(index);

        // Exactly one avatar, the selected one, gets the active indicator; every other avatar is
        // reset to inactive.
        for (int i = 0; i < avatarViews.size(); i++) {
            View indicator = (View) avatarViews.get(i).getTag(R.id.view_indicator);
            if (indicator != null) {
                if (i == index) {
                    indicator.setBackgroundResource(R.drawable.shape_indicator_active);
                } else {
                    indicator.setBackgroundResource(R.drawable.shape_indicator_inactive);
                }
            }
        }

        // 播放Spine小狗开心动画
        if (index < spineViews.size()) {
            SpineView spineView = spineViews.get(index);
            spineView.setAnimation("happy", false);

            new Handler().postDelayed(() -> {
                if (index < spineViews.size()) {
                    spineViews.get(index).setAnimation("idle", true);
                }
            }, 1000);
        }

        updateStatusDisplay();
        Log.d(TAG, "选中宠物: " + currentPet.getPetName() + ", 索引: " + index);
    }

    private void updateStatusDisplay() {
        // Before the first selectPet there is no current pet and the numbers are left as the
        // layout set them.
        if (currentPet == null) return;

        // 更新底部状态数值
        tvBottomHunger.setText(String.valueOf(currentPet.getHunger()));
        tvBottomHappiness.setText(String.valueOf(currentPet.getHappiness()));
        tvBottomHealth.setText(String.valueOf(currentPet.getHealth()));
        tvBottomCleanliness.setText(String.valueOf(currentPet.getCleanliness()));

        // 更新体型显示
        tvBodyShape.setText(currentPet.getBodyShape());
    }

    /**
     * Creates one 200×200 px container per pet at a random spot: left margin 50..749 and bottom
     * margin 100..399.
     */
    private void setupDogsWithSpine() {
        flDogsContainer.removeAllViews();
        dogContainers.clear();
        spineViews.clear();

        for (int i = 0; i < petList.size(); i++) {
            PetDetail pet = petList.get(i);

            // 创建小狗容器
            FrameLayout dogContainer = new FrameLayout(this);
            FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(200, 200);
            containerParams.gravity = Gravity.BOTTOM | Gravity.LEFT;

            // 随机位置
            containerParams.leftMargin = random.nextInt(700) + 50;
            containerParams.bottomMargin = random.nextInt(300) + 100;
            dogContainer.setLayoutParams(containerParams);

            // 创建Spine视图
            SpineView spineView = new SpineView(this);
            spineView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            ));

            // 加载Spine资源
            String skelUrl = ASSETS_URL + "/assets/shiba/v1/shiba.skel";
            String atlasUrl = ASSETS_URL + "/assets/shiba/v1/shiba.atlas";
            String textureUrl = ASSETS_URL + "/assets/shiba/v1/shiba.png";

            spineView.loadSpine(skelUrl, atlasUrl, textureUrl);

            // 设置点击事件
            final int index = i;
            // Tapping a dog selects it, like its avatar or bed.
            spineView.setOnClickListener(v -> {
                selectPet(index);
            });

            dogContainer.addView(spineView);
            flDogsContainer.addView(dogContainer);

            dogContainers.add(dogContainer);
            spineViews.add(spineView);
        }
    }

    // ============= 小狗移动动画相关方法 =============

    private void startDogWalking() {
        // Re-enables the flag, so the loop can restart after being stopped, then posts the first
        // step.
        isWalkingEnabled = true;
        scheduleNextWalk();
    }

    private void scheduleNextWalk() {
        // With no dogs the chain is never started.
        if (!isWalkingEnabled || dogContainers.isEmpty()) return;

        // 随机延迟 2-6 秒后执行动作
        long delay = 2000 + random.nextInt(4000);

        walkHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked again at run time because onDestroy may have cleared the flag during the
                // delay.
                if (isWalkingEnabled && !dogContainers.isEmpty()) {
                    // 随机选择一只小狗
                    int randomIndex = random.nextInt(dogContainers.size());
                    View dogContainer = dogContainers.get(randomIndex);
                    SpineView spineView = spineViews.get(randomIndex);
                    PetDetail pet = petList.get(randomIndex);

                    // 随机选择动作：移动、开心、睡觉
                    int action = random.nextInt(3);

                    switch (action) {
                        case 0: // 移动
                            moveDog(dogContainer, spineView, pet);
                            break;
                        case 1: // 开心
                            spineView.setAnimation("happy", false);
                            new Handler().postDelayed(() -> {
                                if (randomIndex < spineViews.size()) {
                                    spineViews.get(randomIndex).setAnimation("idle", true);
                                }
                            }, 1500);
                            break;
                        case 2: // 睡觉（播放睡眠动画）
                            spineView.setAnimation("sleep", true);
                            new Handler().postDelayed(() -> {
                                if (randomIndex < spineViews.size()) {
                                    spineViews.get(randomIndex).setAnimation("idle", true);
                                }
                            }, 3000);
                            break;
                    }

                    // 继续下一次调度
                    scheduleNextWalk();
                }
            }
        }, delay);
    }

    /**
     * Animates one dog to a random point inside the dogs layer, playing walk while moving and idle
     * on arrival.
     */
    private void moveDog(View dogContainer, SpineView spineView, PetDetail pet) {
        // 获取容器尺寸
        int containerWidth = flDogsContainer.getWidth();
        int containerHeight = flDogsContainer.getHeight();

        // Before layout the width or height is 0. The call then reposts itself on the dog's view
        // queue until the layer has a size.
        if (containerWidth == 0 || containerHeight == 0) {
            // 如果还没有测量完成，稍后重试
            dogContainer.post(() -> moveDog(dogContainer, spineView, pet));
            return;
        }

        // 计算随机目标位置（保持在安全范围内）
        int maxX = containerWidth - 200; // 小狗宽度
        int maxY = containerHeight - 300; // 小狗高度及边距

        // Math.max(1, ...) keeps the bound positive, since Random.nextInt throws on zero or a
        // negative bound. With a width of 1080, maxX is 880 and x falls in 50..879.
        int targetX = random.nextInt(Math.max(1, maxX - 50)) + 50;
        // Y falls in 100..maxY+99. Example: layer height 800 gives maxY 500, so y is 100..599.
        int targetY = random.nextInt(Math.max(1, maxY)) + 100;

        // 随机移动时长 1.5-3 秒
        long duration = 1500 + random.nextInt(1500);

        Log.d(TAG, "狗狗 " + pet.getPetName() + " 移动到: " + targetX + ", " + targetY);

        // 播放走路动画
        spineView.setAnimation("walk", true);

        // 执行移动动画
        dogContainer.animate()
                .x(targetX)
                .y(targetY)
                .setDuration(duration)
                .setInterpolator(new AccelerateDecelerateInterpolator()) // 平滑缓动
                .withEndAction(() -> {
                    // 移动完成，切换回待机动画
                    int index = petList.indexOf(pet);
                    if (index < spineViews.size()) {
                        spineView.setAnimation("idle", true);
                    }
                })
                .start();
    }
}
