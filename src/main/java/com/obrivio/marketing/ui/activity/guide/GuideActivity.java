/*
 * Shows a swipeable welcome guide with one full-screen image per resource and leads to the WeChat
 * login screen. onCreate binds the views, attaches the page listener and then sets an adapter that
 * builds an ImageView for each entry in imageIds. The entry button is revealed only while the last
 * page is selected. Tapping it opens WechatLoginActivity and finishes this screen, so back does
 * not return to the guide.
 */
package com.obrivio.marketing.ui.activity.guide;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obrivio.marketing.R;
import com.obrivio.marketing.ui.activity.login.WechatLoginActivity;

/**
 * 欢迎界面
 */
public class GuideActivity extends AppCompatActivity {
    private ViewPager vpGuide;
    private ImageView ivEntryApp;

    //用到的图片
    private int[] imageIds = {R.mipmap.main_guide1,
            R.mipmap.main_guide2};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        initStatusBar();
        // Must run before initVpListener and setAdapter, since both use vpGuide and the listener
        // also uses ivEntryApp.
        initId();
        initVpListener();

        MyPagerAdapter adapter = new MyPagerAdapter();
        vpGuide.setAdapter(adapter);
    }

    /**
     * The layout flags let content draw underneath the status bar, and the transparent colour lets
     * the guide images show through it.
     */
    private void initStatusBar() {
        //设置状态栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

    }

    private void initId() {
        vpGuide = findViewById(R.id.vp_guide);
        ivEntryApp = findViewById(R.id.iv_entry_app);
    }

    private void initVpListener() {
        vpGuide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Visibility changes only on selection, so before the first swipe the button keeps
            // whatever visibility the layout gives it. With two images, position 1 shows it and
            // position 0 hides it. The click listener is set again on every selection, replacing
            // the previous one.
            @Override
            public void onPageSelected(int position) {
                //进入按钮显示
                if (position == imageIds.length - 1) {
                    ivEntryApp.setVisibility(View.VISIBLE);
                } else {
                    ivEntryApp.setVisibility(View.GONE);
                }

                //点击进入按钮
                ivEntryApp.setOnClickListener(v -> {
                    Intent intent = new Intent(GuideActivity.this, WechatLoginActivity.class);
                    startActivity(intent);
                    finish();
                });
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Page count comes from imageIds, so adding an image adds a page and moves the entry
            // button to the new last page.
            return imageIds.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The page key returned by instantiateItem is the ImageView itself, so an identity
            // check is enough.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            //1.创建imageView对象
            ImageView imageView = new ImageView(GuideActivity.this);
            //2.根据位置给iv设置背景
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);//设置铺满整个屏幕铺满iv所占的空间。
            imageView.setImageResource(imageIds[position]);
            //3.把iv添加到容器
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the same ImageView that instantiateItem added.
            container.removeView((View) object);
        }
    }
}
