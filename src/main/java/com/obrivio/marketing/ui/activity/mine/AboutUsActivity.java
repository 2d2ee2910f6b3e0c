/*
 * Plain about-us screen. It inflates activity_about_us, sets the title text and lets the back
 * arrow close the activity. No other view reacts to clicks.
 */
package com.obrivio.marketing.ui.activity.mine;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrivio.marketing.R;
import com.obrivio.marketing.base.BaseActivity;

/**
 * @description 关于我们
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener{

    @Override
    public int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    public void initView() {

        initId();
    }


    private void initId() {
        ImageView ivBack = findViewById(R.id.iv_left_back);
        TextView tvTitle = findViewById(R.id.tv_title_name);
        tvTitle.setText("关于我们");
        ivBack.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Only the back icon is given this listener, so every other id falls to default and is
        // ignored.
        switch (v.getId()){
            case R.id.iv_left_back:
                finish();
                break;
            default:break;
        }
    }
}
