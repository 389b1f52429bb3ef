/*
 * Holds activities in one shared list until they are finished, either one by one or by class.
 * Callers add an activity when it opens, and finishActivity(Class) later finishes every kept one
 * of that exact class.
 */
package com.zendanor.app.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens of a purchase flow so that a later screen (a payment reply) can close them.
 */
public class ActivityManager {

    private static final ActivityManager MANAGER = new ActivityManager();

    /**
     * Strong references: an activity stays here until finishActivity removes it.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityManager getManager() {
        return MANAGER;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /** Forgets the screen and finishes it if it is still running. */
    public void finishActivity(Activity activity) {
        activities.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /** Finishes every kept screen of this class. */
    public void finishActivity(Class<?> cls) {
        // Iterates over a copy because finishActivity(Activity) removes from the list inside the
        // loop, which would otherwise throw ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activities)) {
            // Exact class match; instances of subclasses are left alone.
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }
}
