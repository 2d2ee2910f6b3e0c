/*
 * Holds the server base address and the relative paths of the API calls and web pages the app
 * uses; RxHttpManager.init fills BASE_URL at start-up, and requests and WebActivity resolve these
 * paths against it.
 */
package com.obrivio.marketing.appconfig;

import rxhttp.wrapper.annotation.DefaultDomain;

/**
 * 接口地址: 服务器地址取自 R.string.server_url (RxHttpManager.init 写入 BASE_URL), 下面是各接口的路径
 */
public class UrlConst {

    /**
     * Not final because it is assigned at run time, and the annotation marks it to RxHttp as the
     * default domain for relative request paths. WebActivity joins it to a page path by plain
     * string concatenation, and those paths have no leading slash, so the configured address must
     * end with a slash for the joined text to form a valid path.
     */
    @DefaultDomain
    public static String BASE_URL = "";

    /**
     * API paths carry no leading slash and each begins with "api/", so each one resolves under the
     * base address.
     */
    public static final String CHECK_VERSION = "api/check_version";
    public static final String COMMON_PAYMENT_DETAILS = "api/common_payment_details";
    public static final String DELETE_USER_ACCOUNT_TAG = "api/delete_user_account_tag";
    public static final String DIAL_IMAGE_UPLOAD = "api/dial_image_upload";
    public static final String FIND_DIC_ITEM = "api/find_dic_item";
    public static final String FIND_NEW_MESSAGE = "api/find_new_message";
    public static final String FIND_PAYMENT_FEE = "api/find_payment_fee";
    public static final String FIND_WATER_COST_LIST = "api/find_water_cost_list";
    public static final String GET_ACCOUNT_TAG = "api/get_account_tag";
    public static final String GET_ANNUAL_BILL = "api/get_annual_bill";
    public static final String GET_BILL_DETAILS = "api/get_bill_details";
    public static final String GET_BIND_ACCOUNT_LIST = "api/get_bind_account_list";
    public static final String GET_BIND_CODE_CAPTCHA = "api/get_bind_code_captcha";
    public static final String GET_BIZ_NUM = "api/get_biz_num";
    public static final String GET_LOGIN_ORDER_ID = "api/get_login_order_id";
    public static final String GET_LOGIN_PHONE_CODE = "api/get_login_phone_code";
    public static final String GET_MESSAGE_PAGE = "api/get_message_page";
    public static final String GET_MESSAGE_REMIND_CONFIG = "api/get_message_remind_config";
    public static final String GET_MONTHLY_BILL = "api/get_monthly_bill";
    public static final String GET_MONTHS_AND_YEARS = "api/get_months_and_years";
    public static final String GET_PHONE_CODE = "api/get_phone_code";
    public static final String GET_RESERVATION_DATE_TIME = "api/get_reservation_date_time";
    public static final String GET_UNREAD_NUM = "api/get_unread_num";
    public static final String GET_USER_ACCOUNT_TAG_LIST = "api/get_user_account_tag_list";
    public static final String GET_USER_INFO = "api/get_user_info";
    public static final String LOGIN_OUT = "api/login_out";
    public static final String LOGIN_PHONE = "api/login_phone";
    public static final String LOGIN_WECHAT = "api/login_wechat";
    public static final String MAX_BIND_NUM = "api/max_bind_num";
    public static final String MOBILE_BIND_WE_CHAT = "api/mobile_bind_we_chat";
    public static final String PAYMENT_RECORD = "api/payment_record";
    public static final String QUERY_METERS = "api/query_meters";
    public static final String REAL_NAME_AUTH = "api/real_name_auth";
    public static final String REPAIR_SAVE = "api/repair_save";
    public static final String RESORT = "api/resort";
    public static final String SAVE_DIAL_DATA = "api/save_dial_data";
    public static final String SAVE_RESERVATION = "api/save_reservation";
    public static final String SAVE_USER_ACCOUNT_TAG = "api/save_user_account_tag";
    public static final String SET_CODE_IS_DEFAULT = "api/set_code_is_default";
    public static final String UPDATE_MESSAGE_REMIND_CONFIG = "api/update_message_remind_config";
    public static final String UPDATE_TAG = "api/update_tag";
    public static final String UPDATE_USER_ACCOUNT_TAG = "api/update_user_account_tag";
    public static final String UPLOAD_HEAD_IMAGE = "api/upload_head_image";
    public static final String USERCODE_CAN_BIND = "api/usercode_can_bind";
    public static final String USER_CAN_BIND = "api/user_can_bind";
    public static final String USER_CODE_BIND_INFOS_BIND = "api/user_code_bind_infos_bind";
    public static final String USER_CODE_BIND_INFOS_UNBIND = "api/user_code_bind_infos_unbind";
    public static final String VERIFY_ADDRESS = "api/verify_address";
    /**
     * USERCODE_CAN_BIND and USER_CAN_BIND differ by a single word in name and path, so check which
     * one a request needs before changing either.
     */
    public static final String WE_CHAT_BIND_PHONE = "api/we_chat_bind_phone";

    /** 地图页的服务网点 */
    public static final String FIND_SERVICE_POINT = "api/find_service_point";

    /** WebActivity 按 type 加载的页面: 1 关于我们, 2 用户协议, 3 用水分析, 4 用水雷达, 5 账单缴费 */
    public static final String WEB_ABOUT_US = "page/about_us";
    /**
     * Web paths begin with "page/" instead of "api/"; WebActivity appends them to BASE_URL and
     * adds a token query parameter to every one, so these pages receive the login token in their
     * URL.
     */
    public static final String WEB_AGREEMENT = "page/agreement";
    /**
     * Opened for type 3, with the userCode taken from the account passed as itemJson.
     */
    public static final String WEB_WATER_ANALYSIS = "page/water_analysis";
    /**
     * Opened for type 4, with the same userCode parameter as the analysis page.
     */
    public static final String WEB_WATER_RADAR = "page/water_radar";
    /**
     * Opened for type 5 with both userCode and billDate query parameters, each added only when its
     * extra is present.
     */
    public static final String WEB_PAY_BILL = "page/pay_bill";
}
