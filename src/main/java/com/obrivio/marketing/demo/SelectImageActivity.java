/*
 * Lets the user take a photo or pick one from the gallery, and shows the result in one ImageView.
 * onCreate wires two buttons and asks for storage and camera permissions through PermissionX. Each
 * button launches PictureSelector with its own request code. onActivityResult uses that code to
 * choose which path to read from the returned media list: a camera shot is shown from its plain
 * path and a gallery pick from its cropped path, each loaded by Glide.
 */
package com.obrivio.marketing.demo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.SdkVersionUtils;
import com.permissionx.guolindev.PermissionX;
import com.obrivio.marketing.R;
import com.obrivio.marketing.util.ToastUtil;
import com.obrivio.marketing.view.GlideEngine;

import java.util.List;

public class SelectImageActivity extends AppCompatActivity {

    /**
     * Request codes passed to forResult and matched again in onActivityResult; they must stay
     * distinct so each result reaches its own branch.
     */
    public static final int CAMERA_REQUEST = 1001;
    public static final int CHOOSE_IMAGE_REQUEST = 1002;


    /**
     * Target view for both camera and gallery results, assigned in onCreate before any click
     * listener can run.
     */
    private ImageView mView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);
        mView = findViewById(R.id.iv_photo);
        this.findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraImage();
            }
        });
        this.findViewById(R.id.btn_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPic();
            }
        });
        // Permissions are requested as soon as the screen is created, not when a button is
        // pressed, and neither click path checks the outcome.
        initPermission();
    }

    /**
     * Asks for read and write storage plus camera. A denied permission first gets a reason dialog,
     * and one that can no longer be requested leads to a dialog pointing to app settings. The
     * final callback only acts when something is still missing.
     */
    private void initPermission() {
        PermissionX.init(this)
                .permissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.CAMERA)
                .onExplainRequestReason((scope, deniedList, beforeRequest) ->
                        scope.showRequestReasonDialog(deniedList, "为了保证程序正常工作，请您同意以下权限申请" + deniedList, "我已明白"))
                .onForwardToSettings((scope, deniedList) ->
                        scope.showForwardToSettingsDialog(deniedList, "您需要去应用程序设置当中手动开启权限" + deniedList, "我已明白"))
                .request((allGranted, grantedList, deniedList) -> {
                    // deniedList is appended to the message as its list text, so the toast names
                    // every permission that is still denied.
                    if (!allGranted) {
                        Toast.makeText(this, "您拒绝了如下权限：" + deniedList + "，将无法使用拍照功能", Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Opens the camera for images only, with Glide as the image engine; the shot comes back
     * through onActivityResult under CAMERA_REQUEST. No crop option is set here.
     */
    private void cameraImage() {
        PictureSelector.create(SelectImageActivity.this)
                .openCamera(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(CAMERA_REQUEST);
    }


    /**
     * 调起相册选取照片
     */
    private void selectPic() {
        // The gallery allows 1 to 9 images, but onActivityResult reads only the first. Cropping is
        // on with a 1:1 circular mask, so the first item's cut path is the one displayed.
        PictureSelector.create(SelectImageActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .isWeChatStyle(true)
                .isPageStrategy(true)
                .maxSelectNum(9)
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)
                .isReturnEmpty(false)
                .closeAndroidQChangeWH(true)//如果图片有旋转角度则对其处理
                .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())// 非Android Q时处理视频宽高
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) //设置相册Activity方向
                .isPreviewImage(true)//是否预览
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .isEnableCrop(true)// 是否裁剪
                .withAspectRatio(1, 1)// 裁剪比例 1:1
                .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                .circleDimmedLayer(true)// 是否圆形裁剪
                .showCropFrame(false)// 是否显示裁剪矩形边框
                .showCropGrid(false)// 是否显示裁剪矩形网格
                .cutOutQuality(90)// 裁剪质量
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(CHOOSE_IMAGE_REQUEST);//结果回调onActivityResult code
    }

    /**
     * Results with any code other than RESULT_OK, such as a closed picker, fall through without
     * any feedback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA_REQUEST) {
                List<LocalMedia> selectListMedia = PictureSelector.obtainMultipleResult(data);
                // An empty list shows a retry toast and returns before get(0), which would
                // otherwise throw on an empty list.
                if (selectListMedia.isEmpty()) {
                    ToastUtil.showShort("为获取到图片，请重试！");
                    return;
                }
                // The camera mode sets no crop option, so the original path is loaded rather than
                // a cut path.
                String path = selectListMedia.get(0).getPath();
                Glide.with(this)
                        .load(path)
                        .into(mView);
            } else if (requestCode == CHOOSE_IMAGE_REQUEST) {
                List<LocalMedia> selectListMedia = PictureSelector.obtainMultipleResult(data);
                if (selectListMedia.isEmpty()) {
                    ToastUtil.showShort("为获取到图片，请重试！");
                    return;
                }
                // The gallery request enabled cropping, so the cut path points at the cropped
                // square image that is displayed.
                String cutPath = selectListMedia.get(0).getCutPath();
                Glide.with(this)
                        .load(cutPath)
                        .into(mView);
            }
        }
    }

}
