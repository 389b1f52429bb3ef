/*
 * Holds the fixed credentials and channel name that PushHelper passes to the Umeng and ACCS setup
 * and to the vendor push channels.
 */
package com.zendanor.umpush;

public class PushConstants {

    /**
     * PushHelper uses this key as is for UMConfigure and, prefixed with "umeng:", as the ACCS app
     * key.
     */
    public final static String APP_KEY = "YOUR_UMENG_APP_KEY";            //填入在友盟申请的AppKey

    public final static String MESSAGE_SECRET = "YOUR_UMENG_MESSAGE_SECRET";                                 // 友盟消息推送密码

    public final static String CHANNEL = "huashang";

    /**
     * 第三方推送平台appid、appkey、Secret自定义如下：
     **/
    public final static String MI_ID = "YOUR_MI_APP_ID";   //小米平台id

    public final static String MI_KEY = "YOUR_MI_APP_KEY";        //小米平台key

    public final static String MEI_ZU_ID = "YOUR_MEIZU_APP_ID";            //魅族平台id

    public final static String MEI_ZU_KEY = "YOUR_MEIZU_APP_KEY";          //魅族平台key

    public final static String OPPO_KEY = "YOUR_OPPO_APP_KEY";            //OPPO平台key

    public final static String OPPO_SECRET = "YOUR_OPPO_APP_SECRET";       //OPPO平台Secret

}
