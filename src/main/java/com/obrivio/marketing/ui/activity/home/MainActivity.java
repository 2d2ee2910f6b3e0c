/*
 * Hosts the app's four tabbed fragments and sets up process-wide services when the activity is
 * created. onCreate registers with EventBus, sets a push alias chosen by device brand, requests
 * runtime permissions and initializes the map SDK. It then builds the fragments and connects the
 * bottom bar to showDetails, which adds each fragment once (tracked in open) and hides the other
 * three. A LOGIN_OUT message arriving through EventBus ends the session, and onDestroy
 * unregisters. Touch dispatch hides the soft keyboard when a press lands outside the focused
 * EditText.
 */
package com.obrivio.marketing.ui.activity.home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.permissionx.guolindev.PermissionX;
import com.obrivio.marketing.R;
import com.obrivio.marketing.appconfig.AppManager;
import com.obrivio.marketing.appconfig.MsgConst;
import com.obrivio.marketing.ui.activity.login.WechatLoginActivity;
import com.obrivio.marketing.ui.fragment.HomeFragment;
import com.obrivio.marketing.ui.fragment.MapFragment;
import com.obrivio.marketing.ui.fragment.MineFragment;
import com.obrivio.marketing.ui.fragment.WaterFragment;
import com.obrivio.marketing.util.JPushSetUtils;
import com.obrivio.marketing.util.LogoutUtil;
import com.obrivio.marketing.util.SpUtil;
import com.obrivio.marketing.util.SystemUtil;
import com.obrivio.marketing.view.BottomBar;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity {
    /**
     * open[i] records whether the fragment for tab i is already in the container; indices 0 to 3
     * match the cases in showDetails.
     */
    private boolean[] open = new boolean[4];
    // 碎片
    private HomeFragment homeFragment;
    private WaterFragment waterFragment;
    private MapFragment mapFragment;
    private MineFragment mineFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Paired with the guarded unregister in onDestroy; onEvent receives messages only while
        // this registration is active.
        EventBus.getDefault().register(this);
        setJPushMiPush();
        initAllPermission();
        initBMap();
        init();
    }

    // 极光设置别名-华为、荣耀和小米除外
    private void setJPushMiPush() {
        String deviceBrand = SystemUtil.getDeviceBrand();
        // Brand strings are compared exactly, so any other brand takes the JPush branch with the
        // stored token as alias. "XIAOMI" takes only the MiPush branch below, and "HUAWEI" and
        // "HONOR" take neither branch.
        if (!TextUtils.equals(deviceBrand, "HUAWEI") && !TextUtils.equals(deviceBrand, "HONOR") && !TextUtils.equals(deviceBrand, "XIAOMI")) {
            JPushInterface.resumePush(this);
            JPushSetUtils.setAlias(SpUtil.getSharedStringData(this, "j_push_token"), this);
        }
        // 注册小米推送别名
        if (TextUtils.equals(SystemUtil.getDeviceBrand(), "XIAOMI")) {
            // The alias is the stored Xiaomi token; the same stored value is read again for the
            // log line.
            MiPushClient.setAlias(this, SpUtil.getSharedStringData(this, "xiao_mi_push_token"), null);
            Log.e("小米推送", "小米注册的别名alias:" + SpUtil.getSharedStringData(this, "xiao_mi_push_token"));
            MiPushClient.enablePush(this);
        }
    }

    private void initAllPermission() {
        // The result callback is empty, so startup continues the same way whether the permissions
        // are granted or denied.
        PermissionX.init(this).permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE).request((allGranted, grantedList, deniedList) -> {
        });
    }

    private void init() {
        homeFragment = new HomeFragment();
        waterFragment = new WaterFragment();
        mapFragment = new MapFragment();
        mineFragment = new MineFragment();
        // All four fragments must exist before the bar can trigger showDetails, because every case
        // there hides the three tabs that are not selected.
        BottomBar bottomBar = findViewById(R.id.ll_bottom_bar);
        bottomBar.setOnItemChangedListener(index -> showDetails(index));
        bottomBar.setSelectedState(0);
        // A stored value of 1 opens the message center once and is rewritten to 2. On the next
        // launch the read returns 2, so the screen is not opened again.
        if (1 == SpUtil.getSharedIntData(this, "is_hua_wei_push")) {
            SpUtil.setSharedIntData(this, "is_hua_wei_push", 2);
            Intent intent = new Intent(this, MsgCenterActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Switches the visible tab in a single transaction: adds the chosen fragment on first use,
     * hides the others, shows it, and then sets the status bar style for that tab.
     */
    private void showDetails(int index) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch (index) {
            case 0:// 首页
                // Adding happens only on the first visit, because adding a fragment that is
                // already added makes the transaction fail. Later visits only hide and show.
                if (!open[index]) {
                    open[index] = true;
                    fragmentTransaction.add(R.id.rl_details, homeFragment);
                }
                fragmentTransaction.hide(waterFragment);
                fragmentTransaction.hide(mapFragment);
                fragmentTransaction.hide(mineFragment);
                fragmentTransaction.show(homeFragment);
                // The home and mine tabs draw under a transparent status bar. The water and map
                // tabs use a white bar.
                hideStatusBar();
                break;
            case 1:// 水
                if (!open[index]) {
                    open[index] = true;
                    fragmentTransaction.add(R.id.rl_details, waterFragment);
                }
                fragmentTransaction.hide(homeFragment);
                fragmentTransaction.hide(mapFragment);
                fragmentTransaction.hide(mineFragment);
                fragmentTransaction.show(waterFragment);
                showStatusBar();
                break;
            case 2:// 地图
                if (!open[index]) {
                    open[index] = true;
                    fragmentTransaction.add(R.id.rl_details, mapFragment);
                }
                fragmentTransaction.hide(homeFragment);
                fragmentTransaction.hide(waterFragment);
                fragmentTransaction.hide(mineFragment);
                fragmentTransaction.show(mapFragment);
                showStatusBar();
                break;
            case 3:// 我的
                if (!open[index]) {
                    open[index] = true;
                    fragmentTransaction.add(R.id.rl_details, mineFragment);
                }
                fragmentTransaction.hide(homeFragment);
                fragmentTransaction.hide(waterFragment);
                fragmentTransaction.hide(mapFragment);
                fragmentTransaction.show(mineFragment);
                hideStatusBar();
                break;
        }
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Every tab switch is recorded on the back stack. onKeyDown handles the back key by
        // finishing the activity.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    /**
     * 沉浸式透明状态栏
     */
    private void hideStatusBar() {
        // LAYOUT_FULLSCREEN lets content extend beneath the status bar, and LAYOUT_STABLE keeps
        // the reported insets constant while the flags change.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    private void showStatusBar() {
        // LIGHT_STATUS_BAR draws dark icons so they stay visible on the white bar. Leaving out
        // LAYOUT_FULLSCREEN puts content back below the bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);
    }

    /**
     * Only LOGIN_OUT acts: stored data is cleared, and the login screen is started before all
     * activities finish, so the app still has a screen to show.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Message msg) {
        if (MsgConst.LOGIN_OUT == msg.what) {
            LogoutUtil.removeDatas(this);
            Intent intent = new Intent(this, WechatLoginActivity.class);
            startActivity(intent);
            AppManager.getAppManager().finishAllActivity();
            finish();
        }
    }

    // 初始化百度地图
    private void initBMap() {
        // 在使用 SDK 各组间之前初始化 context 信息，传入 ApplicationContext
        SDKInitializer.initialize(getApplicationContext());
        SDKInitializer.setCoordType(CoordType.BD09LL);//设置坐标格式为 BD09LL
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check skips the unregister call when the subscriber is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    // 安卓返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any back press finishes this activity directly; the method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return false;
    }

    // 设置点击空白隐藏键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the initial press is checked. The event is always passed on to super, so the
        // touched view still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View currentFocusView = getCurrentFocus();   // 当前焦点的View
            if (isShouldHideInput(currentFocusView, ev)) {
                // currentFocusView is non-null here, because isShouldHideInput returns false for
                // null (instanceof fails).
                hideSoftInput(currentFocusView.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 根据触摸位置和View的位置决定是否隐藏当前View的键盘
     */
    private boolean isShouldHideInput(View v, MotionEvent ev) {
        // Returns true only when the focused view is an EditText and the touch falls outside its
        // window bounds.
        if (v instanceof EditText) {
            // 定义一个坐标数组，用于存储编辑框View的坐标
            // 得到输入框的位置
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            // Example: an EditText at (100, 300) that is 400 by 80 gives right 500 and bottom 380.
            // A touch at (50, 320) returns true and hides the keyboard, and (200, 340) returns
            // false. The comparisons are strict, so a touch on the edge counts as outside.
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // 触摸的位置在输入框的外部
            return !(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom);
        }
        return false;
    }

    /**
     * 隐藏软键盘
     *
     * @param token 当前的Window Token
     */
    private void hideSoftInput(IBinder token) {
        // A view that is not attached to a window has no token, so nothing is hidden.
        if (token == null) return;
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS skips hiding when the keyboard was opened explicitly by the user.
        inputMethodManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
