/*
 * Launch screen that waits 1.5 seconds and then opens the guide on first install, the login screen
 * when no user token is stored, or the home screen otherwise. onCreate first exits if it was only
 * brought to the front of a running task. On HUAWEI and HONOR devices it starts a background fetch
 * of a push token, and it may clear stored login data through LogoutUtil before choosing the
 * target. The choice is posted as a delayed message to a handler that holds the activity weakly,
 * and onDestroy clears pending messages so that no screen opens after this one is gone.
 */
package com.obrivio.marketing.ui.activity.guide;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.obrivio.marketing.R;
import com.obrivio.marketing.ui.activity.home.MainActivity;
import com.obrivio.marketing.ui.activity.login.WechatLoginActivity;
import com.obrivio.marketing.util.LogUtil;
import com.obrivio.marketing.util.LogoutUtil;
import com.obrivio.marketing.util.SpUtil;
import com.obrivio.marketing.util.SystemUtil;

import java.lang.ref.WeakReference;

/**
 * 启动界面
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * Message codes for MyHandler, one for each possible next screen.
     */
    public static final int LOGIN_GUIDE = 1;
    public static final int LOGIN_TAG = 2;
    public static final int LOGIN_HOME = 3;

    /**
     * Created during construction on the main thread, so its messages are handled on the main
     * looper.
     */
    private MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // This flag means an existing task was brought forward rather than started, so the splash
        // closes instead of running the launch flow again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        String brand = SystemUtil.getDeviceBrand();
        if (TextUtils.equals("HUAWEI", brand) || TextUtils.equals("HONOR", brand)) {
            getToken();
        }

        //所有用户都必须强制退出并重新登录
        if (TextUtils.isEmpty(SpUtil.getSharedStringData(this, "is_force_login_apk_1.2.7"))) {
            LogoutUtil.removeDatas(this);
        }

        initStatusBar();
        jumpActivity();
    }

    /**
     * Runs on a new thread so the token request does not block the main thread. The app id is read
     * from the AGConnect configuration, and a non-empty token is saved under "hua_wei_push_token".
     * An ApiException is only logged, which leaves any stored token unchanged.
     */
    private void getToken() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //read from agconnect-services.json
                    String appId = AGConnectServicesConfig.fromContext(SplashActivity.this).getString("client/app_id");
                    String pushToken = HmsInstanceId.getInstance(SplashActivity.this).getToken(appId, "HCM");
                    LogUtil.e("华为", "get token, empty: " + TextUtils.isEmpty(pushToken));
                    if (!TextUtils.isEmpty(pushToken)) {
                        SpUtil.setSharedStringData(SplashActivity.this, "hua_wei_push_token", pushToken);
                    }
                } catch (ApiException e) {
                    LogUtil.e("华为", "get token failed, " + e);
                }
            }
        }).start();
    }

    private void initStatusBar() {
        //设置状态栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * 页面跳转
     */
    private void jumpActivity() {
        // "first_install" is written before the delay ends, so the guide appears on only one
        // launch even if the user leaves during the wait. Only an empty "user_token" sends the
        // user to login; any stored value goes straight to the home screen.
        if (TextUtils.isEmpty(SpUtil.getSharedStringData(this, "first_install"))) {
            //引导页
            SpUtil.setSharedStringData(this, "first_install", "1");
            handler.sendEmptyMessageDelayed(LOGIN_GUIDE, 1500);
        } else if (TextUtils.isEmpty(SpUtil.getSharedStringData(this, "user_token"))) {
            //登录页
            handler.sendEmptyMessageDelayed(LOGIN_TAG, 1500);
        } else {
            //首页
            handler.sendEmptyMessageDelayed(LOGIN_HOME, 1500);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A user who leaves during the delay opens no next screen.
        handler.removeCallbacksAndMessages(null);
    }

    private static class MyHandler extends Handler {

        /**
         * Weak so that a pending delayed message does not keep a finished activity in memory.
         */
        private WeakReference<SplashActivity> weakReference;

        MyHandler(SplashActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            SplashActivity activity = weakReference.get();
            // If the activity has been collected, nothing is started. Otherwise the splash
            // finishes after every message, including one with an unknown code.
            if (null != activity) {
                if (msg.what == LOGIN_GUIDE) {
                    activity.startActivity(new Intent(activity, GuideActivity.class));
                } else if (msg.what == LOGIN_TAG) {
                    activity.startActivity(new Intent(activity, WechatLoginActivity.class));
                } else if (msg.what == LOGIN_HOME) {
                    activity.startActivity(new Intent(activity, MainActivity.class));
                }
                activity.finish();
            }
        }
    }
}
