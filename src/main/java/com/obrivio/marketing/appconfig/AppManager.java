/*
 * Keeps one process-wide stack of live activities, pushed by BaseActivity.onCreate and removed in
 * its onDestroy, so any screen can reach the previous page, finish everything, or unwind to a
 * given screen.
 */
package com.obrivio.marketing.appconfig;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity栈管理: BaseActivity创建时入栈, 销毁时出栈
 */
public class AppManager {

    private static final Stack<Activity> activityStack = new Stack<>();
    private static final AppManager instance = new AppManager();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return instance;
    }

    /**
     * 添加Activity到栈
     */
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 从栈中移除Activity
     */
    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 栈顶下面的那个Activity(上一个页面)
     */
    public static Activity preActivity() {
        // Needs at least two activities on the stack; with fewer, Stack.get throws
        // ArrayIndexOutOfBoundsException.
        return activityStack.get(activityStack.size() - 2);
    }

    /**
     * 结束栈中所有Activity
     */
    public void finishAllActivity() {
        // Iterates a copy, so removals from the stack while finishing cannot disturb the loop.
        for (Activity activity : new ArrayList<>(activityStack)) {
            activity.finish();
        }
        activityStack.clear();
    }

    /**
     * 结束指定Activity上面的所有Activity, 回到该页面
     */
    public void returnToActivity(Class<?> cls) {
        // Matches the exact class, so a subclass does not stop the loop; if cls is not on the
        // stack, every activity is finished.
        while (!activityStack.isEmpty() && activityStack.peek().getClass() != cls) {
            activityStack.pop().finish();
        }
    }
}
