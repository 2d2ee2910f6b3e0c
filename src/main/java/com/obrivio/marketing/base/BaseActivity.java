/*
 * Base for screens: onCreate records the activity in AppManager, sets the subclass layout and only
 * then calls initView, so views exist before initView runs; onDestroy unregisters it from the
 * default EventBus when registered and drops it from the stack.
 */
package com.obrivio.marketing.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.obrivio.marketing.appconfig.AppManager;

import org.greenrobot.eventbus.EventBus;

/**
 * Activity基类: onCreate里设置布局后调用initView, 并维护AppManager的Activity栈
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate; null before that.
     */
    protected Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        AppManager.getAppManager().addActivity(this);
        // getLayoutId is called once only: some screens register with EventBus inside it.
        setContentView(getLayoutId());
        initView();
    }

    /**
     * 布局id
     */
    public abstract int getLayoutId();

    /**
     * 初始化控件
     */
    public abstract void initView();

    /**
     * Overload taking only the target class; it starts that class with an Intent that carries no
     * extras.
     */
    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Screens that register with EventBus never unregister themselves.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        AppManager.getAppManager().removeActivity(this);
    }
}
