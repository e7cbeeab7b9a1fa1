/*
 * Keeps one process-wide list of live activities so any screen can close one screen type, close
 * everything, or unwind to the home screen. The base activity adds itself when created and removes
 * itself when destroyed. Every finishing path goes through finishActivity, which drops the entry
 * and finishes the activity if it is not already finishing. The bulk methods loop over a copy of
 * the list because finishActivity removes entries in the middle of the loop.
 */
package com.garretor.citicfuturecity.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用的 Activity 栈：基类在 onCreate 加入，在 onDestroy 移出
 */
public class AppManager {
    /** 首页 */
    private static final String MAIN_ACTIVITY = "com.garretor.citicfuturecity.activitys.HomeMainActivity";
    private static AppManager instance;
    /**
     * Entries stay in the order they were added, and an activity appears once for each addActivity
     * call.
     */
    private final List<Activity> activityStack = new ArrayList<Activity>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 移出并结束（基类在 super.onDestroy 之后调用，此时只移出）
     */
    public void finishActivity(Activity activity) {
        activityStack.remove(activity);
        // When this is called from onDestroy the activity is already finishing, so finish is
        // skipped and only the entry is removed.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 结束某一类的所有 Activity
     */
    public void finishOneActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            // Only an exact class match counts, so subclasses of cls are not finished.
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    public void finishAllActivity() {
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            finishActivity(activity);
        }
    }

    /**
     * 回到首页：结束首页之外的所有 Activity，没有首页时新开一个
     */
    public void backMainActivity(Context context) {
        boolean hasMain = false;
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            // The match is on the class name string, so every home instance in the stack is kept
            // and all other activities are finished.
            if (activity.getClass().getName().equals(MAIN_ACTIVITY)) {
                hasMain = true;
            } else {
                finishActivity(activity);
            }
        }
        if (!hasMain) {
            Intent intent = new Intent().setClassName(context, MAIN_ACTIVITY);
            // A context that is not an Activity can only start an activity in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
