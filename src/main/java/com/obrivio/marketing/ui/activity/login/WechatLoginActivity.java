/*
 * Signs the user in through WeChat and links to phone login and the user agreement page. While the
 * stored agreement flag reads 0 a dialog must be accepted first; accepting it or tapping the check
 * box sets isCheck, which gates the WeChat button. A stored user_token skips WeChat and opens the
 * main screen; otherwise wxLogin asks the WeChat app for an authorization code, which arrives as a
 * Message on the default EventBus. loginByCode posts that code with device and push-token details,
 * then on success sets the push alias, stores session and profile in SpUtil and opens the main
 * screen.
 */
package com.obrivio.marketing.ui.activity.login;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.rxjava.rxlife.RxLife;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obrivio.marketing.R;
import com.obrivio.marketing.appconfig.AppManager;
import com.obrivio.marketing.appconfig.MsgConst;
import com.obrivio.marketing.appconfig.UrlConst;
import com.obrivio.marketing.base.BaseActivity;
import com.obrivio.marketing.domain.LoginBean;
import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.ui.activity.WebActivity;
import com.obrivio.marketing.ui.activity.home.MainActivity;
import com.obrivio.marketing.util.AppUtils;
import com.obrivio.marketing.util.EncryptUtils;
import com.obrivio.marketing.util.JPushSetUtils;
import com.obrivio.marketing.util.ProgressUtil;
import com.obrivio.marketing.util.SpUtil;
import com.obrivio.marketing.util.SystemUtil;
import com.obrivio.marketing.util.ToastUtil;
import com.obrivio.marketing.view.AgreementDialog;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rxhttp.RxHttp;
import rxhttp.wrapper.utils.GsonUtil;

/**
 * 微信登录首页
 */
public class WechatLoginActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivCheck;
    /**
     * Starts false each time the screen is created; set by the dialog's agree button or toggled by
     * tapping the box.
     */
    boolean isCheck = false;

    @Override
    public void initView() {
        //注册eventbus
        EventBus.getDefault().register(this);
        initId();
    }

    private void initId() {
        LinearLayout llLoginWechat = findViewById(R.id.ll_login_wechat);
        TextView tvLoginMobile = findViewById(R.id.tv_login_mobile);
        TextView tvProtocol = findViewById(R.id.tv_protocol);
        ivCheck = findViewById(R.id.iv_check);

        tvProtocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        tvProtocol.getPaint().setAntiAlias(true);

        llLoginWechat.setOnClickListener(this);
        tvLoginMobile.setOnClickListener(this);
        ivCheck.setOnClickListener(this);
        tvProtocol.setOnClickListener(this);

        // 0 means the agree button has never stored 1 under this key, so the dialog is shown.
        int readAgreement = SpUtil.getSharedIntData(mContext, "read_agreement");
        if (readAgreement == 0) {
            showAgreementDialog();
        }
    }

    /**
     * 用户协议对话框
     */
    private void showAgreementDialog() {
        AgreementDialog agreementDialog = new AgreementDialog(this);
        // Back and outside taps do not close it, so one of its three buttons must be used.
        agreementDialog.setCancelable(false);
        agreementDialog.setDialogListener(new AgreementDialog.DialogListener() {
            @Override
            public void agreement(AgreementDialog dialog) {
                // Opens the same agreement page as tapping tv_protocol; the dialog stays open
                // underneath.
                Intent intent = new Intent(dialog.getContext(), WebActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
            }

            @Override
            public void cancel(AgreementDialog dialog) {
                dialog.dismiss();
                //退出应用程序
                System.exit(0);
            }

            @Override
            public void agree(AgreementDialog dialog) {
                dialog.dismiss();
                // Stored so the dialog is not shown on later launches; it also ticks the box for
                // this session.
                SpUtil.setSharedIntData(mContext, "read_agreement", 1);//已读协议
                isCheck = true;
                ivCheck.setImageResource(R.mipmap.icon_check_pressed);
            }
        });
        agreementDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //勾选协议
            case R.id.iv_check:
                if (isCheck) {
                    isCheck = false;
                    ivCheck.setImageResource(R.mipmap.icon_check_normal);
                } else {
                    isCheck = true;
                    ivCheck.setImageResource(R.mipmap.icon_check_pressed);
                }
                break;
            //微信登录
            case R.id.ll_login_wechat:
                //判断协议是否已阅读
                if (!isCheck) {
                    ToastUtil.showShort("请阅读协议，并勾选同意");
                    return;
                }
                // A stored token is treated as an existing session: WeChat is skipped, the main
                // screen is started and AppManager is then asked to finish all activities.
                String token = SpUtil.getSharedStringData(mContext, "user_token");
                //无token
                if (TextUtils.isEmpty(token)) {
                    wxLogin();//微信登录
                } else {
                    //直接跳转到主页
                    startActivity(MainActivity.class);
                    AppManager.getAppManager().finishAllActivity();
                }
                break;
            case R.id.tv_login_mobile:
                startActivity(MobileLoginActivity.class);
                break;
            case R.id.tv_protocol:
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    //微信登录
    private void wxLogin() {
        //APP_ID 替换为自己申请的APP_ID
        IWXAPI iwxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // registerApp runs before sendReq so the WeChat app accepts requests from this app ID.
        iwxApi.registerApp("YOUR_WECHAT_APP_ID");
        // 检查手机或者模拟器是否安装了微信
        if (!iwxApi.isWXAppInstalled()) {
            ToastUtil.showShort("您尚未安装微信客户端，请安装后再使用此功能");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for a code that can be exchanged for the user's profile; WeChat
        // returns the state string unchanged along with the code.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_obrivio";
        iwxApi.sendReq(req);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Message msg) {
        // Only WECHAT_LOGIN carries a code in obj. Other message types on the bus are ignored here. A
        // null obj would be sent as the string "null".
        if (msg.what == MsgConst.WECHAT_LOGIN) {
            loginByCode(String.valueOf(msg.obj));
        }
    }

    //使用code登录
    private void loginByCode(String code) {
        // Closed by doFinally once the request ends, either way.
        ProgressUtil.show(this);
        String deviceBrand = SystemUtil.getDeviceBrand();
        String systemModel = SystemUtil.getSystemModel();
        String sdkInt = SystemUtil.getSystemVersion();
        String appVersion = AppUtils.getVersionName(this);

        String pushToken;
        // Both brands in this branch read one stored token and are reported under a single brand
        // name; no fallback token is generated here, so pushToken can be empty.
        if (TextUtils.equals(deviceBrand, "HUAWEI") || TextUtils.equals(deviceBrand, "HONOR")) {
            pushToken = SpUtil.getSharedStringData(this, "hua_wei_push_token");
            deviceBrand = "HUAWEI";
        } else if ("XIAOMI".equals(deviceBrand)) {
            pushToken = SpUtil.getSharedStringData(mContext, "xiao_mi_push_token");
            // For the MiPush brand and all others a random UUID is generated once and stored, so
            // later logins send the same value and setJPushMiPush finds it.
            if (TextUtils.isEmpty(pushToken)) {
                pushToken = SystemUtil.getUUID();
                SpUtil.setSharedStringData(mContext, "xiao_mi_push_token", pushToken);
            }
        } else {
            pushToken = SpUtil.getSharedStringData(mContext, "j_push_token");
            if (TextUtils.isEmpty(pushToken)) {
                pushToken = SystemUtil.getUUID();
                SpUtil.setSharedStringData(mContext, "j_push_token", pushToken);
            }
        }

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("code", code);
        paramMap.put("brand", deviceBrand);
        //判断是否为模拟器
        if (isEmulator()) {
            paramMap.put("model", "emulator");
        } else {
            paramMap.put("model", systemModel);
        }
        paramMap.put("osType", "android");
        paramMap.put("osTypeVersion", sdkInt);
        paramMap.put("appVersion", appVersion);
        paramMap.put("mobileToken", pushToken);
        // Unlike the signed requests in the phone-bind screen, this sends paramMap unsigned as
        // JSON, with RxHttp's shared parameter assembly turned off.
        RxHttp.postJson(UrlConst.LOGIN_WECHAT)
                .setAssemblyEnabled(false)
                .addAll(paramMap)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this)).subscribe(response -> {
            //设置极光推送或小米推送所需的别名(token)
            setJPushMiPush();

            // The raw response is mapped straight onto LoginBean, without the ResultParse step
            // used after a phone bind.
            LoginBean loginBean = GsonUtil.fromJson(response, LoginBean.class);
            String token = loginBean.getToken();
            String secretKey = loginBean.getSecretKey();
            String md5Salt = loginBean.getMd5Salt();
            //解密
            String decryptSecretKey = EncryptUtils.decryptByAES128(secretKey, "YOUR_AES_IV_HERE", "YOUR_AES_KEY");
            String decryptMd5Salt = EncryptUtils.decryptByAES128(md5Salt, "YOUR_AES_IV_HERE", "YOUR_AES_KEY");

            LoginBean.UserInfoBean userInfoBean = loginBean.getUserInfo();
            String headImage = userInfoBean.getHeadImage();
            String mobile = userInfoBean.getMobile();
            String nickname = userInfoBean.getNickname();
            int mobileBind = userInfoBean.getMobileBind();
            int realNameAuthc = userInfoBean.getRealnameAuthc();
            int wechatBind = userInfoBean.getWechatBind();
            int liveAuthc = userInfoBean.getLiveAuthc();

            // Empty strings leave earlier stored values in place, while the four int flags are
            // always written.
            if (!TextUtils.isEmpty(token)) {
                SpUtil.setSharedStringData(this, "user_token", token);
            }
            if (!TextUtils.isEmpty(secretKey)) {
                SpUtil.setSharedStringData(this, "secret_key", decryptSecretKey);
            }
            if (!TextUtils.isEmpty(md5Salt)) {
                SpUtil.setSharedStringData(this, "md5_salt", decryptMd5Salt);
            }
            if (!TextUtils.isEmpty(headImage)) {
                SpUtil.setSharedStringData(this, "headimg_url", headImage);
            }
            if (!TextUtils.isEmpty(nickname)) {
                SpUtil.setSharedStringData(this, "nick_name", nickname);
            }
            if (!TextUtils.isEmpty(mobile)) {
                SpUtil.setSharedStringData(this, "user_mobile", mobile);
            }
            SpUtil.setSharedIntData(this, "mobile_bind", mobileBind);
            SpUtil.setSharedIntData(this, "real_name_authc", realNameAuthc);
            SpUtil.setSharedIntData(this, "wechat_bind", wechatBind);
            SpUtil.setSharedIntData(this, "live_authc", liveAuthc);

            //1.2.7登录app强制登录
            SpUtil.setSharedStringData(this, "is_force_login_apk_1.2.7", "1");

            //登录成功跳转到主页
            startActivity(MainActivity.class);
            // Finishing removes this screen so back from the main screen does not return to login.
            finish();
        }, WechatLoginLoginByCodeError.INSTANCE);


    }

    /**
     * Only shows the error; the WeChat button is never disabled, so another attempt needs no
     * reset.
     */
    static void onLoginByCodeError(ErrorInfo errorInfo) {
        ToastUtil.showShort(errorInfo.getErrorMsg());
    }

    //设置极光推送或小米推送所需的别名(token)
    private void setJPushMiPush(){
        String brand = SystemUtil.getDeviceBrand();
        // This JPush branch runs for every brand except the three named, matching the else branch
        // in loginByCode that stored j_push_token.
        if (!TextUtils.equals(brand, "HUAWEI") && !TextUtils.equals(brand, "HONOR") && !TextUtils.equals(brand, "XIAOMI")) {
            JPushInterface.resumePush(this);
            JPushSetUtils.setAlias(SpUtil.getSharedStringData(this,"j_push_token"),this);
        }
        //设置小米推送
        String deviceBrand = SystemUtil.getDeviceBrand();
        // The brand string is compared exactly, so this matches only when
        // SystemUtil.getDeviceBrand returns that upper-case form.
        if (TextUtils.equals(deviceBrand, "XIAOMI")) { //xiaomi
            MiPushClient.setAlias(this, SpUtil.getSharedStringData(this, "xiao_mi_push_token"), null);
            Log.e("小米推送","小米注册的别名alias:"+SpUtil.getSharedStringData(this, "xiao_mi_push_token"));
            MiPushClient.enablePush(this);
        }
    }

    /**
     * Decides the model value loginByCode sends; on Android 8 and later it returns false.
     */
    public boolean isEmulator() {
        //设备序列号
        String serial = Build.SERIAL;
        // Before Android 8, a serial of "unknown" or "android", compared without regard to case, is
        // treated as an emulator. From Android 8 on the serial reads "unknown" on every device.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                && ("unknown".equalsIgnoreCase(serial) || "android".equalsIgnoreCase(serial))) {
            return true;
        }
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wechat_login;
    }
}
