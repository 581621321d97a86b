/*
 * Obtains a backend session token, either by revalidating a stored one or through WeChat
 * authorization, then routes the user onward. onCreate binds views first. If a non-empty token is
 * stored, it checks it against /api/auth/info; otherwise it waits for the WeChat button.
 * startWechatLogin gets an authorization code from WechatLoginHelper, and callBackendLogin posts
 * it to /api/auth/login. Both paths end in handleLoginSuccess, which stores the token and user
 * fields in SpUtil and opens MainActivity or AdoptActivity by pet count. showLoading and
 * hideLoading bracket each request, and HttpUtil results are moved onto the UI thread before
 * touching views.
 */
package com.sellafen.pet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sellafen.pet.R;
import com.sellafen.pet.model.LoginResponse;
import com.sellafen.pet.utils.HttpUtil;
import com.sellafen.pet.utils.SpUtil;
import com.sellafen.pet.utils.WechatLoginHelper;

/**
 * 登录页面
 */
public class LoginActivity extends AppCompatActivity {
    
    private static final String TAG = "LoginActivity";
    
    private Button btnWechatLogin;
    private ProgressBar progressBar;
    private TextView tvStatus;
    
    /**
     * Created once in initViews with this activity and reused for every login attempt.
     */
    private WechatLoginHelper wechatLoginHelper;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        
        initViews();
        
        // 检查是否已有token
        String token = SpUtil.getInstance().getString("token");
        // Both null and empty tokens skip auto-login and leave the login button as the only path.
        if (token != null && !token.isEmpty()) {
            // While this check runs, showLoading keeps the WeChat button disabled so a manual
            // login cannot start alongside it.
            checkLoginStatus(token);
        }
    }
    
    private void initViews() {
        btnWechatLogin = findViewById(R.id.btn_wechat_login);
        progressBar = findViewById(R.id.progress_bar);
        tvStatus = findViewById(R.id.tv_status);
        
        // 检查控件是否正确获取
        if (btnWechatLogin == null) {
            // A missing view is only logged here; showLoading and hideLoading check the same
            // fields for null before using them.
            Log.e(TAG, "btn_wechat_login not found in layout");
        }
        if (progressBar == null) {
            Log.e(TAG, "progress_bar not found in layout");
        }
        if (tvStatus == null) {
            Log.e(TAG, "tv_status not found in layout");
        }
        
        wechatLoginHelper = new WechatLoginHelper(this);
        
        btnWechatLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWechatLogin();
            }
        });
    }
    
    /**
     * 检查是否已登录
     */
    private void checkLoginStatus(String token) {
        showLoading("自动登录中...");
        
        // The stored token is revalidated, and the reply is parsed into the same LoginResponse
        // type as a fresh login, so handleLoginSuccess serves both paths.
        HttpUtil.get("/api/auth/info", token, LoginResponse.class,
                new HttpUtil.Callback<LoginResponse>() {
                    @Override
                    public void onSuccess(LoginResponse response) {
                        runOnUiThread(() -> {
                            hideLoading();
                            // A reply without the success flag is treated as an expired session:
                            // the token is removed, so the next launch skips auto-login.
                            if (response.isSuccess()) {
                                handleLoginSuccess(response);
                            } else {
                                // token过期
                                SpUtil.getInstance().remove("token");
                                Toast.makeText(LoginActivity.this, "登录已过期，请重新登录", 
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    
                    @Override
                    public void onFailure(String error) {
                        runOnUiThread(() -> {
                            // Either outcome hides the loading state, re-enabling the WeChat
                            // button for a manual login.
                            hideLoading();
                            // 网络错误，清除token让用户手动登录
                            SpUtil.getInstance().remove("token");
                            Toast.makeText(LoginActivity.this, "网络错误，请手动登录", 
                                    Toast.LENGTH_SHORT).show();
                        });
                    }
                });
    }
    
    /**
     * 开始微信登录
     */
    private void startWechatLogin() {
        showLoading("正在拉起微信...");
        
        // onSuccess does not hide the loading state, because callBackendLogin immediately shows a
        // new message and keeps the button disabled until the backend replies.
        wechatLoginHelper.startLogin(new WechatLoginHelper.WechatAuthListener() {
            @Override
            public void onSuccess(String code) {
                // 获取到微信code，调用后端登录接口
                callBackendLogin(code);
            }
            
            @Override
            public void onCancel() {
                runOnUiThread(() -> {
                    hideLoading();
                    Toast.makeText(LoginActivity.this, "你取消了微信授权", 
                            Toast.LENGTH_SHORT).show();
                });
            }
            
            @Override
            public void onFailure(String error) {
                runOnUiThread(() -> {
                    hideLoading();
                    Toast.makeText(LoginActivity.this, "微信授权失败: " + error, 
                            Toast.LENGTH_SHORT).show();
                });
            }
        });
    }
    
    /**
     * 调用后端登录接口
     */
    private void callBackendLogin(String code) {
        // Replaces the "拉起微信" status text so the loading state carries straight over into the
        // backend call.
        showLoading("正在登录...");
        
        // 准备请求数据
        LoginRequest request = new LoginRequest(code);
        
        // Posts a LoginRequest that carries only the WeChat code, with empty nickname and avatar
        // fields.
        HttpUtil.post("/api/auth/login", request, LoginResponse.class,
                new HttpUtil.Callback<LoginResponse>() {
                    @Override
                    public void onSuccess(LoginResponse response) {
                        runOnUiThread(() -> {
                            hideLoading();
                            if (response.isSuccess()) {
                                handleLoginSuccess(response);
                            } else {
                                // A rejected login shows the server's message and stores nothing,
                                // so the user can try again.
                                Toast.makeText(LoginActivity.this, 
                                        "登录失败: " + response.getMessage(), 
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    
                    @Override
                    public void onFailure(String error) {
                        runOnUiThread(() -> {
                            hideLoading();
                            Toast.makeText(LoginActivity.this, 
                                    "网络请求失败: " + error, 
                                    Toast.LENGTH_SHORT).show();
                        });
                    }
                });
    }
    
    /**
     * 处理登录成功
     */
    private void handleLoginSuccess(LoginResponse response) {
        Log.d(TAG, "========== 登录成功 ==========");
        
        // 保存token
        String token = response.getData().getToken();
        // Assumes the success reply carries both a data object and a user.
        LoginResponse.User user = response.getData().getUser();
        
        // The token is stored before navigating because AdoptActivity reads the "token" key in its
        // onCreate and goes back to login without it.
        SpUtil.getInstance().putString("token", token);
        SpUtil.getInstance().putString("nickname", user.getNickname());
        SpUtil.getInstance().putString("avatar", user.getAvatarUrl());
        SpUtil.getInstance().putInt("userId", user.getId());
        SpUtil.getInstance().putInt("coin", user.getCoin());
        
        // 根据宠物数量决定跳转
        int petCount = response.getData().getPetCount();
        Log.d(TAG, "宠物数量: " + petCount);
        
        Toast.makeText(this, "登录成功！", Toast.LENGTH_SHORT).show();
        
        // Routing example: petCount 2 opens MainActivity, while petCount 0 opens AdoptActivity so
        // a new user adopts first.
        if (petCount > 0) {
            // 有宠物，进入首页
            Log.d(TAG, "宠物数量 > 0, 跳转到首页");
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(intent);
        } else {
            // 没有宠物，进入领养界面
            Log.d(TAG, "宠物数量 = 0, 跳转到领养界面");
            Intent intent = new Intent(LoginActivity.this, AdoptActivity.class);
            startActivity(intent);
        }
        
        // Removes the login screen from the back stack, so Back from the next screen does not
        // return here.
        finish(); // 关闭登录页
    }
    
    /**
     * Null-tolerant, and disables the WeChat button so a second tap cannot start a parallel login.
     */
    private void showLoading(String message) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            Log.e(TAG, "progressBar is null in showLoading()");
        }
        
        if (tvStatus != null) {
            tvStatus.setVisibility(View.VISIBLE);
            tvStatus.setText(message);
        } else {
            Log.e(TAG, "tvStatus is null in showLoading()");
        }
        
        if (btnWechatLogin != null) {
            btnWechatLogin.setEnabled(false);
        }
    }
    
    /**
     * Reverses showLoading and is called on every result path, including cancel and failure.
     */
    private void hideLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (tvStatus != null) {
            tvStatus.setVisibility(View.GONE);
        }
        if (btnWechatLogin != null) {
            btnWechatLogin.setEnabled(true);
        }
    }
    
    /**
     * 登录请求体
     */
    public static class LoginRequest {
        /**
         * Public fields so HttpUtil can serialize the request body.
         */
        public String code;
        public String nickname;
        public String avatarUrl;
        
        /**
         * Only the code is supplied; nickname and avatarUrl are initialized to empty strings
         * rather than left null.
         */
        public LoginRequest(String code) {
            this.code = code;
            this.nickname = "";
            this.avatarUrl = "";
        }
    }
}
