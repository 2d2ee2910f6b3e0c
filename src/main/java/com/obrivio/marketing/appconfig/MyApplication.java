/*
 * Application subclass that runs setup only in the process named after the package. In that
 * process it stores itself as a static context, starts the init service, sets up the HTTP manager,
 * chooses a push SDK by device brand and registers the app with the WeChat SDK. Every other
 * process returns early, so mContext stays null there. Each push token is a random UUID saved to
 * shared preferences the first time and reused on later launches.
 */
package com.obrivio.marketing.appconfig;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obrivio.marketing.http.RxHttpManager;
import com.obrivio.marketing.service.InitIntentService;
import com.obrivio.marketing.service.LocationService;
import com.obrivio.marketing.util.SpUtil;
import com.obrivio.marketing.util.SystemUtil;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;
import java.util.UUID;

public class MyApplication extends Application {

    private static final String TAG = "MyApplication";
    /**
     * Set only by onCreate in the main process, so getAppContext returns null before then and in
     * any other process.
     */
    public static MyApplication mContext;

    public static Context getAppContext() {
        return MyApplication.mContext;
    }

    public LocationService locationService;

    @Override
    public void onCreate() {
        super.onCreate();
        // 只在主进程中初始化
        if (!getPackageName().equals(getCurrentProcessName())) {
            return;
        }
        mContext = this;
        InitIntentService.start(this);
        RxHttpManager.init(this);

        initPush();

        /**
         * 注册至微信
         */
        registWx();
    }

    private void initPush() {
        String brand = SystemUtil.getDeviceBrand();
        // JPush is used for any brand string that is not exactly one of the three constants;
        // TextUtils.equals is case-sensitive. For example, JINLI lands here, while the HUA_WEI and
        // HONOR brands get neither JPush nor MiPush.
        if (!TextUtils.equals(brand, SpData.PhoneType.HUA_WEI)
                && !TextUtils.equals(brand, SpData.PhoneType.HONOR)
                && !TextUtils.equals(brand, SpData.PhoneType.XIAO_MI)) {

            // TextUtils.isEmpty is true for both a missing and an empty stored value, so a token
            // is written only once and later launches keep it.
            if (TextUtils.isEmpty(SpUtil.getSharedStringData(this, SpData.J_PUSH_TOKEN))) {
                SpUtil.setSharedStringData(this, SpData.J_PUSH_TOKEN, getUUID());
            }

            JPushInterface.setDebugMode(true);
            JPushInterface.init(this);
        }

        // MiPush branch: only the XIAO_MI brand reaches it, so it never runs together with the
        // JPush branch above.
        if (TextUtils.equals(brand, SpData.PhoneType.XIAO_MI)) {

            if (TextUtils.isEmpty(SpUtil.getSharedStringData(this, SpData.XIAO_MI_PUSH_TOKEN))) {
                SpUtil.setSharedStringData(this, SpData.XIAO_MI_PUSH_TOKEN, getUUID());
            }

            if (shouldInit()) {
                MiPushClient.registerPush(
                        this,
                        SpData.PushMiUi.MIUI_APP_ID,
                        SpData.PushMiUi.MIUI_APP_KEY);
            }

            // Sends the MiPush SDK's own log output to logcat under this class's TAG.
            Logger.setLogger(this, new LoggerInterface() {

                @Override
                public void setTag(String tag) {
                    Log.d(TAG, tag);
                }

                @Override
                public void log(String content, Throwable t) {
                    Log.d(TAG, content, t);
                }

                @Override
                public void log(String content) {
                    Log.d(TAG, content);
                }
            });
        }
    }

    /**
     * Returns true only when a running process has both this pid and the package name as its name.
     * It returns false when the pid is not listed.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Strips the hyphens from the 8-4-4-4-12 UUID form, leaving 32 hex characters.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * Registers the app id once now, and again each time the refresh broadcast arrives. The
     * receiver is registered through the Application, so it stays active for the app's lifetime.
     */
    private void registWx() {
        final IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        //将注册得本程序添加到广播中
        registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                api.registerApp("YOUR_WECHAT_APP_ID");
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     * 获取当前进程名
     */
    private String getCurrentProcessName() {

        int pid = android.os.Process.myPid();

        String processName = "";

        ActivityManager manager = (ActivityManager) this.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);

        // The loop has no break, so if several entries had this pid, the last one would win.
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {

            if (process.pid == pid) {
                processName = process.processName;
            }
        }

        return processName;
    }
}
