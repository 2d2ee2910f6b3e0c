/*
 * Runs a camera preview on the SurfaceView once camera and storage permissions are both granted,
 * and on the take button captures a JPEG, cuts a square from the photo's corner, masks it to a
 * circle and saves it under the app's external pictures directory. The saved file is watermarked,
 * added to MediaStore, announced to the media scanner and then uploaded, and a parsed TableNum
 * reply is forwarded to IdentifyTableActivity. The camera field and the isPreview flag are shared
 * by startPreview, stopPreview, resetCamera and the picture callback, and the flag decides whether
 * a camera is opened or a stopped preview is only restarted. The take button stays disabled from
 * capture until saving fails or the upload answers.
 */
package com.obrivio.marketing.ui.activity.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.dialog.widget.NormalDialog;
import com.google.gson.reflect.TypeToken;
import com.permissionx.guolindev.PermissionX;
import com.rxjava.rxlife.RxLife;
import com.obrivio.marketing.R;
import com.obrivio.marketing.appconfig.UrlConst;
import com.obrivio.marketing.base.BaseActivity;
import com.obrivio.marketing.domain.MeterBean;
import com.obrivio.marketing.domain.TableNum;
import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.util.CameraUtils;
import com.obrivio.marketing.util.DisplayUtils;
import com.obrivio.marketing.util.ProgressUtil;
import com.obrivio.marketing.util.WatermarkUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

import rxhttp.RxHttp;
import rxhttp.wrapper.utils.GsonUtil;

/**
 * Camera screen that photographs a meter dial, crops it to a circle, saves it with a watermark, uploads it and then
 * opens IdentifyTableActivity. It expects the extras "source", "userCode" and "meterData".
 */
public class ScanDialActivity extends BaseActivity implements View.OnClickListener {

    private SurfaceView surfaceView;
    private TextView tvTakeCamera;
    /**
     * The value 1 or 2 picks the first or second MeterBean for the tip text, and it is passed on
     * unchanged to IdentifyTableActivity.
     */
    private int source;
    private String userCode;
    /**
     * The raw JSON of the MeterBean list is kept as a string so it can be forwarded exactly as
     * received.
     */
    private String meterData;

    /**
     * Assigned only in startPreview and null until the first preview, which cameraPicture checks
     * before taking a picture.
     */
    private Camera camera;  //实例化一个相机
    private boolean isPreview; //是否预览

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan_dial;
    }

    @Override
    public void initView() {
        initId();
        initPermission();
    }

    @SuppressLint("SetTextI18n")
    private void initId() {
        ImageView ivLeftBack = findViewById(R.id.iv_left_back);
        TextView tvTitleName = findViewById(R.id.tv_title_name);
        ImageView ivCircle = findViewById(R.id.iv_circle);
        surfaceView = findViewById(R.id.surface_view);
        tvTakeCamera = findViewById(R.id.tv_take_camera);
        TextView tvTip = findViewById(R.id.tv_tip);

        tvTitleName.setText("扫描表盘");

        ivLeftBack.setOnClickListener(this);
        tvTakeCamera.setOnClickListener(this);

        // The circle view is made as tall as the screen is wide, e.g. 1080 px on a 1080-px-wide
        // screen, to frame the square region that onPictureTaken cuts out.
        int widthPixel = DisplayUtils.getScreenWidth(this);
        ViewGroup.LayoutParams layoutParams = ivCircle.getLayoutParams();
        layoutParams.height = widthPixel;
        ivCircle.setLayoutParams(layoutParams);

        // requireNonNull throws if the activity was started without extras, while a missing key
        // gives 0 for source and null for the strings.
        source = Objects.requireNonNull(getIntent().getExtras()).getInt("source");
        userCode = Objects.requireNonNull(getIntent().getExtras()).getString("userCode");
        meterData = Objects.requireNonNull(getIntent().getExtras()).getString("meterData");

        // A null or empty list, or a source other than 1 or 2, leaves the tip as the layout sets
        // it; source 2 reads index 1, so that case needs at least two meters.
        List<MeterBean> meterBeanList = GsonUtil.fromJson(meterData, new TypeToken<List<MeterBean>>() {
        }.getType());
        if (meterBeanList != null && !meterBeanList.isEmpty()) {
            if (1 == source) {
                MeterBean itemData = meterBeanList.get(0);
                tvTip.setText("将水表【" + itemData.getMeterCode() + "（" + itemData.getMeterName() + "）】放到此区域进行扫描");
            } else if (2 == source) {
                MeterBean itemData = meterBeanList.get(1);
                tvTip.setText("将水表【" + itemData.getMeterCode() + "（" + itemData.getMeterName() + "）】放到此区域进行扫描");
            }
        }
    }

    private void initPermission() {
        PermissionX.init(this)
                .permissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onExplainRequestReason((scope, deniedList, beforeRequest) -> scope.showRequestReasonDialog(deniedList, "为了保证程序正常工作，请您同意以下权限申请" + deniedList, "我已明白"))
                .onForwardToSettings((scope, deniedList) -> scope.showForwardToSettingsDialog(deniedList, "您需要去应用程序设置当中手动开启权限" + deniedList, "我已明白"))
                .request((allGranted, grantedList, deniedList) -> {
                    // If either permission is refused, no surface callback is registered and the
                    // preview never starts, so the take button does nothing.
                    if (allGranted) {
                        SurfaceHolder holder = surfaceView.getHolder();
                        // From here on, surface creation and destruction start and stop the
                        // camera.
                        holder.addCallback(holderCallback);
                        // Granted in the dialog after the surface was created: surfaceCreated has
                        // passed already, so the preview starts here.
                        if (holder.getSurface() != null && holder.getSurface().isValid()) {
                            startPreview(holder);
                        }
                    } else {
                        Toast.makeText(this, "您拒绝了如下权限：" + deniedList + "，将无法使用拍照功能", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Opens the camera only when no preview is running, so a camera kept open after a capture is
     * reused. It then fixes portrait orientation, lets CameraUtils choose preview and picture
     * sizes for the screen size, and requests JPEG at quality 100 with continuous-picture focus
     * where the device lists it.
     */
    private void startPreview(SurfaceHolder holder) {
        if (!isPreview) {
            camera = Camera.open(); //开启相机
            isPreview = true;
        }
        camera.setDisplayOrientation(90); //设置预览角度为90°
        try {
            Camera.Parameters params = camera.getParameters();
            //获取屏幕大小的分辨率
            Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            //创建相机分辨率
            Point cameraResolution = CameraUtils.findBestPreviewSizeValue(params, point);

            //设置屏幕预览界面分辨率（最优）
            params.setPreviewSize(cameraResolution.x, cameraResolution.y);

            //设置照片界面分辨率（最优）
            Point bestPictureSize = CameraUtils.findBestPictureSizeValue(params, point);
            params.setPictureSize(bestPictureSize.x, bestPictureSize.y);

            //设置照片格式Jpg
            params.setPictureFormat(ImageFormat.JPEG);
            //设置照片质量
            params.set("jpeg-quality", 100);
            //设置聚焦模式（相机支持时，否则setParameters会抛出异常）
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setPreviewDisplay(holder); //通过SurfaceView显示取景画面
            camera.setParameters(params);     //设置参数
            camera.startPreview();            //开始预览
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the surface goes away. The camera is released, but the field still holds the
     * object, and clearing isPreview makes the next startPreview open a new camera.
     */
    private void stopPreview() {
        if (camera != null) {
            //停止预览
            camera.stopPreview();
            //释放相机资源
            camera.release();
            isPreview = false;
        }

    }

    /**
     * Only creation and destruction matter, because sizes are chosen from the screen and not from
     * the surface dimensions.
     */
    private SurfaceHolder.Callback holderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            startPreview(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            stopPreview();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
            case R.id.tv_take_camera:
                cameraPicture();
                break;
        }
    }

    /**
     * 拍摄实现
     */
    private void cameraPicture() {
        // Disabling the button blocks a second takePicture while one is in flight, and passing
        // only a JPEG callback skips the shutter and raw stages.
        if (camera != null) {
            tvTakeCamera.setEnabled(false);
            camera.takePicture(null, null, jpeg);
        }
    }

    Camera.PictureCallback jpeg = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            //停止预览
            camera.stopPreview();
            // The camera is stopped but stays open, and clearing the flag lets resetCamera restart
            // this same camera.
            isPreview = false;

            Bitmap loadedImage = BitmapFactory.decodeByteArray(data, 0, data.length);
            int width = loadedImage.getWidth();
            int height = loadedImage.getHeight();

            // The photo holds what the preview shows, so the square under the circle frame (at the
            // preview's top) starts at the photo's corner; the preview's offset in the screen is no
            // offset in the photo.
            int top = 0;
            int left = 0;

            // For a landscape photo, e.g. 4000×3000, the 3000×3000 square at the left edge is
            // rotated 90° to stand upright. A portrait photo, e.g. 3000×4000, gives its top
            // 3000×3000 square with no rotation.
            Bitmap bitmap;
            //竖屏拍照需要向右旋转90度，不然图片会倒置
            if (width > height) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                bitmap = Bitmap.createBitmap(loadedImage, left, top, height, height, matrix, false);
            } else {
                bitmap = Bitmap.createBitmap(loadedImage, left, top, width, width, null, false);
            }


            // This is the circle mask. A white rounded rect whose corner radius equals the side
            // length is drawn as a full circle on the transparent output, and SRC_IN then keeps
            // photo pixels only inside that circle.
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = 0xffffffff;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

            final RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(),
                    bitmap.getHeight()));
            final float roundPx = bitmap.getWidth();

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            // Trims 80 dp from each edge of the square and scales the rest up to full size, which
            // zooms in on the dial. For example, if 80 dp is 240 px on a 3000-px square, source
            // 240..2760 maps onto 0..3000.
            int dip80 = DisplayUtils.dip2px(80);
            final Rect src = new Rect(dip80, dip80, bitmap.getWidth() - dip80, bitmap.getHeight() - dip80);
            canvas.drawBitmap(bitmap, src, rect, paint);


            //将拍摄后的图片保存到sd内
            File file = getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // getExternalFilesDir returns null when external storage is unavailable, and the
            // capture then ends with an exception here.
            Objects.requireNonNull(file);
            String localPath = file.getPath();
            // A millisecond timestamp gives each capture its own name, as long as captures are at
            // least a millisecond apart.
            String filename = System.currentTimeMillis() + ".jpg";
            File imgFile = new File(localPath, filename);
            try (FileOutputStream fos = new FileOutputStream(imgFile)) {
                output.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
                // Without a saved photo there is nothing to add to the gallery or upload: the
                // preview restarts for another try.
                tvTakeCamera.setEnabled(true);
                resetCamera();
                return;
            }
            // The watermark step gets the file path after the stream is closed and before the file
            // is published or uploaded.
            WatermarkUtil.addTextImg(imgFile.getAbsolutePath());

            try {
                // If the file cannot be found, only the button is re-enabled, and the scan
                // broadcast, the preview restart and the upload still run.
                MediaStore.Images.Media.insertImage(getContentResolver(),
                        imgFile.getAbsolutePath(), filename, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                tvTakeCamera.setEnabled(true);
            }

            //拍摄后，通知系统多媒体更新照片数据库
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(imgFile));
            sendBroadcast(intent);
            // The preview restarts before the upload, so the camera view is live again behind the
            // progress dialog.
            resetCamera();
            //上传图片
            updateImg(imgFile);
        }
    };

    //上传图片
    private void updateImg(File imgFile) {
        // Posts the file as the multipart field "file". doFinally closes this progress dialog on
        // both success and error, and RxLife delivers the results on the main thread while the
        // activity is alive.
        ProgressUtil.show(this);
        RxHttp.postForm(UrlConst.DIAL_IMAGE_UPLOAD)
                .addFile("file", imgFile)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close)
                .to(RxLife.toMain(this))
                .subscribe(res -> {
                    tvTakeCamera.setEnabled(true);
                    // The whole reply string is parsed as TableNum, and its imgKey and meterCode
                    // become the imgKey and tableNum extras.
                    TableNum tableNum = GsonUtil.fromJson(res, TableNum.class);
                    intoIdentifyTable(imgFile, tableNum.getImgKey(), tableNum.getMeterCode());
                }, new ScanDialErrorHandler(this, imgFile));
    }

    /**
     * Package-private so code outside this class can reach it with the file that failed to upload;
     * the error argument is not read.
     */
    void onUpdateImgError(File imgFile, ErrorInfo error) {
        tvTakeCamera.setEnabled(true);
        showFailMsgTip(imgFile);
    }

    //识别表盘返回数据失败，提示是否手动输入
    private void showFailMsgTip(File imgFile) {
        // The dialog can only be closed with its buttons. The first listener leaves this screen,
        // and the second opens IdentifyTableActivity with an empty imgKey and "000000" as the
        // reading, for manual entry.
        NormalDialog dialog = new NormalDialog(this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.content("暂时无法识别表盘，是否手动输入？").title("温馨提示").show();
        dialog.setOnBtnClickL(() -> {
            dialog.dismiss();
            finish();
        }, () -> {
            dialog.dismiss();
            intoIdentifyTable(imgFile, "", "000000");
        });
        // The window attributes are changed after show(), widening the dialog to the screen width
        // and centring it.
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = DisplayUtils.getScreenWidth(this);
        attributes.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(attributes);
    }

    private void intoIdentifyTable(File imgFile, String tableImgKey, String meterCode) {
        // The three incoming extras go on unchanged, alongside the upload key, the meter reading
        // and the local image path. This activity is not finished, so going back returns to the
        // camera.
        Intent intent = new Intent(mContext, IdentifyTableActivity.class);
        intent.putExtra("source", source);
        intent.putExtra("userCode", userCode);
        intent.putExtra("meterData", meterData);
        intent.putExtra("imgKey", tableImgKey);
        intent.putExtra("tableNum", meterCode);
        intent.putExtra("imgPath", imgFile.getAbsolutePath());//传递图片的路径
        startActivity(intent);
    }

    /**
     * 拍照后重新开始预览
     */
    private void resetCamera() {
        // Restarts only a preview that onPictureTaken stopped and never opens a camera, so it
        // relies on camera already being set.
        if (!isPreview) {
            camera.startPreview();
            isPreview = true;
        }
    }


    /**
     * Picks the supported preview size whose height/width ratio is closest to the screen's
     * width/height, inverted because preview sizes are landscape while the screen is portrait. For
     * example, a 1080×2160 screen (0.5) prefers 2160×1080 (diff 0) over 1920×1080 (0.0625). On a
     * tie, the earlier size is kept.
     */
    private Point getBestCameraResolution(Camera.Parameters parameters, Point screenResolution) {
        float tmp = 0f;
        float mindiff = 100f;
        float x_d_y = (float) screenResolution.x / (float) screenResolution.y;
        Camera.Size best = null;
        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        for (Camera.Size s : supportedPreviewSizes) {
            tmp = Math.abs(((float) s.height / (float) s.width) - x_d_y);
            if (tmp < mindiff) {
                mindiff = tmp;
                best = s;
            }
        }
        return new Point(best.width, best.height);
    }

    /**
     * 根据context获取屏幕分辨率
     */
    public static Point getScreenMetrics(Context context) {
        // The pixel size comes from the context's display metrics, so width and height follow the
        // current orientation.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        int h_screen = dm.heightPixels;
        return new Point(w_screen, h_screen);
    }
}
