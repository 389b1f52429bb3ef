/**
 * Stand-in for Alipay's PayTask (served, but it would reach the provider's servers: a billing service
 * that is not rebuilt): payV2 pays nothing and answers unpaid, resultStatus "6001" (cancelled), unless
 * a test has called setAnswer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile String answer = "6001";

    /**
     * The activity is ignored and no payment screen opens, unlike Alipay's PayTask, which shows
     * one from it.
     */
    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the resultStatus that every later payV2 answers ("9000" means paid; anything
     * else unpaid). Nothing in the app calls it; the default is "6001".
     */
    public static void setAnswer(String resultStatus) {
        answer = resultStatus;
    }

    /** Answers at once with the keys that Alipay's result has: resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String status = answer;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "9000".equals(status) ? "" : "支付未完成：此处没有支付宝服务");
        return result;
    }
}
