/*
 * Shows the signed-in user's account screen and the actions it offers. initUserInfo fetches the
 * profile with a signed GET, caches each field in SharedPreferences through SpUtil, and
 * initLocalInfo then draws the screen from that cache, so success and failure both render the same
 * way. Clicks go through onClick to other activities, to a crop-and-upload avatar flow, to WeChat
 * binding, to an update check or to logout. The WeChat auth code comes back as an EventBus
 * Message, so the fragment is registered in onCreateView and unregistered in onDestroy. The update
 * path runs checkUpdate, then checkVersionCode, showPopupWindow, downloadApk and finally
 * installAPK.
 */
package com.obrivio.marketing.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.flyco.dialog.widget.ActionSheetDialog;
import com.flyco.dialog.widget.NormalDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.rxjava.rxlife.RxLife;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obrivio.marketing.R;
import com.obrivio.marketing.appconfig.MyApplication;
import com.obrivio.marketing.appconfig.MsgConst;
import com.obrivio.marketing.appconfig.UrlConst;
import com.obrivio.marketing.domain.CheckVersion;
import com.obrivio.marketing.domain.LoginBean;
import com.obrivio.marketing.domain.UserInfo;
import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.ui.activity.WebActivity;
import com.obrivio.marketing.ui.activity.login.ReplaceMobileActivity;
import com.obrivio.marketing.ui.activity.mine.BindMobileActivity;
import com.obrivio.marketing.ui.activity.mine.CheckFaceActivity;
import com.obrivio.marketing.ui.activity.mine.MineAccountActivity;
import com.obrivio.marketing.ui.activity.mine.MsgSetActivity;
import com.obrivio.marketing.ui.activity.mine.VerifiedActivity;
import com.obrivio.marketing.util.AppUtils;
import com.obrivio.marketing.util.DisplayUtils;
import com.obrivio.marketing.util.DownloadUtils;
import com.obrivio.marketing.util.EncryptUtils;
import com.obrivio.marketing.util.EventBusUtils;
import com.obrivio.marketing.util.GlideUtils;
import com.obrivio.marketing.util.ProgressUtil;
import com.obrivio.marketing.util.ResultParse;
import com.obrivio.marketing.util.SpUtil;
import com.obrivio.marketing.util.ToastUtil;
import com.obrivio.marketing.view.CustomPopupWindow;
import com.obrivio.marketing.view.GlideEngine;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rxhttp.RxHttp;
import rxhttp.wrapper.utils.GsonUtil;

/**
 * One fragment serves as the click listener for every row wired in initId, and onClick tells the
 * rows apart by view id.
 */
public class MineFragment extends Fragment implements View.OnClickListener {
    private ImageView ivPerson;
    private TextView tvUserName;
    private TextView tvUserPhone;
    private TextView tvIsRealName;
    private TextView tvIsLiveAuthc;
    private TextView tvIsWechat;
    private TextView tvIsMobile;
    private View vVersionRed;
    private boolean isFaceSdkInit;

    // 1.得到该Fragment关联的2.上下文环境
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i("AFragment", "onCreate");
    }

    /**
     * EventBus throws if the same subscriber is registered twice, and unregistering happens only
     * in onDestroy, not onDestroyView, so one registration spans every view this fragment
     * inflates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 视图重建时不再重复注册
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        initId(view);
        return view;
    }

    /**
     * Only the views that initLocalInfo later updates are kept in fields; the clickable rows stay
     * local because onClick only needs their ids.
     */
    private void initId(View view) {
        ivPerson = view.findViewById(R.id.iv_person);
        tvUserName = view.findViewById(R.id.tv_user_name);
        tvUserPhone = view.findViewById(R.id.tv_user_phone);
        tvIsRealName = view.findViewById(R.id.tv_is_real_name);
        tvIsLiveAuthc = view.findViewById(R.id.tv_is_live_authc);
        tvIsWechat = view.findViewById(R.id.tv_is_wechat);
        tvIsMobile = view.findViewById(R.id.tv_is_mobile);
        LinearLayout llRealName = view.findViewById(R.id.ll_real_name);
        LinearLayout llLiveAuthc = view.findViewById(R.id.ll_live_authc);
        LinearLayout llAccount = view.findViewById(R.id.ll_account);
        LinearLayout llBindWechat = view.findViewById(R.id.ll_bind_wechat);
        LinearLayout llBindMobile = view.findViewById(R.id.ll_bind_mobile);
        LinearLayout llMsgSet = view.findViewById(R.id.ll_msg_set);
        LinearLayout llPact = view.findViewById(R.id.ll_pact);
        LinearLayout llAboutUs = view.findViewById(R.id.ll_about_us);
        LinearLayout llCheckUpdate = view.findViewById(R.id.ll_check_update);
        TextView tvVersionName = view.findViewById(R.id.tv_version_name);
        vVersionRed = view.findViewById(R.id.v_version_red);
        TextView tvLogout = view.findViewById(R.id.tv_logout);
        // The same version-name string is what checkVersionCode later compares against the
        // server's version.
        String versionName = AppUtils.getVersionName(getActivity());
        tvVersionName.setText(versionName);
        ivPerson.setOnClickListener(this);
        llRealName.setOnClickListener(this);
        llLiveAuthc.setOnClickListener(this);
        llAccount.setOnClickListener(this);
        llBindWechat.setOnClickListener(this);
        llBindMobile.setOnClickListener(this);
        llMsgSet.setOnClickListener(this);
        llPact.setOnClickListener(this);
        llAboutUs.setOnClickListener(this);
        llCheckUpdate.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
    }

    // 3.界面可见时就要被调用
    @Override
    public void onResume() {
        // Refreshing here covers the fragment coming back into the foreground.
        super.onResume();
        initUserInfo();
    }

    // 4.界面可见性发生改变时就要被调用
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Show/hide fragment transactions do not call onResume, so the profile is also reloaded
        // each time the fragment is shown again.
        if (!hidden) {
            initUserInfo();
        }
    }

    // 请求个人信息
    private void initUserInfo() {
        // The params start empty; the map returned by paramsSign, not the original, is the one
        // sent.
        Map<String, Object> params = new HashMap<>();
        params = EncryptUtils.paramsSign(getActivity(), params, new HashSet<>());
        // RxLife.toMain delivers results on the main thread and ends the request with the
        // fragment's lifecycle, so the callbacks can touch views.
        RxHttp.get(UrlConst.GET_USER_INFO)
                .addAll(params)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    // The data section pulled out by ResultParse is deserialized into UserInfo,
                    // and its fields are copied into preferences before anything is drawn.
                    UserInfo userInfo = GsonUtil.fromJson(ResultParse.parseData(s), UserInfo.class);
                    String headImage = userInfo.getHeadImage();
                    String mobile = userInfo.getMobile();
                    String nickname = userInfo.getNickname();
                    int mobileBind = userInfo.getMobileBind();
                    int wechatBind = userInfo.getWechatBind();
                    int realnameAuthc = userInfo.getRealnameAuthc();
                    int liveAuthc = userInfo.getLiveAuthc();
                    int newUser = userInfo.getNewUser();
                    // Strings are saved only when non-empty, so a blank server field keeps the old
                    // cached value; the int flags are always overwritten.
                    if (!TextUtils.isEmpty(headImage)) {
                        SpUtil.setSharedStringData(getActivity(), "headimg_url", headImage);
                    }
                    if (!TextUtils.isEmpty(nickname)) {
                        SpUtil.setSharedStringData(getActivity(), "nick_name", nickname);
                    }
                    if (!TextUtils.isEmpty(mobile)) {
                        SpUtil.setSharedStringData(getActivity(), "user_mobile", mobile);
                    }
                    SpUtil.setSharedIntData(getActivity(), "mobile_bind", mobileBind);
                    SpUtil.setSharedIntData(getActivity(), "real_name_authc", realnameAuthc);
                    SpUtil.setSharedIntData(getActivity(), "wechat_bind", wechatBind);
                    SpUtil.setSharedIntData(getActivity(), "live_authc", liveAuthc);
                    SpUtil.setSharedIntData(getActivity(), "new_user", newUser);
                    // Drawing reads back from preferences rather than from userInfo, so this path
                    // and the error path share one renderer.
                    initLocalInfo();
                }, new MineFragmentInitUserInfoError(this));
    }

    /**
     * On failure the screen still fills, using whatever was cached by earlier successful loads or
     * binds.
     */
    void onInitUserInfoError(ErrorInfo e) {
        ToastUtil.showShort("网络开小差了");
        initLocalInfo();
    }

    /**
     * Renders purely from preferences: the keys written by initUserInfo, bindWechat and
     * updateHeadImg, plus CHECK_VERSION_CODE, which drives the update dot.
     */
    private void initLocalInfo() {
        String headImgUrl = SpUtil.getSharedStringData(getActivity(), "headimg_url");
        String userName = SpUtil.getSharedStringData(getActivity(), "nick_name");
        String userMobile = SpUtil.getSharedStringData(getActivity(), "user_mobile");
        int mobileBind = SpUtil.getSharedIntData(getActivity(), "mobile_bind");
        int realNameAuthc = SpUtil.getSharedIntData(getActivity(), "real_name_authc");
        int wechatBind = SpUtil.getSharedIntData(getActivity(), "wechat_bind");
        int checkVersionCode = SpUtil.getSharedIntData(getActivity(), "CHECK_VERSION_CODE");
        int liveAuthc = SpUtil.getSharedIntData(getActivity(), "live_authc");
        // An empty cached avatar or name leaves the view as it is, so layout defaults stay
        // visible.
        if (!TextUtils.isEmpty(headImgUrl)) {
            GlideUtils.roundImg(getActivity(), headImgUrl, 15, ivPerson, R.mipmap.icon_person_mine_top, R.mipmap.icon_person_mine_top);
        }
        if (!TextUtils.isEmpty(userName)) {
            tvUserName.setText(userName);
        }
        if (!TextUtils.isEmpty(userMobile)) {
            // Only 11-character numbers are masked and shown, e.g. "12345678901" becomes "123" +
            // "****" + "8901" = "123****8901". Any other length leaves the phone view untouched.
            if (userMobile.length() == 11) {
                String userPhoneStr = userMobile.substring(0, 3) + "****" + userMobile.substring(7);
                tvUserPhone.setText(userPhoneStr);
                tvUserPhone.setVisibility(View.VISIBLE);
            }
        }
        // Each of the four flags uses the same rule: 0 shows a red "not done" label, and any other
        // value, negatives included, shows a grey "done" label.
        if (realNameAuthc == 0) {
            tvIsRealName.setText("未认证");
            tvIsRealName.setTextColor(getResources().getColor(R.color.text_color_FF2210));
        } else {
            tvIsRealName.setText("已认证");
            tvIsRealName.setTextColor(getResources().getColor(R.color.text_color_9A9A9A));
        }
        if (liveAuthc == 0) {
            tvIsLiveAuthc.setText("未认证");
            tvIsLiveAuthc.setTextColor(getResources().getColor(R.color.text_color_FF2210));
        } else {
            tvIsLiveAuthc.setText("已认证");
            tvIsLiveAuthc.setTextColor(getResources().getColor(R.color.text_color_9A9A9A));
        }
        if (wechatBind == 0) {
            tvIsWechat.setText("未绑定");
            tvIsWechat.setTextColor(getResources().getColor(R.color.text_color_FF2210));
        } else {
            tvIsWechat.setText("已绑定");
            tvIsWechat.setTextColor(getResources().getColor(R.color.text_color_9A9A9A));
        }
        if (mobileBind == 0) {
            tvIsMobile.setText("未绑定");
            tvIsMobile.setTextColor(getResources().getColor(R.color.text_color_FF2210));
        } else {
            tvIsMobile.setText("已绑定");
            tvIsMobile.setTextColor(getResources().getColor(R.color.text_color_9A9A9A));
        }
        // Only 1 hides and only 2 shows the red dot; any other value leaves its visibility as it
        // was.
        if (checkVersionCode == 1) {
            vVersionRed.setVisibility(View.GONE);
        } else if (checkVersionCode == 2) {
            vVersionRed.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_person:
                showImgDialog();
                break;
            case R.id.ll_real_name:
                // 实名认证
                startActivity(new Intent(getActivity(), VerifiedActivity.class));
                break;
            case R.id.ll_live_authc:
                // 活体认证
                startActivity(new Intent(getActivity(), CheckFaceActivity.class));
                break;
            case R.id.ll_account:
                // 我的账户
                startActivity(new Intent(getActivity(), MineAccountActivity.class));
                break;
            case R.id.ll_bind_wechat:
                // 绑定微信
                int wxBind = SpUtil.getSharedIntData(getActivity(), "wechat_bind");
                if (wxBind == 0) {
                    getWechatCode();
                } else {
                    ToastUtil.showShort("已绑定微信");
                }
                break;
            case R.id.ll_bind_mobile:
                // 绑定手机
                int isBind = SpUtil.getSharedIntData(getActivity(), "mobile_bind");
                if (isBind == 0) {
                    startActivity(new Intent(getActivity(), BindMobileActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), ReplaceMobileActivity.class));
                }
                break;
            case R.id.ll_msg_set:
                // 消息设置
                startActivity(new Intent(getActivity(), MsgSetActivity.class));
                break;
            case R.id.ll_pact:
                // 用户协议
                Intent intent = new Intent(getActivity(), WebActivity.class);
                // The "type" extra is the only difference between the agreement entry (2) and the
                // about entry (1 below).
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            case R.id.ll_about_us:
                // 关于我们
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.ll_check_update:
                // 检查更新
                checkUpdate();
                break;
            case R.id.tv_logout:
                // 退出登录
                showLogoutTip();
                break;
            default:
                break;
        }
    }

    /**
     * FlycoDialog
     * 弹出框显示ActionSheetDialog
     */
    private void showImgDialog() {
        // Sheet positions follow this array's order: 0 is camera and 1 is album.
        String[] mMenuItems = {"拍照", "相册"};
        final ActionSheetDialog dialog = new ActionSheetDialog(getActivity(), mMenuItems, null);
        dialog.isTitleShow(false).show();
        // Either choice closes the sheet after its picker has been started.
        dialog.setOnOperItemClickL((parent, view, position, id) -> {
            if (position == 0) {        // 拍照
                cameraImage();
            } else if (position == 1) { // 相册
                selectPicture();
            }
            dialog.dismiss();
        });
    }

    /**
     * 拍照
     */
    private void cameraImage() {
        // The camera flow reports back through onActivityResult under CHOOSE_REQUEST, while the
        // album flow uses a callback; both end in updateHeadImg.
        PictureSelector.create(MineFragment.this)
                .openCamera(PictureMimeType.ofImage())    // 单独拍照；按需使用
                .isEnableCrop(true)     // 是否裁剪
                .withAspectRatio(1, 1)  // 裁剪比例1:1
                .freeStyleCropEnabled(false)    // 裁剪框是否可拖拽
                .showCropGrid(false)    // 是否显示裁剪矩形网格
                .imageEngine(GlideEngine.createGlideEngine())   // 图片加载引擎
                .forResult(PictureConfig.CHOOSE_REQUEST);         // 发起相机请求码
    }

    /**
     * 相册
     */
    private void selectPicture() {
        // Both pickers enable 1:1 cropping because updateHeadImg uploads only a cropped file.
        PictureSelector.create(getActivity())
                .themeStyle(R.style.picture_default_style)
                .isCamera(false)          // 是否显示拍照按钮
                .maxSelectNum(1)          // 最大图片选择数量
                .isEnableCrop(true)       // 是否开启裁剪
                .withAspectRatio(1, 1)    // 裁剪比例1:1
                .freeStyleCropEnabled(false)    // 裁剪框是否可拖拽
                .showCropGrid(false)      // 是否显示裁剪矩形网格
                .imageEngine(GlideEngine.createGlideEngine())   // 图片加载引擎
                .forResult(new MyResultCallback(this));
    }

    /**
     * Static with a WeakReference so the pending picker callback does not keep the fragment alive;
     * if the fragment is gone, the result is dropped silently.
     */
    private static class MyResultCallback implements OnResultCallbackListener<LocalMedia> {
        private WeakReference<MineFragment> weakReference;

        public MyResultCallback(MineFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void onResult(List<LocalMedia> list) {
            MineFragment mineFragment = weakReference.get();
            if (mineFragment == null) {
                return;
            }
            // With maxSelectNum(1), only the first item is ever used.
            if (list.isEmpty()) {
                ToastUtil.showShort("为获取到图片，请重试！");
            } else {
                LocalMedia localMedia = list.get(0);
                mineFragment.updateHeadImg(localMedia);
            }
        }

        /**
         * Cancelling the album leaves the avatar unchanged and shows nothing.
         */
        @Override
        public void onCancel() {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful camera result under CHOOSE_REQUEST is handled; any other request code
        // or result code is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> localMediaList = PictureSelector.obtainMultipleResult(data);
                    if (localMediaList.isEmpty()) {
                        ToastUtil.showShort("为获取到图片，请重试！");
                    } else {
                        LocalMedia localMedia = localMediaList.get(0);
                        updateHeadImg(localMedia);
                    }
                    break;
            }
        }
    }

    private void updateHeadImg(LocalMedia localMedia) {
        // A media item without a crop is rejected with a toast and nothing is uploaded.
        if (!localMedia.isCut()) {
            ToastUtil.showShort("为获取到裁剪后的图片，请重试");
        } else {
            String cutPath = localMedia.getCutPath();
            File file = new File(cutPath);
            // The cropped file is sent as the multipart field "file", and the raw response string
            // is treated as the new avatar URL without ResultParse.
            RxHttp.postForm(UrlConst.UPLOAD_HEAD_IMAGE)
                    .addFile("file", file)
                    .asResponse(String.class)
                    .doFinally(ProgressUtil::close)
                    .to(RxLife.toMain(this))
                    .subscribe(headimgUrl -> {
                        if (TextUtils.isEmpty(headimgUrl)) {
                            ToastUtil.showShort("服务器返回图片地址为空，请重试");
                        } else {
                            ToastUtil.showShort("头像更新成功");
                            // Caching the URL makes later initLocalInfo calls show the new avatar
                            // even when offline.
                            SpUtil.setSharedStringData(getActivity(), "headimg_url", headimgUrl);
                            Objects.requireNonNull(getActivity()).runOnUiThread(() -> GlideUtils.roundImg(getActivity(), headimgUrl, 15, ivPerson, R.mipmap.icon_person_mine_top, R.mipmap.icon_person_mine_top));
                        }
                    }, MineFragmentUpdateHeadImgError.INSTANCE);
        }
    }

    /**
     * The static error handlers hold no fragment reference, so they can only show a toast.
     */
    static void onUpdateHeadImgError(ErrorInfo e) {
        ToastUtil.showShort("网络开小差了");
    }

    /**
     * Registers the app with the WeChat API and sends an auth request when the WeChat client is
     * installed. The resulting code is expected later through onEvent, which starts bindWechat.
     */
    private void getWechatCode() {
        IWXAPI api = WXAPIFactory.createWXAPI(Objects.requireNonNull(getActivity()), "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // 是否安装微信客户端
        boolean installWX = api.isWXAppInstalled();
        if (!installWX) {
            ToastUtil.showShort("您尚未安装微信客户端，请安装后再使用此功能");
        } else {  // 已安装微信客户端
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The OAuth state value is returned unchanged with the auth response.
            req.state = "wechat_obrivio";
            api.sendReq(req);
        }
    }

    /**
     * EventBus接收Message，what为1时携带微信授权码
     * 在主线程中处理
     *
     * @param message 参数
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Message message) {
        // Any Message posted while registered reaches this method, hidden or not, but only
        // WECHAT_LOGIN is acted on. A null obj becomes the text "null" and is still sent.
        if (message.what == MsgConst.WECHAT_LOGIN) {
            String wechatCode = String.valueOf(message.obj);
            bindWechat(wechatCode);
        }
    }

    /**
     * 绑定微信
     *
     * @param wechatCode 微信授权码
     */
    private void bindWechat(String wechatCode) {
        // The progress shown here is closed by doFinally whether the request succeeds or fails.
        ProgressUtil.show(getActivity());
        Map<String, Object> map = new HashMap<>();
        map.put("code", wechatCode);
        map = EncryptUtils.paramsSign(getActivity(), map, new HashSet<>());
        RxHttp.postJson(UrlConst.MOBILE_BIND_WE_CHAT)
                .addAll(map)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    // Binding returns a full login payload: a new token, an AES-encrypted secret
                    // key and MD5 salt, and user info. All of these replace the stored session
                    // values.
                    LoginBean loginBean = GsonUtil.fromJson(ResultParse.parseData(s), LoginBean.class);
                    String userToken = loginBean.getToken();
                    String secrectKey = loginBean.getSecretKey();
                    String md5Salt = loginBean.getMd5Salt();
                    String decryptedSecretKey = EncryptUtils.decryptByAES128(secrectKey, "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER");
                    String decryptedMd5Salt = EncryptUtils.decryptByAES128(md5Salt, "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER");
                    LoginBean.UserInfoBean userInfo = loginBean.getUserInfo();
                    String headImage = userInfo.getHeadImage();
                    String nickName = userInfo.getNickname();
                    String mobile = userInfo.getMobile();
                    int mobileBind = userInfo.getMobileBind();
                    int realnameAuthc = userInfo.getRealnameAuthc();
                    int wechatBind = userInfo.getWechatBind();
                    int liveAuthc = userInfo.getLiveAuthc();
                    if (!TextUtils.isEmpty(userToken)) {
                        SpUtil.setSharedStringData(getActivity(), "user_token", userToken);
                    }
                    // The check is on the encrypted field, but the decrypted value is what gets
                    // stored.
                    if (!TextUtils.isEmpty(secrectKey)) {
                        SpUtil.setSharedStringData(getActivity(), "secret_key", decryptedSecretKey);
                    }
                    if (!TextUtils.isEmpty(md5Salt)) {
                        SpUtil.setSharedStringData(getActivity(), "md5_salt", decryptedMd5Salt);
                    }
                    if (!TextUtils.isEmpty(headImage)) {
                        SpUtil.setSharedStringData(getActivity(), "headimg_url", headImage);
                    }
                    if (!TextUtils.isEmpty(nickName)) {
                        SpUtil.setSharedStringData(getActivity(), "nick_name", nickName);
                    }
                    if (!TextUtils.isEmpty(mobile)) {
                        SpUtil.setSharedStringData(getActivity(), "user_mobile", mobile);
                    }
                    // Unlike initUserInfo, new_user is not updated here.
                    SpUtil.setSharedIntData(getActivity(), "mobile_bind", mobileBind);
                    SpUtil.setSharedIntData(getActivity(), "real_name_authc", realnameAuthc);
                    SpUtil.setSharedIntData(getActivity(), "wechat_bind", wechatBind);
                    SpUtil.setSharedIntData(getActivity(), "live_authc", liveAuthc);
                    initLocalInfo();
                }, MineFragmentBindWechatError.INSTANCE);
    }

    /**
     * The server's own error message is shown as-is.
     */
    static void onBindWechatError(ErrorInfo e) {
        ToastUtil.showShort(e.getErrorMsg());
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        // Sends type=1 with the signed params; a successful reply goes to checkVersionCode.
        ProgressUtil.show(getActivity());
        Map<String, Object> map = new HashMap<>();
        map.put("type", 1);
        map = EncryptUtils.paramsSign(getActivity(), map, new HashSet<>());
        RxHttp.get(UrlConst.CHECK_VERSION)
                .addAll(map)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    CheckVersion checkVersion = GsonUtil.fromJson(ResultParse.parseData(s), CheckVersion.class);
                    checkVersionCode(checkVersion);
                }, MineFragmentCheckUpdateError.INSTANCE);
    }

    static void onCheckUpdateError(ErrorInfo e) {
        ToastUtil.showShort("网络开小差了");
    }

    private void checkVersionCode(CheckVersion checkVersion) {
        // This is a plain string equality test between the local version name and the server's
        // versionCode. Any difference, even an older server value such as "1.1.9" against a local
        // "1.2.0", opens the update popup.
        String currentVersionCode = AppUtils.getVersionName(getActivity());
        String versionCode = checkVersion.getVersionCode();
        if (TextUtils.isEmpty(versionCode)) {
            ToastUtil.showShort("未查询到版本号，请稍后再试");
        } else {
            boolean result = Objects.equals(currentVersionCode, versionCode);      // false:更新
            if (result) {
                ToastUtil.showShort("已经是最新版本");
            } else {
                // 更新
                showPopupWindow(checkVersion);
            }
        }
    }

    /**
     * 更新APP
     */
    private void showPopupWindow(CheckVersion checkVersion) {
        // forceState 2 is passed to setFouse, and it is also the only state in which tapping the
        // ll_empty background closes the popup.
        int forceState = checkVersion.getForceState();
        CustomPopupWindow popupWindow = new CustomPopupWindow.Builder(getActivity())
                .setContentView(R.layout.message_popup)
                .setwidth(LinearLayout.LayoutParams.MATCH_PARENT)
                .setheight(LinearLayout.LayoutParams.MATCH_PARENT)
                .setFouse(forceState == 2)
                .setOutSideCancel(true)
                .builder()
                .showAtLocation(R.layout.fragment_mine, Gravity.CENTER, 0, 0);
        LinearLayout llBackGround = popupWindow.getItemView(R.id.ll_empty);
        TextView tvUpdateContent = popupWindow.getItemView(R.id.tv_update_content);
        TextView tvUpdateNow = popupWindow.getItemView(R.id.tv_update_now);
        llBackGround.setOnClickListener(v -> {
            if (forceState == 2) {
                popupWindow.dismiss();
            }
        });
        // Each tap calls downloadApk again; repeat downloads are blocked there by the apk_download
        // flag.
        tvUpdateNow.setOnClickListener(v -> {
            // 后台下载
            ToastUtil.showShort("正在下载，请耐心等待...");
            downloadApk(checkVersion);
        });
        tvUpdateContent.setText(checkVersion.getUpdateContent());
    }

    /**
     * APK文件下载
     */
    private void downloadApk(CheckVersion checkVersion) {
        // The name is built from the server version, e.g. "2.0.1" gives "bjzls_2.0.1.apk" in the
        // app-specific downloads directory.
        String apkName = "bjzls_" + checkVersion.getVersionCode() + ".apk";
        File parentDir = Objects.requireNonNull(getActivity()).getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File apkTarget = new File(parentDir, apkName);
        // Rejects a version string such as "../x" whose resolved path would leave the downloads
        // directory; nothing is downloaded or installed.
        if (!isInsideDir(parentDir, apkTarget)) {
            ToastUtil.showShort("未查询到版本号，请稍后再试");
            return;
        }
        String appFile = apkTarget.getAbsolutePath();
        // An existing file is installed only if PackageManager can parse it as an archive; a
        // partial or broken file takes the download branch instead.
        if (fileIsExists(appFile)) {
            if (getUninatllApkInfo(getActivity(), appFile)) {
                installAPK(appFile, apkName);
            } else {
                String fullPath = checkVersion.getFullPath();
                if (TextUtils.isEmpty(fullPath)) {
                    ToastUtil.showShort("apk下载地址为空，请稍后重试");
                } else {
                    // This class only ever sets apk_download to true, so once a download has
                    // started, neither branch starts another one.
                    boolean isDownload = SpUtil.getSharedBooleanData(getActivity(), "apk_download");
                    if (!isDownload) {
                        // Constructing DownloadUtils is the only step that starts a download; the
                        // object is not kept.
                        new DownloadUtils(getActivity(), fullPath, apkName);
                        SpUtil.setSharedBooleanData(MyApplication.getAppContext(), "apk_download", true);
                    }
                }
            }
        } else {
            String fullPath = checkVersion.getFullPath();
            if (TextUtils.isEmpty(fullPath)) {
                ToastUtil.showShort("apk下载地址为空，请稍后重试");
            } else {
                boolean isDownload = SpUtil.getSharedBooleanData(getActivity(), "apk_download");
                if (!isDownload) {
                    new DownloadUtils(getActivity(), fullPath, apkName);
                    SpUtil.setSharedBooleanData(MyApplication.getAppContext(), "apk_download", true);
                }
            }
        }
    }

    /**
     * 安装APK
     *
     * @param filePath 存放路径
     * @param apkName  文件名称
     */
    private void installAPK(String filePath, String apkName) {
        // Makes the file mode 644, world-readable, before it is handed to the installer.
        setPermission(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File apkFile = new File(filePath);
            //参数2 清单文件中provider节点里面的authorities ; 参数3  共享的文件
            Uri contentUri = FileProvider.getUriForFile(Objects.requireNonNull(getActivity()), "com.obrivio.marketing.fileprovider", apkFile);
            // 给目标应用一个临时授权
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    /**
     * 退出登录提示对话框
     */
    private void showLogoutTip() {
        // The left button only dismisses; the right one dismisses and then starts the logout
        // request.
        final NormalDialog dialog = new NormalDialog(getActivity());
        dialog.content("您确定要退出?")
                .title("温馨提示")
                .show();
        dialog.setOnBtnClickL(dialog::dismiss, () -> {
            // 退出登录
            dialog.dismiss();
            logOut();
        });
        // The window is read after show(), then widened to the full screen width and centred.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = DisplayUtils.getScreenWidth(getActivity());
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    /**
     * Sends an empty signed POST; on success LOGIN_OUT is broadcast over EventBus for other
     * components to handle.
     */
    private void logOut() {
        ProgressUtil.show(getActivity());
        Map<String, Object> map = new HashMap<>();
        map = EncryptUtils.paramsSign(getActivity(), map, new HashSet<>());
        RxHttp.postJson(UrlConst.LOGIN_OUT)
                .addAll(map)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    EventBusUtils.sendMsg(MsgConst.LOGIN_OUT);
                    ToastUtil.showShort("退出成功");
                }, MineFragmentLogOutError.INSTANCE);
    }

    /**
     * Besides the toast, error code 2000 also broadcasts LOGIN_OUT, so it ends the same way as a
     * successful logout.
     */
    static void onLogOutError(ErrorInfo e) {
        ToastUtil.showShort(e.getErrorMsg());
        int errorCode = e.getErrorCode();
        if (errorCode == 2000) {
            EventBusUtils.sendMsg(MsgConst.LOGIN_OUT);
        }
    }

    /**
     * Waits for chmod to finish so the installer sees the new mode; a failure is only printed and
     * installation still goes ahead.
     */
    private void setPermission(String filePath) {
        String[] command = {"chmod", "644", filePath};
        Runtime runtime = Runtime.getRuntime();
        try {
            Process process = runtime.exec(command);
            process.waitFor();
            process.destroy();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks before the prefix test. The trailing separator
     * stops "/x/dl" from matching "/x/dlx/a.apk", and a file equal to the directory itself does
     * not pass. A null dir falls back to the current directory, and any IOException counts as
     * outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = (dir != null ? dir : new File("")).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 判断文件是否存在
     */
    public boolean fileIsExists(String path) {
        // Any exception while checking, for example a SecurityException, is reported as the file
        // not existing.
        try {
            File f = new File(path);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 生成五位随机验证码
     */
    public String makeCheckCode() {
        // Builds five independent digits from 0 to 9, so a leading zero is possible, e.g. "04719".
        StringBuilder stringBuffer = new StringBuilder();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 5; i++) {
            stringBuffer.append(random.nextInt(10));
        }
        return stringBuffer.toString();
    }

    /**
     * 注销EventBus
     */
    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView, so onEvent stays live until the fragment
        // itself is destroyed.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 判断要安装的APP，是否已经下载至本地
     *
     * @param context 上下文
     * @param path    apk文件路径
     * @return 是否下载
     */
    public boolean getUninatllApkInfo(Context context, String path) {
        // getPackageArchiveInfo returns null for an incomplete or unparsable APK, and that case,
        // like any exception, gives false.
        boolean result = false;
        try {
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                result = true;
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }
}
