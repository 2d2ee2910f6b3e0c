/*
 * Collects a meter reading and a photo of the dial for one meter at a time and passes them on. The
 * intent supplies "source" (1 or 2, which meter in the list), user details and "meterData", a JSON
 * list of MeterBean that is parsed again wherever it is needed rather than kept as objects. The
 * typed reading is mirrored right-aligned into five digit boxes. A cropped camera photo is
 * uploaded to obtain an image key. On confirm, the reading and key are written into the chosen
 * meter, and the re-serialised list goes either to ReportTableActivity or, for the first of two
 * meters, to a new copy of this screen with source 2.
 */
package com.obrivio.marketing.ui.activity.home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.ExplainScope;
import com.rxjava.rxlife.RxLife;
import com.obrivio.marketing.R;
import com.obrivio.marketing.appconfig.UrlConst;
import com.obrivio.marketing.base.BaseActivity;
import com.obrivio.marketing.domain.MeterBean;
import com.obrivio.marketing.domain.TableNum;
import com.obrivio.marketing.http.ErrorInfo;
import com.obrivio.marketing.util.GlideUtils;
import com.obrivio.marketing.util.ProgressUtil;
import com.obrivio.marketing.util.ToastUtil;
import com.obrivio.marketing.view.GlideEngine;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;

import rxhttp.RxHttp;
import rxhttp.wrapper.utils.GsonUtil;

/**
 * 识别表数
 */
public class IdentifyTableActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTip;
    private ImageView ivPhoto;
    private RelativeLayout rlTableNum;
    private EditText etTableNumber;
    private TextView tvNum1;
    private TextView tvNum2;
    private TextView tvNum3;
    private TextView tvNum4;
    private TextView tvNum5;

    /**
     * 1 picks the first entry of meterData and 2 picks the second; getInt yields 0 when the extra
     * is absent, which matches neither.
     */
    private int source;
    private String userCode;
    private String mobile;
    private String meterData;
    /**
     * Server key of the uploaded photo, or the key passed in the intent; next refuses to continue
     * while it is empty.
     */
    private String imgKey;

    @Override
    public void initView() {
        initId();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_identify_table;
    }

    private void initId() {
        ImageView ivBack = findViewById(R.id.iv_left_back);
        TextView tvTitle = findViewById(R.id.tv_title_name);
        tvTip = findViewById(R.id.tv_tip);
        ivPhoto = findViewById(R.id.iv_photo);
        TextView tvConfirm = findViewById(R.id.tv_confirm);

        rlTableNum = findViewById(R.id.rl_table_num);
        etTableNumber = findViewById(R.id.et_table_number);
        tvNum1 = findViewById(R.id.tv_num_1);
        tvNum2 = findViewById(R.id.tv_num_2);
        tvNum3 = findViewById(R.id.tv_num_3);
        tvNum4 = findViewById(R.id.tv_num_4);
        tvNum5 = findViewById(R.id.tv_num_5);

        tvTitle.setText(R.string.text_title_identify_table);

        ivBack.setOnClickListener(this);
        ivPhoto.setOnClickListener(this);
        rlTableNum.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);

        // Called after tvTip is bound, because it writes the meter tip there.
        initTableNum();
        etTableNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Right-aligns the trimmed reading into the five boxes: "123" leaves boxes 1 and 2
            // empty and puts 1, 2 and 3 in boxes 3 to 5. A six-character reading shows only its
            // first five characters, and longer text leaves the boxes as they were. The cursor
            // goes to the trimmed length, which stays within the text because trimming only
            // shortens it.
            @Override
            public void afterTextChanged(Editable s) {
                String trim = etTableNumber.getText().toString().trim();
                etTableNumber.setSelection(trim.length());
                if (TextUtils.isEmpty(trim)) {
                    tvNum1.setText("");
                    tvNum2.setText("");
                    tvNum3.setText("");
                    tvNum4.setText("");
                    tvNum5.setText("");
                } else if (trim.length() == 1) {
                    tvNum1.setText("");
                    tvNum2.setText("");
                    tvNum3.setText("");
                    tvNum4.setText("");
                    tvNum5.setText(trim);
                } else if (trim.length() == 2) {
                    tvNum1.setText("");
                    tvNum2.setText("");
                    tvNum3.setText("");
                    tvNum4.setText(trim.substring(0, 1));
                    tvNum5.setText(trim.substring(1, 2));
                } else if (trim.length() == 3) {
                    tvNum1.setText("");
                    tvNum2.setText("");
                    tvNum3.setText(trim.substring(0, 1));
                    tvNum4.setText(trim.substring(1, 2));
                    tvNum5.setText(trim.substring(2, 3));
                } else if (trim.length() == 4) {
                    tvNum1.setText("");
                    tvNum2.setText(trim.substring(0, 1));
                    tvNum3.setText(trim.substring(1, 2));
                    tvNum4.setText(trim.substring(2, 3));
                    tvNum5.setText(trim.substring(3, 4));
                } else if (trim.length() == 5) {
                    tvNum1.setText(trim.substring(0, 1));
                    tvNum2.setText(trim.substring(1, 2));
                    tvNum3.setText(trim.substring(2, 3));
                    tvNum4.setText(trim.substring(3, 4));
                    tvNum5.setText(trim.substring(4, 5));
                } else if (trim.length() == 6) {
                    tvNum1.setText(trim.substring(0, 1));
                    tvNum2.setText(trim.substring(1, 2));
                    tvNum3.setText(trim.substring(2, 3));
                    tvNum4.setText(trim.substring(3, 4));
                    tvNum5.setText(trim.substring(4, 5));
                }
            }
        });
        // From ScanDialActivity: the uploaded photo's key, the recognised reading and the photo.
        imgKey = getIntent().getStringExtra("imgKey");
        if (!TextUtils.isEmpty(imgKey)) {
            GlideUtils.roundImg(this, getIntent().getStringExtra("imgPath"), 30, ivPhoto,
                    R.mipmap.icon_person_mine_top, R.mipmap.icon_person_mine_top);
        }
        // Set after the watcher is attached, so a prefilled reading also fills the digit boxes.
        if (null != getIntent().getStringExtra("tableNum")) {
            etTableNumber.setText(getIntent().getStringExtra("tableNum"));
        }
    }

    private void initTableNum() {
        // requireNonNull makes a missing extras bundle fail here with a NullPointerException
        // before meterData is read from the same bundle.
        source = Objects.requireNonNull(getIntent().getExtras()).getInt("source");
        userCode = Objects.requireNonNull(getIntent().getExtras()).getString("userCode");
        mobile = Objects.requireNonNull(getIntent().getExtras()).getString("mobile");
        meterData = getIntent().getExtras().getString("meterData");
        List<MeterBean> meterBeans = GsonUtil.fromJson(meterData, new TypeToken<List<MeterBean>>() {
        }.getType());
        if (null != meterBeans && !meterBeans.isEmpty()) {
            // The tip names the meter being read: index 0 for source 1 and index 1 for source 2. A
            // null or empty list leaves the tip as the layout sets it.
            if (1 == source) {
                String meterCode = meterBeans.get(0).getMeterCode();
                String meterName = meterBeans.get(0).getMeterName();
                tvTip.setText(getString(R.string.text_meter_code_name_tip, meterCode, meterName));
            } else if (2 == source) {
                String meterCode = meterBeans.get(1).getMeterCode();
                String meterName = meterBeans.get(1).getMeterName();
                tvTip.setText(getString(R.string.text_meter_code_name_tip, meterCode, meterName));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_left_back) {
            finish();
        } else if (id == R.id.iv_photo) {
            checkPhotoPermission();
        } else if (id == R.id.rl_table_num) {
            showSoftInput(etTableNumber);
        } else if (id == R.id.tv_confirm) {
            next();
        }
    }

    /**
     * The field is made focusable and given focus first, because the keyboard is shown for the
     * focused view; flag 0 requests no extra options.
     */
    public void showSoftInput(final EditText view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    /**
     * 检查拍照权限
     */
    private void checkPhotoPermission() {
        // Asks for storage and camera together. The camera opens only when all three are granted;
        // otherwise a toast lists the denied ones. Both dialogs append the denied permissions to
        // their message.
        PermissionX.init(this).permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .onExplainRequestReason((ExplainScope scope, List<String> deniedList, boolean beforeRequest) ->
                        scope.showRequestReasonDialog(deniedList, "为了保证程序正常工作，请您同意以下权限申请" + deniedList,
                                "我已明白")
                )
                .onForwardToSettings((scope, deniedList) ->
                        scope.showForwardToSettingsDialog(deniedList, "您需要去应用程序设置当中手动开启权限" + deniedList, "我已明白")
                )
                .request((allGranted, grantedList, deniedList) -> {
                    if (allGranted) {
                        takePhoto();
                    } else {
                        Toast.makeText(this, "您拒绝了如下权限：" + deniedList + "，将无法使用拍照功能", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 相机拍照
     */
    private void takePhoto() {
        // Opens the camera directly for a single shot and forces a fixed 1:1 crop with no grid;
        // the result goes to MyResultCallback.
        PictureSelector.create(this).themeStyle(R.style.picture_default_style).isCamera(true).maxSelectNum(1)
                .isEnableCrop(true).withAspectRatio(1, 1).freeStyleCropEnabled(false)
                .showCropGrid(false).imageEngine(GlideEngine.createGlideEngine())
                .forResult(new MyResultCallback(this));
    }

    private static class MyResultCallback implements OnResultCallbackListener<LocalMedia> {
        /**
         * Weak so that the picker callback does not keep a closed activity alive; if the activity
         * has been collected, the result is dropped.
         */
        private final WeakReference<IdentifyTableActivity> weakReference;

        public MyResultCallback(IdentifyTableActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void onResult(List<LocalMedia> result) {
            IdentifyTableActivity activity = weakReference.get();
            if (null == activity) {
                return;
            }
            //更新图片数据
            if (result.isEmpty()) {
                ToastUtil.showShort("未获取到图片，请重试！");
            } else {
                activity.updateImg(result.get(0));
            }
        }

        @Override
        public void onCancel() {
            //取消选择和裁剪不做任何处理
        }
    }

    private void updateImg(LocalMedia media) {
        // Only the cropped file is uploaded, so a result without a crop is rejected with a toast.
        if (!media.isCut()) {
            ToastUtil.showShort("未获取到裁剪后的图片，请重试");
            return;
        }
        ProgressUtil.show(this);
        // Disabled so that no second photo can start while this upload runs; the success path and
        // onUpdateImgError both enable it again.
        ivPhoto.setEnabled(false);
        String cutPath = media.getCutPath();
        File file = new File(cutPath);
        // Sends the file as the multipart field "file". doFinally closes the progress dialog on
        // both success and failure, and RxLife.toMain delivers the result on the main thread tied
        // to this activity's lifecycle.
        RxHttp.postForm(UrlConst.DIAL_IMAGE_UPLOAD)
                .addFile("file", file)
                .asResponse(String.class)
                .doFinally(ProgressUtil::close).to(RxLife.toMain(IdentifyTableActivity.this))
                .subscribe(response -> {
                    ivPhoto.setEnabled(true);
                    // The response body is parsed as TableNum, and its key replaces any key passed
                    // in the intent; the preview then shows the cropped file.
                    TableNum tableNum = GsonUtil.fromJson(response, TableNum.class);
                    imgKey = tableNum.getImgKey();
                    GlideUtils.roundImg(this, media.getCutPath(), 30, ivPhoto,
                            R.mipmap.icon_person_mine_top, R.mipmap.icon_person_mine_top);
                }, new IdentifyTableErrorHandler(this));
    }

    /**
     * Shows the error message and re-enables the photo view that updateImg disabled.
     */
    void onUpdateImgError(ErrorInfo error) {
        ToastUtil.showShort(error.getErrorMsg());
        ivPhoto.setEnabled(true);
    }

    /**
     * 下一步操作
     */
    private void next() {
        // Checks run in order: reading, then photo key, then list. Only an exact "000000" counts
        // as an empty reading, so "0" or "000" pass.
        String trim = etTableNumber.getText().toString().trim();
        if (TextUtils.isEmpty(trim) || "000000".equals(trim)) {
            ToastUtil.showShort("请填报表数");
            return;
        }
        // Parsed afresh from the intent string, so the changes below go only into the JSON sent
        // onward.
        List<MeterBean> meterBeans = GsonUtil.fromJson(meterData, new TypeToken<List<MeterBean>>() {
        }.getType());
        if (TextUtils.isEmpty(imgKey)) {
            ToastUtil.showShort("请上传水表表数图片");
            return;
        }
        // A null or empty list ends the method silently, with no message.
        if (null == meterBeans || meterBeans.isEmpty()) {
            return;
        }

        // A single meter goes straight to the report. With two meters, source 1 stores the first
        // reading and opens a new copy of this screen with source 2; that copy gets no photo key
        // or reading extras, so it starts blank. Source 2 stores the second reading and opens the
        // report with both meters filled. Other list sizes open nothing, and this activity is not
        // finished, so back returns here.
        if (meterBeans.size() == 1) {
            meterBeans.get(0).setThisValue(trim);
            meterBeans.get(0).setImgKey(imgKey);
            Intent intent = new Intent(this, ReportTableActivity.class);
            intent.putExtra("userCode", userCode);
            intent.putExtra("mobile", mobile);
            intent.putExtra("meterData", GsonUtil.toJson(meterBeans));
            startActivity(intent);
        } else if (meterBeans.size() == 2) {
            if (source == 1) {
                meterBeans.get(0).setThisValue(trim);
                meterBeans.get(0).setImgKey(imgKey);
                Intent intent = new Intent(this, IdentifyTableActivity.class);
                intent.putExtra("source", 2);
                intent.putExtra("userCode", userCode);
                intent.putExtra("mobile", mobile);
                intent.putExtra("meterData", GsonUtil.toJson(meterBeans));
                startActivity(intent);
            } else if (source == 2) {
                meterBeans.get(1).setThisValue(trim);
                meterBeans.get(1).setImgKey(imgKey);
                Intent intent = new Intent(this, ReportTableActivity.class);
                intent.putExtra("userCode", userCode);
                intent.putExtra("mobile", mobile);
                intent.putExtra("meterData", GsonUtil.toJson(meterBeans));
                startActivity(intent);
            }
        }
    }
}
