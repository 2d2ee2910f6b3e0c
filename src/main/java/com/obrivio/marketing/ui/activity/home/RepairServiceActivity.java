/*
 * Collects a water-meter fault report and posts it as a multipart form: a reported content type,
 * an area, a street, an address, a meter code, a mobile number, a description, an optional
 * recorded video and grid pictures. initView looks up the views and then fetches a signed
 * dictionary. The content and area names in that dictionary fill two option pickers, which exist
 * only after the response arrives. Pictures and video go through a permission request and then
 * PictureSelector, whose results come back through weakly held callbacks that fill the picture
 * grid or videoPath. saveRepair checks the fields in a fixed order, gathers the files, disables
 * the submit button and, on success, closes the page after a delay through MyHandler.
 */
package com.obrivio.marketing.ui.activity.home;

import android.Manifest;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.flyco.dialog.widget.NormalDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureParameterStyle;
import com.luck.picture.lib.tools.SdkVersionUtils;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;
import com.rxjava.rxlife.RxLife;
import com.obrivio.marketing.R;
import com.obrivio.marketing.appconfig.FlagConst;
import com.obrivio.marketing.appconfig.UrlConst;
import com.obrivio.marketing.base.BaseActivity;
import com.obrivio.marketing.domain.RepairArea;
import com.obrivio.marketing.domain.RepairContent;
import com.obrivio.marketing.domain.RepairDict;
import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.ui.activity.mine.VerifiedActivity;
import com.obrivio.marketing.ui.adapter.PictureGridAdapter;
import com.obrivio.marketing.util.DisplayUtils;
import com.obrivio.marketing.util.EncryptUtils;
import com.obrivio.marketing.util.NewUserUtil;
import com.obrivio.marketing.util.ProgressUtil;
import com.obrivio.marketing.util.ResultParse;
import com.obrivio.marketing.util.RoundTransform;
import com.obrivio.marketing.util.ToastUtil;
import com.obrivio.marketing.view.GlideEngine;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rxhttp.RxHttp;
import rxhttp.wrapper.utils.GsonUtil;

/**
 * 水表故障上报
 */
public class RepairServiceActivity extends BaseActivity implements View.OnClickListener {
    private EditText etMeterCode;
    private EditText etMobile;
    private EditText etDesc;
    private TextView tvDescSize;
    private TextView tvFileCount;
    private TextView tvImgCount;
    private TextView tvRepair;
    private TextView tvContent;
    private TextView tvArea;
    private EditText etStreet;
    private EditText etAddress;
    private RecyclerView recyclerView;
    private ImageView ivVideo;
    private ImageView ivDel;
    /**
     * Path of the recorded video to upload. Null or empty means there is no video, and onClick
     * uses that to choose between recording and previewing. MyResultCallback sets it, and the
     * delete icon clears it to "".
     */
    private String videoPath;
    /**
     * Grid adapter that holds the chosen pictures; saveRepair reads its data to build the upload
     * file list.
     */
    private PictureGridAdapter adapter;
    private OptionsPickerView<RepairContent> pvOptionsContent;
    /**
     * Names from the dictionary response. It stays null when the response has no contents, and
     * onClick checks it before showing pvOptionsContent, which only filterData builds.
     */
    private List<RepairContent> repairContentList;
    private OptionsPickerView<RepairArea> pvOptionsArea;
    /**
     * Area names from the dictionary. It follows the same null rule as repairContentList and is
     * checked in onClick before pvOptionsArea is shown.
     */
    private List<RepairArea> repairAreaList;
    private boolean isFaceSdkInit;

    @Override
    public int getLayoutId() {
        return R.layout.activity_repair_service;
    }

    @Override
    public void initView() {
        // Views are looked up before the request starts, so the pickers built later from the
        // response can write into tvContent and tvArea.
        initId();
        initData();
    }

    private void initId() {
        ImageView ivBack = this.findViewById(R.id.iv_left_back);
        TextView tvTitleName = this.findViewById(R.id.tv_title_name);
        tvRepair = this.findViewById(R.id.tv_repair);

        RelativeLayout rlContent = this.findViewById(R.id.rl_content);
        RelativeLayout rlArea = this.findViewById(R.id.rl_area);
        tvContent = this.findViewById(R.id.tv_content);
        tvArea = this.findViewById(R.id.tv_area);
        etStreet = this.findViewById(R.id.et_street);
        etAddress = this.findViewById(R.id.et_address);
        etMeterCode = this.findViewById(R.id.et_meter_code);
        etMobile = this.findViewById(R.id.et_mobile);
        etDesc = this.findViewById(R.id.et_desc);

        tvDescSize = this.findViewById(R.id.tv_desc_size);
        tvFileCount = this.findViewById(R.id.tv_file_count);
        // 上传视频
        ivVideo = this.findViewById(R.id.iv_video);
        ivDel = this.findViewById(R.id.iv_del);
        // 上传图片
        tvImgCount = this.findViewById(R.id.tv_img_count);
        recyclerView = this.findViewById(R.id.recycler_view);

        tvTitleName.setText("水表故障");

        ivBack.setOnClickListener(this);
        rlContent.setOnClickListener(this);
        rlArea.setOnClickListener(this);
        tvRepair.setOnClickListener(this);
        ivVideo.setOnClickListener(this);
        ivDel.setOnClickListener(this);

        // These three helpers use etDesc and recyclerView, so they run only after the lookups
        // above.
        initEtDesc();
        initEtScroll();
        initAdapter();
    }

    private void initData() {
        //用于签名的参数map
        Map<String, String> paramMap = new HashMap<>();
        Set<String> filter = new HashSet<>();
        //添加签名
        paramMap = EncryptUtils.paramsSign(this, paramMap, filter);

        // GET request with the signed parameters. doFinally calls ProgressUtil.close whether the
        // call succeeds or fails, and RxLife.toMain delivers the result on the main thread, bound
        // to this activity's lifecycle.
        RxHttp.get(UrlConst.FIND_DIC_ITEM).addAll(paramMap)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this)).subscribe(response -> {
            // The data part is parsed into RepairDict, and its contents and areas lists are handed
            // to filterData.
            String data = ResultParse.parseData(response);
            RepairDict repairDict = GsonUtil.fromJson(data, RepairDict.class);
            List<RepairDict.ContentsBean> contents = repairDict.getContents();
            List<RepairDict.AreasBean> areas = repairDict.getAreas();
            this.filterData(contents, areas);
        }, RepairServiceInitErrorHandler.INSTANCE);
    }

    /**
     * Error path for the dictionary request: shows one fixed network toast and ignores the details
     * in error.
     */
    static void onInitDataError(ErrorInfo error) {
        ToastUtil.showShort("网络开小差了");
    }

    /**
     * Copies only the name of each dictionary entry into RepairContent and RepairArea items. A
     * null or empty list leaves its field unchanged, which is null on the first load. Both pickers
     * are still built, and onClick's empty check keeps such a picker from opening.
     */
    private void filterData(List<RepairDict.ContentsBean> contents, List<RepairDict.AreasBean> areas) {
        if (contents != null && !contents.isEmpty()) {
            repairContentList = new ArrayList<>();
            for (RepairDict.ContentsBean bean : contents) {
                String name = bean.getName();
                RepairContent content = new RepairContent();
                content.setName(name);
                repairContentList.add(content);
            }
        }
        if (areas != null && !areas.isEmpty()) {
            repairAreaList = new ArrayList<>();
            for (RepairDict.AreasBean bean : areas) {
                String name = bean.getName();
                RepairArea area = new RepairArea();
                area.setName(name);
                repairAreaList.add(area);
            }
        }
        initContentPicker();
        initAreaPicker();
    }

    private void initEtDesc() {
        etDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter reads the whole text, so typing 35 characters shows "35/200". The
                // 200 is only displayed here; this listener does not enforce it.
                String str = etDesc.getText().toString();
                tvDescSize.setText(str.length() + "/200");
            }
        });
    }

    private void initEtScroll() {
        // Returning false leaves the event to the EditText itself, so cursor moves, selection and
        // its own scrolling still work.
        etDesc.setOnTouchListener((v, event) -> {
            switch (v.getId()) {
                case R.id.et_desc:
                    // 输入框内容可滚动时，禁止父布局拦截滑动事件
                    if (canVerticalScroll(etDesc)) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    // On finger lift the parent may intercept again, so a later drag outside the
                    // text box scrolls the page.
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;
            }
            return false;
        });
    }

    private void initAdapter() {
        // Four pictures per grid row.
        int spanCount = 4;
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PictureGridAdapter(this);
        recyclerView.setAdapter(adapter);
        // Tapping the add tile goes through the permission request before the camera/album choice
        // appears.
        adapter.setOnPictureClickListener(this::initPermission);
        // The adapter reports its picture count, so 3 pictures shows "3/5".
        adapter.setOnFileCount(count -> tvImgCount.setText(count + "/5"));
    }

    /**
     * Requests storage and camera permissions together, and the explain and settings dialogs list
     * the denied permissions. showDialog opens only when all three are granted; any denial ends in
     * a toast naming the denied permissions.
     */
    private void initPermission() {
        //申请读写存储和相机权限
        PermissionX.init(RepairServiceActivity.this)
                .permissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , Manifest.permission.CAMERA)
                .onExplainRequestReason((ExplainScope scope, List<String> deniedList, boolean beforeRequest) ->
                        scope.showRequestReasonDialog(deniedList, "为了保证程序正常工作，请您同意以下权限申请" + deniedList, "我已明白"))
                .onForwardToSettings((ForwardScope scope, List<String> deniedList) ->
                        scope.showForwardToSettingsDialog(deniedList, "您需要去应用程序设置当中手动开启权限" + deniedList, "我已明白"))
                .request((allGranted, grantedList, deniedList) -> {
                    if (allGranted) {
                        this.showDialog();
                    } else {
                        Toast.makeText(RepairServiceActivity.this, "您拒绝了如下权限：" + deniedList + "，将无法使用拍照功能", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void showDialog() {
        // Item order matters: position 0 is the camera and position 1 is the album in the listener
        // below.
        String[] stringItems = {"拍照", "相册"};

        ActionSheetDialog dialog = new ActionSheetDialog(this, stringItems, null);
        dialog.isTitleShow(false).show();

        dialog.setOnOperItemClickL((parent, view, position, id) -> {
            if (position == 0) {
                this.cameraImage();
            } else if (position == 1) {
                this.selectPicture();
            }
            dialog.dismiss();
        });
        // Window attributes are changed after show(). The width is 95% of the screen, so 1080 px
        // gives 1026, and the sheet is anchored at the bottom.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (DisplayUtils.getScreenWidth(this) * 0.95);
        params.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(params);
    }

    // 调起相机拍摄
    private void cameraImage() {
        // Captures a single image with the camera, compressed, and sends the result to
        // MyImgResultCallback, which appends it to the grid.
        PictureSelector.create(this).openCamera(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine()) // 外部传入图片加载引擎
                .isCompress(true)
                .forResult(new MyImgResultCallback(this));
    }

    /**
     * Holds the activity weakly so an open picker does not keep a finished activity alive; both
     * the camera path and the album path use it.
     */
    private static class MyImgResultCallback implements OnResultCallbackListener<LocalMedia> {
        private WeakReference<RepairServiceActivity> weakReference;

        public MyImgResultCallback(RepairServiceActivity activity) {
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        public void onResult(List<LocalMedia> result) {
            RepairServiceActivity activity = this.weakReference.get();
            // The activity is gone (collected while the picker was open): the result has no grid
            // to go to.
            if (activity == null) {
                return;
            }

            // An empty list shows a retry toast. Otherwise every returned item is appended to the
            // adapter, which then reports the new count.
            if (result.isEmpty()) {
                ToastUtil.showShort("为获取到图片，请重试！");
            } else {
                activity.adapter.addDatas(result);
            }
        }

        @Override
        public void onCancel() {

        }
    }

    private void selectPicture() {
        // Album choice of at most one picture, with the camera tile hidden. The picture is
        // compressed, so saveRepair takes its getCompressPath file.
        PictureSelector.create(this).themeStyle(R.style.picture_default_style)
                .isCamera(false)
                .maxSelectNum(1)
                .isCompress(true)
                .imageEngine(GlideEngine.createGlideEngine()) // 外部传入图片加载引擎
                .forResult(new MyImgResultCallback(this));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
            case R.id.rl_content:
                // The picker field is null until the dictionary has loaded, so checking the list
                // first keeps show() from running on a picker that was never built.
                if (repairContentList == null || repairContentList.isEmpty()) {
                    ToastUtil.showShort("未查询到反映内容");
                } else {
                    this.pvOptionsContent.show();
                }
                break;
            case R.id.rl_area:
                if (repairAreaList == null || repairAreaList.isEmpty()) {
                    ToastUtil.showShort("未查询到所在地区");
                } else {
                    this.pvOptionsArea.show();
                }
                break;
            case R.id.iv_video:
                // An empty videoPath means there is no video yet, so the tap records one after the
                // permission request; otherwise the tap plays the stored video.
                if (TextUtils.isEmpty(videoPath)) {
                    getVideoPermission();
                } else {
                    previewVideo();
                }
                break;
            case R.id.tv_repair:
                saveRepair();
                break;
            case R.id.iv_del:
                // Resets the tile to its placeholder and the count to 0/1. Clearing videoPath
                // makes the next tap record again and makes saveRepair skip the video.
                ivVideo.setImageResource(R.mipmap.icon_picture);
                ivDel.setVisibility(View.GONE);
                tvFileCount.setText("0/1");
                videoPath = "";
                break;
            default:
                break;
        }
    }

    /**
     * Receives the recorded video. Like MyImgResultCallback, it holds the activity weakly and
     * returns quietly if the activity is gone.
     */
    private static class MyResultCallback implements OnResultCallbackListener<LocalMedia> {
        private WeakReference<RepairServiceActivity> weakReference;

        public MyResultCallback(RepairServiceActivity activity) {
            this.weakReference = new WeakReference<>(activity);

        }

        @Override
        public void onResult(List<LocalMedia> result) {
            RepairServiceActivity activity = this.weakReference.get();
            if (activity == null) {
                return;
            }

            if (result.isEmpty()) {
                ToastUtil.showShort("为获取到视频，请重试！");
            } else {
                // Only the first item is used. On Android Q and above the upload path is
                // getAndroidQToPath; below Q it is getPath. The thumbnail always loads from
                // getPath, parsed as a Uri.
                LocalMedia localMedia = result.get(0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    activity.videoPath = localMedia.getAndroidQToPath();
                } else {
                    activity.videoPath = localMedia.getPath();
                }
                String path = localMedia.getPath();
                // If the chosen upload path is empty, the thumbnail, the delete icon and the 1/1
                // count are not shown, and a later tap records again.
                if (!TextUtils.isEmpty(activity.videoPath)) {
                    // The thumbnail is center-cropped and rounded with RoundTransform(5), and
                    // DiskCacheStrategy.ALL caches both the source and the transformed image on
                    // disk.
                    RequestOptions options = new RequestOptions()
                            .transform(new CenterCrop(), new RoundTransform(5))
                            .diskCacheStrategy(DiskCacheStrategy.ALL);
                    Uri videoUri = Uri.parse(path);
                    Glide.with(activity).load(videoUri)
                            .apply(options)
                            .into(activity.ivVideo);
                    activity.ivDel.setVisibility(View.VISIBLE);
                    // 更新视频
                    activity.tvFileCount.setText("1/1");
                }
            }
        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Builds the content picker from repairContentList, and the submit callback's options1 is an
     * index into that list. A pick switches tvContent from its placeholder look to the normal text
     * colour and writes the name, which saveRepair later compares with "=请选择=".
     */
    private void initContentPicker() {
        //条件选择器初始化
        pvOptionsContent = new OptionsPickerBuilder(RepairServiceActivity.this, (options1, option2, options3, v) -> {
            //返回的分别是三个级别的选中位置
            String name = repairContentList.get(options1).getName();
            tvContent.setTextColor(getResources().getColor(R.color.text_color_111111));
            tvContent.setText(name);
        }).setCancelColor(getResources().getColor(R.color.text_color_111111))
                .setSubmitColor(getResources().getColor(R.color.text_color_111111))
                .build();
        pvOptionsContent.setPicker(repairContentList);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pvOptionsContent.getDialogContainerLayout().getLayoutParams();
        // The bottom margin equals the navigation bar height, so the picker's buttons sit above
        // that bar.
        layoutParams.bottomMargin = DisplayUtils.getNavigationBarHeight(this);
        pvOptionsContent.getDialogContainerLayout().setLayoutParams(layoutParams);
    }

    /**
     * Same build as initContentPicker, but for repairAreaList and tvArea.
     */
    private void initAreaPicker() {
        //条件选择器初始化
        pvOptionsArea = new OptionsPickerBuilder(RepairServiceActivity.this, (options1, option2, options3, v) -> {
            //返回的分别是三个级别的选中位置
            String name = repairAreaList.get(options1).getName();
            tvArea.setTextColor(getResources().getColor(R.color.text_color_111111));
            tvArea.setText(name);
        }).setCancelColor(getResources().getColor(R.color.text_color_111111))
                .setSubmitColor(getResources().getColor(R.color.text_color_111111))
                .build();
        pvOptionsArea.setPicker(repairAreaList);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pvOptionsArea.getDialogContainerLayout().getLayoutParams();
        layoutParams.bottomMargin = DisplayUtils.getNavigationBarHeight(this);
        pvOptionsArea.getDialogContainerLayout().setLayoutParams(layoutParams);
    }

    /**
     * Same permission set and dialogs as initPermission, but success goes to shootVideo and the
     * denial toast mentions recording.
     */
    private void getVideoPermission() {
        //申请读写存储和相机权限
        PermissionX.init(RepairServiceActivity.this)
                .permissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , Manifest.permission.CAMERA)
                .onExplainRequestReason((ExplainScope scope, List<String> deniedList, boolean beforeRequest) ->
                        scope.showRequestReasonDialog(deniedList, "为了保证程序正常工作，请您同意以下权限申请" + deniedList, "我已明白"))
                .onForwardToSettings((ForwardScope scope, List<String> deniedList) ->
                        scope.showForwardToSettingsDialog(deniedList, "您需要去应用程序设置当中手动开启权限" + deniedList, "我已明白"))
                .request((allGranted, grantedList, deniedList) -> {
                    if (allGranted) {
                        this.shootVideo();
                    } else {
                        Toast.makeText(RepairServiceActivity.this, "您拒绝了如下权限：" + deniedList + "，将无法使用拍摄功能", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    // 跳转PictureSelector控件录制视频
    private void shootVideo() {
        // Opens the camera in video mode with single selection and a 15-second recording length.
        // closeAndroidQChangeVideoWH is passed true only below Android Q. The result goes to
        // MyResultCallback.
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofVideo())
                .imageEngine(GlideEngine.createGlideEngine())
                .minSelectNum(1)// 最小选择数量
                .closeAndroidQChangeWH(true)//如果视频有旋转角度，是否需要旋转宽高比
                .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())// 如果视频有旋转角度，是否需要改变宽高
                .selectionMode(PictureConfig.SINGLE)// 单选
                .isPreviewVideo(true)// 可预览视频
                .recordVideoSecond(15)//录制视频秒数
                .forResult(new MyResultCallback(this));
    }

    // 预览视频
    private void previewVideo() {
        // Plays videoPath in PictureSelector's external player, using a default style object.
        PictureParameterStyle pictureParameterStyle = new PictureParameterStyle();
        PictureSelector.create(RepairServiceActivity.this)
                .themeStyle(R.style.picture_default_style) // xml设置主题
                .setPictureStyle(pictureParameterStyle) // 设置样式
                .externalPictureVideo(videoPath);
    }

    /**
     * Reads every field trimmed, stops at the first failed check with a toast, then uploads. The
     * checks run in this order: content, area, street, address, mobile present, mobile pattern,
     * description. meterCode and the files are not checked, so an empty meter code is sent as "".
     */
    private void saveRepair() {
        String content = tvContent.getText().toString().trim();
        String area = tvArea.getText().toString().trim();
        String street = etStreet.getText().toString().trim();
        String address = etAddress.getText().toString().trim();
        String meterCode = etMeterCode.getText().toString().trim();
        String mobile = etMobile.getText().toString().trim();
        String desc = etDesc.getText().toString().trim();

        // "=请选择=" is compared literally, and the pickers overwrite the text with a name, so any
        // picked entry passes.
        if ("=请选择=".equals(content)) {
            ToastUtil.showShort("请选择反映内容");
            return;
        }
        if ("=请选择=".equals(area)) {
            ToastUtil.showShort("请选择所在地区");
            return;
        }
        if (TextUtils.isEmpty(street)) {
            ToastUtil.showShort("请输入街道名称");
            return;
        }
        if (TextUtils.isEmpty(address)) {
            ToastUtil.showShort("请输入详细地址");
            return;
        }
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showShort("请输入联系电话");
            return;
        }
        // isNotMobile returns true for a non-matching number, so this branch rejects numbers that
        // fail the pattern.
        if (this.isNotMobile(mobile)) {
            ToastUtil.showShort("请输入正确的手机号码");
            return;
        }
        if (TextUtils.isEmpty(desc)) {
            ToastUtil.showShort("请输入情况说明");
            return;
        }

        // The video goes first in the list, followed by the grid pictures in adapter order. All
        // files are sent under the single form field "file".
        List<File> fileList = new ArrayList<>();
        if (!TextUtils.isEmpty(videoPath)) {
            File videoFile = new File(videoPath);
            fileList.add(videoFile);
        }
        List<LocalMedia> data = adapter.getData();
        if (data != null && !data.isEmpty()) {
            for (LocalMedia media : data) {
                String path;
                // For each picture: the compressed file if compression ran, otherwise the Android
                // Q copy path on Q and above, otherwise the original path. For example, a
                // compressed album picture uploads its getCompressPath file.
                if (media.isCompressed()) {
                    path = media.getCompressPath();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    path = media.getAndroidQToPath();
                } else {
                    path = media.getPath();
                }
                File photoFile = new File(path);
                fileList.add(photoFile);
            }
        }


        ProgressUtil.show(this, "上报中");
        // The button is disabled before the request so repeated taps cannot submit twice.
        // onSaveRepairError turns it back on; after a success it stays off until the page closes.
        tvRepair.setEnabled(false);

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("content", content);
        paramMap.put("area", area);
        paramMap.put("street", street);
        paramMap.put("address", address);
        paramMap.put("meterCode", meterCode);
        paramMap.put("mobile", mobile);
        paramMap.put("desc", desc);

        // Multipart POST of the seven text fields plus the files. doFinally closes the progress
        // shown above whether the call succeeds or fails.
        RxHttp.postForm(UrlConst.REPAIR_SAVE)
                .setMultiForm()
                .addAll(paramMap)
                .addFile("file", fileList)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this)).subscribe(response -> {
            ToastUtil.show("上报成功", 1000);

            // A new MyHandler is created for each success. The FINISH_DELAY message arrives after
            // 2500 ms, while the success toast lasts 1000 ms.
            handler = new MyHandler(this);
            // 延时关闭页面
            handler.sendEmptyMessageDelayed(FlagConst.FINISH_DELAY, 2500);
        }, new RepairServiceSaveErrorHandler(this));
    }

    /**
     * Shows the message from ErrorInfo and re-enables submit so the user can retry.
     */
    void onSaveRepairError(ErrorInfo error) {
        ToastUtil.showShort(error.getErrorMsg());
        tvRepair.setEnabled(true);
    }

    /**
     * Holds the activity weakly. finish() is called only if the activity still exists when message
     * FINISH_DELAY arrives.
     */
    private static class MyHandler extends Handler {
        private WeakReference<RepairServiceActivity> weakReference;

        MyHandler(RepairServiceActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == FlagConst.FINISH_DELAY) {
                RepairServiceActivity activity = weakReference.get();
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Created only on a successful save and null until then.
     */
    private MyHandler handler;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so a tap outside the focused text box hides the keyboard
        // once per gesture. The event still goes to super, so the tapped view receives it too.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            // With no focused view, getCurrentFocus returns null and isShouldHideInput returns
            // false, so hideSoftInput is not reached.
            if (isShouldHideInput(view, ev)) {
                hideSoftInput(view.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // 判断触点是否落在当前输入框之外
    private boolean isShouldHideInput(View v, MotionEvent ev) {
        // A focused view that is not an EditText never hides the keyboard. The bounds come from
        // getLocationInWindow plus the view size, and the comparisons are strict, so a touch
        // exactly on an edge counts as outside. For example, a 600×100 box at (40,300) keeps the
        // keyboard for a touch at (200,350) and hides it for a touch at (200,420).
        if (v instanceof EditText) {
            int[] located = {0, 0};
            v.getLocationInWindow(located);
            int left = located[0];
            int top = located[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom);
        }
        return false;
    }

    private void hideSoftInput(IBinder token) {
        // A null token skips the call.
        if (token != null) {
            InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            in.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Compares the text layout height with the visible text area, which is the view height minus
     * the top and bottom compound padding. For example, a layout of 600 in a 300 view with
     * paddings of 20 and 20 leaves 260 visible and a range of 340, so at scrollY 0 the check 0 <
     * 339 returns true. Text shorter than the box gives a zero or negative range, and the result
     * is false.
     */
    public boolean canVerticalScroll(EditText editText) {
        int scrollY = editText.getScrollY();
        int scrollRange = editText.getLayout().getHeight() - (editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom());
        if (scrollRange == 0) {
            return false;
        }
        return scrollY > 0 || scrollY < scrollRange - 1;
    }

    /**
     * Shows a prompt that cannot be cancelled; type 2 selects the first message and any other type
     * the second. The first button listener dismisses the dialog and finishes the page. The second
     * dismisses it and opens VerifiedActivity only for type 1. The window is as wide as the screen
     * and centered.
     */
    private void showTipDialog(int type) {
        //初始化dialog
        NormalDialog dialog = new NormalDialog(this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        String content = (2 == type) ? "办理业务之前请您先活体认证" : "办理业务之前请您先实名认证";
        dialog.content(content)
                .title("温馨提示").show();
        dialog.setOnBtnClickL(
                () -> {
                    dialog.dismiss();
                    finish();
                },
                () -> {
                    dialog.dismiss();
                    if (1 == type) {
                        startActivity(VerifiedActivity.class);
                    }
                });
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DisplayUtils.getScreenWidth(this);
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the prompt appears again each time the page resumes while
        // NewUserUtil.isRealnameAuthc() returns true.
        if (NewUserUtil.isRealnameAuthc()) {
            this.showTipDialog(1);
        }
    }

    /**
     * Returns true when the string does NOT match. The pattern is "1"
     * followed by exactly ten digits, so an 11-digit "12345678901" returns false and anything else
     * returns true.
     */
    public boolean isNotMobile(String str) {
        // matches() needs the whole string to fit the pattern. saveRepair passes trimmed input, so
        // surrounding spaces do not cause a mismatch.
        Pattern pattern = Pattern.compile("^[1][0-9]{10}$"); // 验证手机号
        Matcher matcher = pattern.matcher(str);
        return !matcher.matches();
    }
}
