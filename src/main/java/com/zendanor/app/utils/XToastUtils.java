package com.zendanor.app.utils;

import com.xuexiang.xui.XUI;
import com.xuexiang.xui.widget.toast.XToast;

/**
 * 统一管理的Toast工具的简化类
 */
public final class XToastUtils {

    /**
     * Throwing stops instantiation even through reflection; every method here is static.
     */
    private XToastUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }


    static {
        // Runs once when the class loads, before the first toast, so these settings apply to every
        // call below. With queueing off, a new toast does not wait behind one still showing.
        XToast.Config.get()
                .setAlpha(200)
                .allowQueue(false);
    }


    /**
     * 短时间显示Toast
     *
     * @param text     显示信息
     */
    public static void toast(CharSequence text) {
        // Every method takes XUI.getContext(), so XUI must be initialised before the first toast.
        // A CharSequence is shown as given.
        XToast.normal(XUI.getContext(), text).show();
    }

    /**
     * 短时间显示Toast
     *
     * @param resId    显示信息
     */
    public static void toast(int resId) {
        // resId must be a string resource id; an int from elsewhere would be looked up as one.
        XToast.normal(XUI.getContext(), resId).show();
    }

    /**
     * 自定义显示Toast时间
     *
     * @param text     显示信息
     * @param duration 显示时间
     */
    public static void toast(CharSequence text, int duration) {
        // duration is passed straight to XToast; this class applies no range check.
        XToast.normal(XUI.getContext(), text, duration).show();
    }

    /**
     * 自定义显示Toast时间
     *
     * @param resId    显示信息
     * @param duration 显示时间
     */
    public static void toast(int resId, int duration) {
        XToast.normal(XUI.getContext(), resId, duration).show();
    }


    //===error===//


    /**
     * 短时间显示Toast
     *
     * @param text 显示信息
     */
    public static void error(CharSequence text) {
        XToast.error(XUI.getContext(), text).show();
    }


    /**
     * 短时间显示Toast
     *
     * @param e 显示其信息的异常
     */
    public static void error(Exception e) {
        // getMessage can be null for exceptions built without a message, and the toast then has no
        // readable text.
        XToast.error(XUI.getContext(), e.getMessage()).show();
    }

    /**
     * 短时间显示Toast
     *
     * @param resId 显示信息
     */
    public static void error(int resId) {
        XToast.error(XUI.getContext(), resId).show();
    }

    /**
     * 自定义显示Toast时间
     *
     * @param text     显示信息
     * @param duration 显示时间
     */
    public static void error(CharSequence text, int duration) {
        XToast.error(XUI.getContext(), text, duration).show();
    }

    /**
     * 自定义显示Toast时间
     *
     * @param resId    显示信息
     * @param duration 显示时间
     */
    public static void error(int resId, int duration) {
        XToast.error(XUI.getContext(), resId, duration).show();
    }


    //===success===//

    /**
     * 短时间显示Toast
     *
     * @param text 显示信息
     */
    public static void success(CharSequence text) {
        // Success, info and warning groups mirror the error overloads and differ only in the
        // XToast style used.
        XToast.success(XUI.getContext(), text).show();
    }

    /**
     * 短时间显示Toast
     *
     * @param resId 显示信息
     */
    public static void success(int resId) {
        XToast.success(XUI.getContext(), resId).show();
    }

    /**
     * 自定义显示Toast时间
     *
     * @param text     显示信息
     * @param duration 显示时间
     */
    public static void success(CharSequence text, int duration) {
        XToast.success(XUI.getContext(), text, duration).show();
    }

    /**
     * 自定义显示Toast时间
     *
     * @param resId    显示信息
     * @param duration 显示时间
     */
    public static void success(int resId, int duration) {
        XToast.success(XUI.getContext(), resId, duration).show();
    }


    //===info===//

    /**
     * 短时间显示Toast
     *
     * @param text 显示信息
     */
    public static void info(CharSequence text) {
        XToast.info(XUI.getContext(), text).show();
    }

    /**
     * 短时间显示Toast
     *
     * @param resId 显示信息
     */
    public static void info(int resId) {
        XToast.info(XUI.getContext(), resId).show();
    }

    /**
     * 自定义显示Toast时间
     *
     * @param text     显示信息
     * @param duration 显示时间
     */
    public static void info(CharSequence text, int duration) {
        XToast.info(XUI.getContext(), text, duration).show();
    }

    /**
     * 自定义显示Toast时间
     *
     * @param resId    显示信息
     * @param duration 显示时间
     */
    public static void info(int resId, int duration) {
        XToast.info(XUI.getContext(), resId, duration).show();
    }

    //===warning===//

    /**
     * 短时间显示Toast
     *
     * @param text 显示信息
     */
    public static void warning(CharSequence text) {
        XToast.warning(XUI.getContext(), text).show();
    }

    /**
     * 短时间显示Toast
     *
     * @param resId 显示信息
     */
    public static void warning(int resId) {
        XToast.warning(XUI.getContext(), resId).show();
    }

    /**
     * 自定义显示Toast时间
     *
     * @param text     显示信息
     * @param duration 显示时间
     */
    public static void warning(CharSequence text, int duration) {
        XToast.warning(XUI.getContext(), text, duration).show();
    }

    /**
     * 自定义显示Toast时间
     *
     * @param resId    显示信息
     * @param duration 显示时间
     */
    public static void warning(int resId, int duration) {
        XToast.warning(XUI.getContext(), resId, duration).show();
    }

}
