/*
 * Holds constants the app shares: SharedPreferences key names that BeanData reads through
 * SharedPreferencesUtils, result codes, page addresses and the WeChat app id.
 */
package com.zendanor.app.utils;

public class Contents {

    public static final String H5_URL = "https://shop.example/h5";
    public static final String BARGAIN_URL = "https://shop.example/bargain";
    /**
     * These are boxed Integer constants, so comparing one to another Integer with == tests
     * identity rather than value.
     */
    public static final Integer SUCCESS_CODE = 0;
    public static final Integer TOKEN_INVALID_CODE = 1005;
    public static final Integer TOKEN_INVALID = 1006;
    public static final String APP_TOKEN = "app_token";
    public static final String USER_INFO = "user_info";
    public static final String USER = "user";
    /**
     * WxShareUtils.shareVideo uses this id when it is given a null app id.
     */
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String CART_LIST = "cart_list";
    public static final String CHOSEN_ADDRESS = "chosen_address";
    public static final String ADDRESS = "address";

    public static final String PRIVACY_URL = "https://docs.example/privacy.html";
    public static final String AGREEMENT_URL = "https://docs.example/agreement.html";

    public static final String LOCATION = "location";
    public static final String ORDER_DETAIL = "order_detail";

    public static final String CHAT_MSG = "chat_msg";
}
