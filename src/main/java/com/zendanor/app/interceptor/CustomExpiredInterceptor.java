/*
 * Sorts each response into success, an invalid token, code 1030 or another error, and turns every
 * case except success into an error response. isResponseExpired reads the HTTP status and the JSON
 * code and stores the deciding code as the expired type. responseExpired then acts on that type:
 * it logs out for token or 1030 failures and posts toasts to the main thread.
 */
package com.zendanor.app.interceptor;

import android.os.Handler;
import android.os.Looper;

import com.zendanor.app.utils.Contents;
import com.zendanor.app.utils.XToastUtils;
import com.zendanor.app.utils.Utils;
import com.xuexiang.xhttp2.interceptor.BaseExpiredInterceptor;
import com.xuexiang.xhttp2.model.ExpiredInfo;
import com.xuexiang.xhttp2.utils.HttpUtils;
import com.xuexiang.xutil.net.JSONUtils;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * token失效过期的拦截器(自定义)
 *
 */
public class CustomExpiredInterceptor extends BaseExpiredInterceptor {

    /**
     * 判断请求是否过期
     *
     * @param response     响应
     * @param bodyString   响应体字符串
     * @return 过期信息
     */
    @Override
    protected ExpiredInfo isResponseExpired(Response response, String bodyString) {
        // A non-2xx status is handled before the body is read. A 500, for example, becomes the
        // expired type, and a generated body carries the message, so the final branch of
        // responseExpired shows that text.
        if (!response.isSuccessful()) {
            ExpiredInfo expiredInfo = new ExpiredInfo(-1);
            expiredInfo.setExpiredType(response.code())
                    .setBodyString("{code: -1, msg: '请求失败,请稍后重试: " + response.code() + "', data: ''}");
            return expiredInfo;
        }
        // A body with no code field yields -1, which ends up in the other-error branch.
        int code = JSONUtils.getInt(bodyString, "code", -1);
        ExpiredInfo expiredInfo = new ExpiredInfo(code);
        if (code == Contents.TOKEN_INVALID || code == Contents.TOKEN_INVALID_CODE) {
            expiredInfo.setExpiredType(code)
                    .setBodyString(bodyString);
        } else {
            if (code == Contents.SUCCESS_CODE) {
                expiredInfo.setExpired(false);//返回true的时候，走responseExpired
            } else {//其他错误
                expiredInfo.setExpiredType(code)
                        .setBodyString(bodyString);
            }
        }
        return expiredInfo;
    }

    /**
     * 处理过期或出错的响应
     *
     * @param oldResponse 原本的响应
     * @param chain       Intercept的chain
     * @param expiredInfo 当前过期类型
     * @return 错误响应
     */
    @Override
    protected Response responseExpired(Response oldResponse, Interceptor.Chain chain, final ExpiredInfo expiredInfo) {
        int expiredType = expiredInfo.getExpiredType();
        if (expiredType == Contents.TOKEN_INVALID_CODE || expiredType == Contents.TOKEN_INVALID) {// token无效
            // The toast is posted to the main thread, so this network thread returns at once.
            Utils.logOut();
            new Handler(Looper.getMainLooper()).post(() -> XToastUtils.error("登录已过期,请重新登录"));
            return HttpUtils.getErrorResponse(oldResponse, expiredInfo.getCode(), "登录已过期,请重新登录");
        } else if (expiredType == 1030) {// 用户不存在
            Utils.logOut();
            return HttpUtils.getErrorResponse(oldResponse, expiredInfo.getCode(), "用户不存在");
        } else {
            // Every other type, HTTP failures included, uses the body's msg. If msg is absent, the
            // toast and error text are empty.
            String msg = JSONUtils.getString(expiredInfo.getBodyString(), "msg", "");
            new Handler(Looper.getMainLooper()).post(() -> XToastUtils.error(msg));
            return HttpUtils.getErrorResponse(oldResponse, expiredInfo.getCode(), msg);
        }
    }

}
