/*
 * Runs a three-step adoption wizard: pick a breed from a list fetched from the backend, enter a
 * name, then see the result. onCreate needs a stored token and sends the user to login without
 * one. Otherwise it calls initViews, initData and initListeners in that order, because the later
 * two use the views bound by the first. A single next button acts according to currentStep.
 * goToStep2, goToStep3 and resetToStep1 each set currentStep, the visible panel and the
 * step-indicator backgrounds together. adoptPet sends the chosen breed id and name and moves to
 * step 3 only when the backend reports success; adoptedCount caps repeat adoptions at three.
 */
package com.sellafen.pet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sellafen.pet.R;
import com.sellafen.pet.adapter.BreedAdapter;
import com.sellafen.pet.model.AdoptRequest;
import com.sellafen.pet.model.AdoptResponse;
import com.sellafen.pet.model.Breed;
import com.sellafen.pet.model.BreedResponse;
import com.sellafen.pet.network.RetrofitClient;
import com.sellafen.pet.utils.SpUtil;
import com.sellafen.pet.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 领养流程页面
 */
public class AdoptActivity extends AppCompatActivity {
    
    private static final String TAG = "AdoptActivity";
    
    // 视图控件
    private TextView tvStep1, tvStep2, tvStep3;
    private TextView tvCurrentPets;
    private ScrollView scrollStep1;
    private LinearLayout layoutStep2, layoutStep3;
    private RecyclerView rvBreeds;
    private ImageView ivSelectedBreed;
    private EditText etPetName;
    private Button btnNext, btnContinue, btnFinish;
    
    // 数据
    private int currentStep = 1;
    /**
     * Replaced wholesale by the list in a successful breed response; it stays empty if loading
     * fails, so no adapter is ever attached.
     */
    private List<Breed> breedList = new ArrayList<>();
    /**
     * Null until a list item is tapped and again after resetToStep1; it gates leaving step 1 and
     * supplies the breed id sent by adoptPet.
     */
    private Breed selectedBreed;
    /**
     * Read once in onCreate and sent as a "Bearer " header on both backend calls.
     */
    private String token;
    /**
     * Counts successful adoptions for this activity instance only, starting at 0 each time the
     * activity is created.
     */
    private int adoptedCount = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adopt);
        
        // 检查登录状态
        token = SpUtil.getInstance().getString("token");
        // Only a null token is treated as logged out here.
        if (token == null) {
            // 未登录，跳转到登录页
            startActivity(new Intent(this, LoginActivity.class));
            // finish plus return keeps the rest of onCreate, including view binding and the breed
            // request, from running.
            finish();
            return;
        }
        
        initViews();
        initData();
        initListeners();
    }
    
    private void initViews() {
        tvStep1 = findViewById(R.id.tv_step1);
        tvStep2 = findViewById(R.id.tv_step2);
        tvStep3 = findViewById(R.id.tv_step3);
        tvCurrentPets = findViewById(R.id.tv_current_pets);
        
        scrollStep1 = findViewById(R.id.scroll_step1);
        layoutStep2 = findViewById(R.id.layout_step2);
        layoutStep3 = findViewById(R.id.layout_step3);
        
        rvBreeds = findViewById(R.id.rv_breeds);
        ivSelectedBreed = findViewById(R.id.iv_selected_breed);
        etPetName = findViewById(R.id.et_pet_name);
        
        btnNext = findViewById(R.id.btn_next);
        btnContinue = findViewById(R.id.btn_continue);
        btnFinish = findViewById(R.id.btn_finish);
        
        // 设置RecyclerView
        rvBreeds.setLayoutManager(new LinearLayoutManager(this));
    }
    
    /**
     * 从后端加载品种列表
     */
    private void initData() {
        Log.d(TAG, "开始加载品种列表");
        
        // The request runs asynchronously; Retrofit on Android delivers these callbacks on the
        // main thread, so the handlers update views directly.
        RetrofitClient.getInstance().getApi().getBreeds("Bearer " + token)
            .enqueue(new Callback<BreedResponse>() {
                @Override
                public void onResponse(Call<BreedResponse> call, Response<BreedResponse> response) {
                    Log.d(TAG, "加载品种列表响应码: " + response.code());
                    // A 2xx status alone is not enough: the body must be present and its own
                    // success flag set.
                    if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                        breedList = response.body().getData();
                        Log.d(TAG, "加载品种成功, 数量: " + breedList.size());
                        
                        // Tapping a breed only records it and shows its icon in the preview; it
                        // does not advance the step, so the user can change the choice before
                        // pressing next.
                        BreedAdapter adapter = new BreedAdapter(breedList);
                        adapter.setOnItemClickListener(breed -> {
                            selectedBreed = breed;
                            Log.d(TAG, "选中品种: " + breed.getName() + ", id: " + breed.getId());
                            ivSelectedBreed.setImageResource(breed.getIconResId());
                        });
                        rvBreeds.setAdapter(adapter);
                    } else {
                        // The error body is read once as a string for logging, since its stream is
                        // consumed by string().
                        Log.e(TAG, "加载品种失败, 响应码: " + response.code());
                        try {
                            if (response.errorBody() != null) {
                                Log.e(TAG, "错误信息: " + response.errorBody().string());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ToastUtil.showShort("加载品种失败");
                    }
                }
                
                @Override
                public void onFailure(Call<BreedResponse> call, Throwable t) {
                    // Reached on transport failures such as no connection or timeout; the list
                    // stays empty and the user sees the message.
                    Log.e(TAG, "网络请求失败: " + t.getMessage());
                    ToastUtil.showShort("网络错误: " + t.getMessage());
                }
            });
    }
    
    private void initListeners() {
        // Branches on currentStep; no step-3 branch is needed because goToStep3 hides this button.
        btnNext.setOnClickListener(v -> {
            if (currentStep == 1) {
                if (selectedBreed == null) {
                    ToastUtil.showShort("请先选择狗狗品种");
                    return;
                }
                Log.d(TAG, "进入步骤2, 选中品种: " + selectedBreed.getName());
                goToStep2();
            } else if (currentStep == 2) {
                // Trimming rejects whitespace-only input, e.g. "  " becomes "" and fails the
                // isEmpty check.
                String petName = etPetName.getText().toString().trim();
                if (TextUtils.isEmpty(petName)) {
                    ToastUtil.showShort("请输入狗狗名字");
                    return;
                }
                Log.d(TAG, "准备领养, 品种: " + selectedBreed.getName() + ", 名字: " + petName);
                // The step stays at 2 until the response arrives; only a successful response moves
                // on.
                adoptPet(petName);
            }
        });
        
        // 继续领养 - 回到步骤1
        btnContinue.setOnClickListener(v -> {
            Log.d(TAG, "继续领养下一只");
            // Starts another adoption in the same activity, so adoptedCount keeps its running
            // total.
            resetToStep1();
        });
        
        btnFinish.setOnClickListener(v -> {
            Log.d(TAG, "领养完成, 进入首页");
            // 进入首页
            startActivity(new Intent(this, MainActivity.class));
            // finish removes the wizard from the back stack, so Back from the home screen does not
            // return here.
            finish();
        });
    }
    
    /**
     * 进入步骤2：输入名字
     */
    private void goToStep2() {
        // Step 1 is marked completed and step 3 inactive, so the indicators always match the
        // visible panel.
        currentStep = 2;
        scrollStep1.setVisibility(View.GONE);
        layoutStep2.setVisibility(View.VISIBLE);
        layoutStep3.setVisibility(View.GONE);
        
        tvStep1.setBackgroundResource(R.drawable.circle_step_completed);
        tvStep2.setBackgroundResource(R.drawable.circle_step_active);
        tvStep3.setBackgroundResource(R.drawable.circle_step_inactive);
        
        // Changes the label so the same button now submits the adoption; resetToStep1 restores it.
        btnNext.setText("完成领养");
    }
    
    /**
     * 进入步骤3：领养成功
     */
    private void goToStep3() {
        currentStep = 3;
        scrollStep1.setVisibility(View.GONE);
        layoutStep2.setVisibility(View.GONE);
        layoutStep3.setVisibility(View.VISIBLE);
        
        tvStep1.setBackgroundResource(R.drawable.circle_step_completed);
        tvStep2.setBackgroundResource(R.drawable.circle_step_completed);
        tvStep3.setBackgroundResource(R.drawable.circle_step_active);
        
        // Only reached from a successful adopt response. For example, the third success shows "已领养
        // 3/3 只狗狗" and hides the continue button.
        adoptedCount++;
        tvCurrentPets.setText("已领养 " + adoptedCount + "/3 只狗狗");
        
        // Hidden so no further submit is possible from the result panel; resetToStep1 makes it
        // visible again.
        btnNext.setVisibility(View.GONE);
        
        // 已领养满3只时隐藏继续按钮
        if (adoptedCount >= 3) {
            btnContinue.setVisibility(View.GONE);
        }
    }
    
    /**
     * 重置到步骤1（用于领养下一只）
     */
    private void resetToStep1() {
        currentStep = 1;
        scrollStep1.setVisibility(View.VISIBLE);
        layoutStep2.setVisibility(View.GONE);
        layoutStep3.setVisibility(View.GONE);
        
        // All indicators return to the step-1 state, undoing both goToStep2 and goToStep3.
        tvStep1.setBackgroundResource(R.drawable.circle_step_active);
        tvStep2.setBackgroundResource(R.drawable.circle_step_inactive);
        tvStep3.setBackgroundResource(R.drawable.circle_step_inactive);
        
        // 清空选择
        selectedBreed = null;
        etPetName.setText("");
        
        // Restores the label that goToStep2 replaced.
        btnNext.setText("下一步");
        btnNext.setVisibility(View.VISIBLE);
    }
    
    /**
     * 调用后端接口完成领养
     */
    private void adoptPet(String name) {
        Log.d(TAG, "========== 开始领养流程 ==========");
        Log.d(TAG, "品种ID: " + selectedBreed.getId());
        Log.d(TAG, "品种名称: " + selectedBreed.getName());
        Log.d(TAG, "宠物名字: " + name);
        
        // Built from the current selection before the call, so later UI changes cannot alter what
        // is sent.
        AdoptRequest request = new AdoptRequest(selectedBreed.getId(), name);
        // A second tap cannot send the adoption again while this one is pending.
        btnNext.setEnabled(false);
        
        RetrofitClient.getInstance().getApi().adoptPet("Bearer " + token, request)
            .enqueue(new Callback<AdoptResponse>() {
                @Override
                public void onResponse(Call<AdoptResponse> call, Response<AdoptResponse> response) {
                    Log.d(TAG, "领养接口响应码: " + response.code());
                    // Re-enabled on every response. On success goToStep3 then hides the button; on
                    // failure it stays usable for a retry.
                    btnNext.setEnabled(true);
                    // Only a successful status with a body whose success flag is set counts as
                    // adopted.
                    if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                        AdoptResponse result = response.body();
                        Log.d(TAG, "领养成功, 宠物ID: " + result.getData().getPetId());
                        // 领养成功，进入步骤3
                        goToStep3();
                    } else {
                        // On failure the wizard stays on step 2 with the typed name kept, so
                        // pressing the button again resubmits.
                        Log.e(TAG, "领养失败, 响应码: " + response.code());
                        try {
                            if (response.errorBody() != null) {
                                String errorBody = response.errorBody().string();
                                Log.e(TAG, "错误信息: " + errorBody);
                            }
                        } catch (IOException e) {
                            Log.e(TAG, "读取错误信息失败: " + e.getMessage());
                        }
                        ToastUtil.showShort("领养失败");
                    }
                }
                
                @Override
                public void onFailure(Call<AdoptResponse> call, Throwable t) {
                    // Transport failure also re-enables the button, so the adoption can be retried
                    // from step 2.
                    btnNext.setEnabled(true);
                    Log.e(TAG, "网络请求失败: " + t.getMessage());
                    ToastUtil.showShort("网络错误: " + t.getMessage());
                }
            });
    }
}
