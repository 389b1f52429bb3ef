/*
 * Adds the current time in milliseconds to the request parameters as timeStamp, and put replaces
 * any earlier value under that key.
 */
package com.zendanor.app.interceptor;

import com.xuexiang.xhttp2.interceptor.BaseDynamicInterceptor;
import com.xuexiang.xutil.data.DateUtils;

import java.util.TreeMap;

/**
 * 动态请求参数拦截器
 *
 */
public class DynamicInterceptor extends BaseDynamicInterceptor {

    /**
     * 动态更新已经添加的header或参数
     *
     * @param treeMap 已经添加的参数
     * @return 追加之后的集合
     */
    @Override
    protected TreeMap<String, Object> updateDynamicParams(TreeMap treeMap) {
        treeMap.put("timeStamp",DateUtils.getNowMills());//动态添加时间戳参数
        return treeMap;
    }
}
