/*
 * Shows a screen titled 人脸识别 whose only handled click is the back arrow, which closes it.
 */
package com.obrivio.marketing.ui.activity.mine;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrivio.marketing.R;
import com.obrivio.marketing.base.BaseActivity;

/**
 * 人脸识别
 */
public class CheckFaceActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public int getLayoutId() {
        return R.layout.activity_check_face;
    }

    @Override
    public void initView() {
        initId();
    }

    private void initId(){
        ImageView ivBack = findViewById(R.id.iv_left_back);
        TextView tvTitle = findViewById(R.id.tv_title_name);
        tvTitle.setText("人脸识别");
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // No other view registers this listener, so the back arrow is the only case that gets
        // here.
        switch (view.getId()){
            case R.id.iv_left_back:{
                finish();
                break;
            }
        }
    }
}
