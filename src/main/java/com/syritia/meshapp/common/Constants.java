/*
 * Holds the app-wide constants: user login and bind states, timeouts and length limits, request
 * codes, method-name strings, server paths and error codes. Besides constants it keeps one piece
 * of shared mutable state, needConnTipsCount, which setNeedConnTipsCount arms and showNetWorkError
 * counts down to choose which network toast to show. getErrorDes maps a server error-code string
 * to a string resource id. showErrowCode turns that id into a short toast and skips codes that map
 * to 0.
 */
package com.syritia.meshapp.common;

import android.content.Context;
import android.widget.Toast;

import com.syritia.meshapp.R;

/**
 * 存放一些公共常量
 * 
 * 
 */
public final class Constants {
    /**
     * 公共配置
     * 
     */
    public static class Config { // 公共配置,如需调试设为true
        // 开发者模式,通常应该设为false,只用于开发调试时设为true,
        public static final boolean DEVELOPER_MODE = false ; 
    }

    /**
     * Private so the class is used only through its static members and is never instantiated.
     */
    private Constants() {
    }

    /** 是 */
    public static final int YES = 1;

    /** 否 */
    public static final int NO = 0;

    /** 未登录用户　*/
    public static final int NO_LOGIN_USER = -1 ;

    /** 未绑定用户 */
    public static final int NO_BIND_USER = 1 ;

    /** 登录并绑定 */
    public static final int BIND_LOGIN_USER = 0 ;

    /** 管理员单路由登录用户 */
    public static final int ADMIN_LOGIN_USER = 2 ;
    
    /** 绑定下登录路由器账户， */
    public static final int BIND_OTHER_ROUTER_USER = 3 ;



    /** 设置网络延时 ，　时长 */
    public static final int NETWORK_SET_DELAY = 1000;
    /** 设置网络变化成功后延时，　时长 */
    public static final int NETWORK_SET_SUCCESS_DELAYED = 2 * 1000;
    /** 默认超时(ms) */
    public static final int HTTP_TIMEO = 30 * 1000;
    /** 数据量较大时的超时(ms) */
    public static final int HTTP_DATA_TIMEO = 60 * 1000;
    /** Socket 缓冲区大小(Byte) */
    public static final int HTTP_SOBUFSZ = 3145728;
    /** 终端接口端口 */
    public static int ROUTER_PORT = 1025;
    /** servers内部服务器端口 */
    public static int HTTP_SERVER_PORT;
    /** 路由器SN码(流水码)长度 */
    public static final int ROUTER_SN_LENGTH = 32;
    /** 无线网名字长度 */
    public static final int WIFI_NAME_LENGTH = 32;
    /** 设备限制名字长度 */
    public static final int ROUTER_NAME_LENGTH = 28;
    /**
     * Maximum password length. It is the same value as ROUTER_SN_LENGTH and WIFI_NAME_LENGTH.
     */
    public static final int PWD_MAXIMUM_LENGTH = 32;
    /** 申请权限标示*/
    public static final int REQ_PERM_EXTERNAL_STORAGE = 11004;
    /**
     * Request codes for the QR scan and the camera permission. They must stay distinct from
     * REQ_PERM_EXTERNAL_STORAGE (11002, 11003 and 11004) so a result callback can tell which
     * request came back.
     */
    public static final int REQ_QR_CODE = 11002;
    public static final int REQ_PERM_CAMERA = 11003;
    /**
     * Intent extra key under which the QR scan result is passed back.
     */
    public static final String INTENT_EXTRA_KEY_QR_SCAN = "qr_scan_result";
    /** mesh根路由器连接所有焕星设备，信号强度残次不齐，需按强 中 弱排序 */
    /**最弱信号的信号值限值*/
    public static final int MESH_RSSI_LOW = 20;
    /**中等信号的信号值限值*/
    public static final int MESH_RSSI_MIDDLE = 45;
    /** mesh信号频段5g RF22 */
    public static final String MESH_RF22 = "RF22";

    /** 获取网络类型的SSID 2.4G频段 */
    public static final String TWOG = "_2.4G";
    /** 获取网络类型的SSID 5G频段 */
    public static final String FIVEG = "_5G";
    /** 终端类型: 手机 */
    public static String TERMINAL_TYPE = "PHONE" ;
    /** 手机运行OS */
    public static String OS_TYPE = "ANDROID" ;
    
    /**
     * How many more network-error toasts will show device_connect_network without checking cached
     * device info. setNeedConnTipsCount sets it to 2 and showNetWorkError counts it down to 0. It
     * is a plain static field that nothing here synchronizes.
     */
    public static int needConnTipsCount = 0;

    /** 登录成功返回码 */
    public static final String ZERO = "0";
    /**
     * Response codes kept as strings so they can be compared with String.equals. getErrorDes
     * matches "3" and "4" by their own literals, not through THREE and FOUR.
     */
    public static final String ONE = "1";
    public static final String TWO = "2";
    public static final String THREE = "3";
    public static final String FOUR = "4";
    public static final String FIVE = "5";
    public static final String SIX = "6";
    public static final String SEVEN = "7";
    public static final String EIGHT = "8";
    public static final String NINE = "9";
    public static final String TEN = "10";
    public static final String ELEVEN = "11";
    public static final String TWELVE = "12";
    /** 执行命令失败 */
    public static final String NEGATIVE_ONE = "-1";
    /** 执行命令超时 */
    public static final String NEGATIVE_TWO = "-2";

    /** 语言: 英文 */
    public static final String ENGLISH = "en";

    /** 用户名默认*/
    public static String ADMIN_USER = "admin";
    /** 密钥 */
    public static final String SECRETKEY = "YOUR_SECRET_KEY";

    /**
     * Arms the next two showNetWorkError calls to show device_connect_network. Calling it again
     * resets the count to 2; it does not add to the count.
     */
    public static void setNeedConnTipsCount() {
        Constants.needConnTipsCount  = 2;
    }
    
    /**
     * Shows one short toast for a network failure. Example: after setNeedConnTipsCount, the first
     * call sees 2, decrements it to 1 and shows device_connect_network. The second call goes from
     * 1 to 0 with the same toast. The third and later calls take the else branch and choose the
     * message from DataCache.
     */
    public static final void showNetWorkError(Context context) {
        // The count is decremented only while it is positive, so it never drops below 0.
        if(needConnTipsCount > 0) {
            needConnTipsCount--;
            Toast.makeText(context, R.string.device_connect_network, Toast.LENGTH_SHORT).show();
        }else {
            // With no cached device info, the user sees connect_own_app_tips instead of the
            // generic network message.
            if (DataCache.getInstance().getDeviceinfo() == null) {
                Toast.makeText(context, R.string.connect_own_app_tips, Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(context, R.string.device_connect_network, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }


    /**=====================与服务器交互部分OK始=============================*/

    /**mesh相关**/
    public static final String METHOD_MESH_INFO = "getMeshInfo";
    /**
     * Method-name strings in the same group as METHOD_MESH_INFO, covering mesh topology, the
     * terminal list and mesh add, delete and modify.
     */
    public static final String METHOD_ALL_MESH_TOP = "getAllMeshTop";
    public static final String METHOD_TERMINAL_LIST = "getTerminalList";
    public static final String METHOD_MESH_ADD = "addMesh";
    public static final String METHOD_MESH_DELETE = "deleteMesh";
    public static final String METHOD_MESH_MODIFY = "modifyMesh";
    public static final String METHOD_CURRENT_MESH_TOP = "getCurrentMeshTop";
    /** 设置部分相关 */
    public static final String METHOD_GET_WIFI_INFO = "wifi_info";
    /**
     * Method names for LAN and network information, grouped with METHOD_GET_WIFI_INFO.
     */
    public static final String METHOD_GET_LAN_INFO = "lan_info";
    public static final String METHOD_GET_NETWORK_INFO = "network_info";

    /** 终端限速*/
    public static final String METHOD_SET_TERMINAL_QOS = "set_terminal_qos";
    /** wifi限时策略*/
    public static final String  METHOD_GET_WIFI_TIMER = "get_wifi_timer_list";
    /** wifi限时策略 开关*/
    public static final String  METHOD_SET_WIFI_TIMER_ENABLE= "wifi_timer_enable_set";
    /** 删除wifi限时*/
    public static final String  METHOD_DELETE_WIFI_TIMER_ENABLE = "delete_wifi_timer_item";
    /** 添加wifi限时*/
    public static final String  METHOD_ADD_WIFI_TIMER_ITEM = "add_wifi_timer_item";
    /** 黑名单设置*/
    public static final String  METHOD_SET_BLACK_LIST = "set_blacklist";
    /** 修改wifi限时*/
    public static final String  METHOD_MODIFY_WIFI_TIMER_ITEM = "modify_wifi_timer_item";
    /** 获取黑名单*/
    public static final String  METHOD_GET_BLACK_LIST = "get_blacklist";
    /** 获取路由器访客wifi信息*/
    public static final String  METHOD_GET_VISITOR_WIFI = "get_visitor_wifi";
    /** 设置路由器访客wifi信息*/
    public static final String  METHOD_SET_VISITOR_WIFI = "set_visitor_wifi";
    /** 服务器地址的终端列表*/
    public static final String  URL_SKYWIFI_USER_GET_BIND_LISTDEVICE = "ucloud/https/encrypt/user/bind/router_list.do";
    /** 服务器地址的网络探测*/
    public static final String METHOD_GET_NETTYPE_DETECT = "nettype_detect";
    /** 服务器地址的添加绑定*/
    public static final String  URL_SKYWIFI_USER_RELATE_DEVICE = "ucloud/https/encrypt/user/bind/relate.do";
    /** 服务器地址的解除绑定*/
    public static final String  URL_SKYWIFI_USER_UNBIND = "/ucloud/https/encrypt/user/bind/unbind.do";
    /** 修改管理员密码*/
    public static final String METHOD_ADMIN_PASSWORD_CHANGE = "admin_passwd_change";
    /** 获取路由器当前wifi及信号强度*/
    public static final String METHOD_GET_WiFi_SIGNAL_MODE = "get_wifi_signal";
    /** 设置路由器当前wifi及信号强度*/
    public static final String METHOD_SET_WiFi_SIGNAL_MODE = "set_wifi_signal";
    /**
     * These server paths start with a slash, so code that joins them onto a base address must not
     * add a second one.
     */
    public static final  String URL_SKYWIFI_UPDATE_NICKNAME ="/ucloud/https/encrypt/userinfo/updateuserinfo.do";//昵称修改URL
    public static final  String URL_SKYWIFI_GET_CODE_PICTURE ="/ucloud/randImage/code.do";//图片验证码URL
    public static final  String URL_SKYWIFI_USER_LOGIN ="/ucloud/https/encrypt/login/login.do";//登录
    public static final  String URL_SKYWIFI_USER_LOGOUT ="/ucloud/https/encrypt/login/logout.do";//登出
    public static final  String URL_SKYWIFI_USER_INFO ="/ucloud/https/encrypt/userinfo/getuserinfo.do";//获取用户信息
    public static final  String URL_SKYWIFI_USER_REGISTER ="/ucloud/https/encrypt/reg/register.do";//注册
    public static final  String URL_SKYWIFI_USER_GET_MESSAGE_CODE ="/ucloud/https/encrypt/vcode/get_verify_code.do";//获取短信验证码
    /**
     * Server path for the password-recovery request.
     */
    public static final  String URL_SKYWIFI_USER_FIND_PASSWORD ="/ucloud/https/encrypt/pwd/find_password.do";
    public static final  String URL_SKYWIFI_USER_LISTUSER ="/ucloud/https/encrypt/user/listuser/list.do";//终端列表
    /** 定时重启*/
    public static final  String METHOD_GET_TIME_RESTART_INFO ="get_restart_time";
    /**
     * Pairs with METHOD_GET_TIME_RESTART_INFO: that name reads the scheduled restart time and this
     * one sets it.
     */
    public static final  String METHOD_SET_TIME_RESTART ="set_restart_time";
    /** 重启路由器*/
    public static final String METHOD_RESTART ="restart";
    /** 恢复出厂设置*/
    public static final String METHOD_RESTORE ="restore";
    /** 关机*/
    public static final String METHOD_SHUTDOWN ="shutdown";
    /** 获取指示灯*/
    public static final String METHOD_GET_LED_STATUS ="get_led_status";
    /** 设置指示灯*/
    public static final String METHOD_LED_CONTROL ="led_control";
    /** Mesh绑定 */
    public static final String METHOD_BIND = "bind";
    /** Mesh解绑定 */
    public static final String METHOD_UNBIND = "unbind";
    /** Mesh发现 */
    public static final String METHOD_DISCOVERY = "discovery";
    /**　设备升级*/
    public static final String METHOD_UPGRADE = "upgrade";
    /** 固件更新*/
    public static final String METHOD_ROM_DOWNLOAD = "fw_download";
    /** 取消固件下载*/
    public static final String METHOD_ROM_DOWNLOAD_CANCEL  = "cancel_fw_download";
    /** 查询进度*/
    public static final String METHOD_ROM_DOWNLOAD_PROGRESS = "fw_download_progress";

    /**=====================与服务器交互部分OK始=============================*/


    /**====================使用旧底座路由部分  始 ====================---- */
    public static final String METHOD_GET_FIRMWARE_INFO = "get_firmware_info";
    /**
     * Method names for reading router configuration, in the same group as
     * METHOD_GET_FIRMWARE_INFO.
     */
    public static final String METHOD_GET_LAN_CONFIG = "lan_config";
    /** 获取路由器拨号配置信息 */
    public static final String METHOD_DIAL_CONFIG = "dial_config";
    /** 获取路由器静态ip配置信息 */
    public static final String METHOD_STATICIP_CONFIG = "staticip_config";
    /** 获取路由器动态ip配置信息 */
    public static final String METHOD_DYNAMICIP_CONFIG = "dynamicip_config";
    /** 获取路由器无线信息 */
    public static final String METHOD_WIFI_CONFIG = "wifi_config";
    /** 获取路由器参数 */
    public static final String METHOD_ROUTER_INIT_CONFIG = "router_init_config";
    /** 远程界面控制接口 */
    public static final String REMOTE_CONTROL_URL = "/remotectrl/rctrl/user/client_rctrl_request.do";

    /**====================使用旧底座路由部分  终 ====================---- */



    /**服务器指令:获取验证码 */
    public static final String METHOD_GETCODE = "getcode";
    /**服务器指令:登录认证-信息验证 */
    public static final String METHOD_VERIFY_USER_TOKEN = "verify_user_token";
    /**服务器指令:用户更新AccessToken(登录)*/
    public static final String METHOD_UPDATE_USER_TOKEN = "update_access_token";
    /**服务器指令:用户注册 */
    public static final String METHOD_REGISTER = "register";
    /**服务器指令:用户登录 */
    public static final String METHOD_LOGIN = "login";
    /**服务器指令:账号登录 */
    public static final String METHOD_LOGIN_A = "login_a";
    /**服务器指令:密码登录 */
    public static final String METHOD_LOGIN_P = "login_p";
    /**服务器指令:退出登录 */
    public static final String METHOD_LOGOUT = "logout";
    /**服务器指令:用户列表 */
    public static final String METHOD_LIST_USER = "listuser";
    /**服务器指令:查找密码 */
    public static final String METHOD_FIND_PASSWORD = "find_password";
    /**服务器指令:获取短信验证码 */
    public static final String METHOD_GET_MESSAGE_CODE = "get_message_code";
    /**服务器指令: 更新个人信息 */
    public static final String METHOD_UPDATE_NICK_NAME = "updateuserinfo";
    /**服务器指令: 获取个人信息 */
    public static final String METHOD_GET_USERINFO = "get_userinfo";
    /**服务器指令: 修改路由器名称 */
    public static final String METHOD_ROUTER_UPDATE_ROUTER_NAME = "update_router_name";
    /**服务器指令: 路由器休眠 */
    public static final String METHOD_ROUTER_SLEEP = "router_sleep";
    /**服务器指令: 获取路由器休眠状态 */
    public static final String METHOD_ROUTER_SLEEP_STATUS = "router_sleep_status";
    /**服务器指令: 路由器网络唤醒 */
    public static final String METHOD_ROUTER_WAKE = "router_wake";





    /**
     * Server paths for the app list and for uploading and downloading the user portrait.
     */
    public static final String URL_DOWN_LOAD_APP_LIST = "/appmgt/uclient/app_list.do"; //下载url
    public static final String URL_SKYWIFI_USER_PORTRAIT_DOWNLOAD = "/ucloud/user/portrait/download_portrait.do";
    public static final String URL_SKYWIFI_USER_PORTRAIT_UPLOAD = "/ucloud/user/portrait/upload_portrait.do";

    /**
     * Server path for downloading a router picture.
     */
    public static final String URL_SKYWIFI_DOWNLOAD_ROUTER_ICON = "/ucloud/router/download_routerpic.do";

    /** 应用市场接口 */
    public static final String URL_DOWN_LOAD_APP_LOGO = "/appmgt/uclient/app_logo_download.do?logo_uid="; //下载url
    /**
     * File name used for the app package.
     */
    public static final String APK_NAME = "SkyMESHClient.apk";
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000. The product is computed in int
     * and then widened to long. That works here because the result is far below Integer.MAX_VALUE,
     * but a longer span would need long literals such as 24L.
     */
    public static final long APK_TIP_MAX_TIME = 24 * 60 * 60 * 1000; //提示升级的最大时间

     /**错误码。 */
     public static final String ERROR_CODE_NOT_RELATE    = "31223";
     /**
      * 31029 and 31028 also have their own entries in getErrorDes. ERROR_CODE_NOT_RELATE (31223)
      * has no entry there and maps to errorcode_unknow.
      */
     public static final String ERROR_CODE_USER_NOT_BIND = "31029";
     public static final String ERROR_CODE_ROUTER_UNREACHABLE = "31028";
    /** 未与路由器绑定。*/
    public static final String ERROR_CODE_USER_NOT_AUTHORIZED = "31044";
    /** 用户Token已过期 */
    public static final String ERROR_CODE_TOKEN_EXPIRED = "31053";
    /** 路由器上不存在该用户的Token */
    public static final String ERROR_CODE_ROUTER_TOKEN_NOT_EXIST = "31221";
     /**
      * Maps a server error code to a string resource id through a chain of exact String.equals
      * tests. Matching is purely textual, so " 31028" or "031028" would not match. null maps to
      * errorcode_null, any unlisted code maps to errorcode_unknow, and 31053 and 31074 map to 0,
      * which showErrowCode treats as "show nothing". Every literal is distinct, so the order of
      * the tests does not change any result.
      */
     public static int getErrorDes(String errorCode) {
        // Checked first so none of the equals calls below run on null.
        if (errorCode == null) {
            return R.string.errorcode_null;
        } else if (errorCode.equals("3")) {
            return R.string.errorcode_3;

        } else if (errorCode.equals("4")) {
            return R.string.errorcode_4;

        } else if (errorCode.equals("31021")) {
            return R.string.errorcode_31021;

        } else if (errorCode.equals("31023")) {
            return R.string.errorcode_31023;

        } else if (errorCode.equals("31025")) {
            return R.string.errorcode_31025;

        } else if (errorCode.equals("31026")) {
            return R.string.errorcode_31026;

        } else if (errorCode.equals("31027")) {
            return R.string.errorcode_31027;

        } else if (errorCode.equals("31028")) {
            // 31028 is the value of ERROR_CODE_ROUTER_UNREACHABLE.
            return R.string.errorcode_31028;

        } else if (errorCode.equals("31029")) {
            // 31029 is the value of ERROR_CODE_USER_NOT_BIND.
            return R.string.errorcode_31029;

        } else if (errorCode.equals("31030")) {
            return R.string.errorcode_31030;

        } else if (errorCode.equals("31031")) {
            return R.string.errorcode_31031;

        } else if (errorCode.equals("31032")) {
            return R.string.errorcode_31032;

        } else if (errorCode.equals("31038")) {
            return R.string.errorcode_31038;

        } else if (errorCode.equals("31039")) {
            return R.string.errorcode_31039;

        } else if (errorCode.equals("31040")) {
            return R.string.errorcode_31040;

        } else if (errorCode.equals("31041")) {
            return R.string.errorcode_31041;

        } else if (errorCode.equals("31042")) {
            return R.string.errorcode_31042;

        } else if (errorCode.equals("31043")) {
            return R.string.errorcode_31043;

        } else if (errorCode.equals("31044")) {
            // 31044 is the value of ERROR_CODE_USER_NOT_AUTHORIZED.
            return R.string.errorcode_31044;

        } else if (errorCode.equals("31045")) {
            return R.string.errorcode_31045;

        } else if (errorCode.equals("31046")) {
            return R.string.errorcode_31046;

        } else if (errorCode.equals("31047")) {
            return R.string.errorcode_31047;

        } else if (errorCode.equals("31048")) {
            return R.string.errorcode_31048;

        } else if (errorCode.equals("31049")) {
            return R.string.errorcode_31049;

        } else if (errorCode.equals("31050")) {
            return R.string.errorcode_31050;

        } else if (errorCode.equals("31051")) {
            return R.string.errorcode_31051;

        } else if (errorCode.equals("31052")) {
            return R.string.errorcode_31052;

        } else if (errorCode.equals("31053")) {
            // 31053 is ERROR_CODE_TOKEN_EXPIRED. It returns 0 instead of a resource id, so
            // showErrowCode shows no toast for it.
            return 0;

        } else if (errorCode.equals("31054")) {
            return R.string.errorcode_31054;

        } else if (errorCode.equals("31055")) {
            return R.string.errorcode_31055;

        } else if (errorCode.equals("31056")) {
            return R.string.errorcode_31056;

        } else if (errorCode.equals("31057")) {
            return R.string.errorcode_31057;

        } else if (errorCode.equals("31058")) {
            return R.string.errorcode_31058;

        } else if (errorCode.equals("31059")) {
            return R.string.errorcode_31059;

        } else if (errorCode.equals("31060")) {
            return R.string.errorcode_31060;

        } else if (errorCode.equals("31061")) {
            return R.string.errorcode_31061;

        } else if (errorCode.equals("31062")) {
            return R.string.errorcode_31062;

        } else if (errorCode.equals("31063")) {
            return R.string.errorcode_31063;

        } else if (errorCode.equals("31064")) {
            return R.string.errorcode_31064;

        } else if (errorCode.equals("31065")) {
            return R.string.errorcode_31065;

        } else if (errorCode.equals("31066")) {
            return R.string.errorcode_31066;

        } else if (errorCode.equals("31067")) {
            return R.string.errorcode_31067;

        } else if (errorCode.equals("31068")) {
            return R.string.errorcode_31068;

        } else if (errorCode.equals("31069")) {
            return R.string.errorcode_31069;

        } else if (errorCode.equals("31070")) {
            return R.string.errorcode_31070;

        } else if (errorCode.equals("31071")) {
            return R.string.errorcode_31071;

        } else if (errorCode.equals("31072")) {
            return R.string.errorcode_31072;

        } else if (errorCode.equals("31073")) {
            return R.string.errorcode_31073;

        } else if (errorCode.equals("31074")) {
            // Also returns 0, so 31074 is silent in showErrowCode.
            return 0;

        } else if (errorCode.equals("31075")) {
            return R.string.errorcode_31075;

        } else if (errorCode.equals("31076")) {
            return R.string.errorcode_31076;

        } else if (errorCode.equals("31077")) {
            return R.string.errorcode_31077;

        } else if (errorCode.equals("31078")) {
            return R.string.errorcode_31078;

        } else if (errorCode.equals("31079")) {
            return R.string.errorcode_31079;

        } else if (errorCode.equals("31080")) {
            return R.string.errorcode_31080;

        } else if (errorCode.equals("31090")) {
            return R.string.errorcode_31090;

        } else if (errorCode.equals("31091")) {
            return R.string.errorcode_31091;

        } else if (errorCode.equals("31208")) {
            return R.string.errorcode_31208;

        } else if (errorCode.equals("31209")) {
            return R.string.errorcode_31209;

        } else if (errorCode.equals("31210")) {
            return R.string.errorcode_31210;

        } else if (errorCode.equals("31211")) {
            return R.string.errorcode_31211;

        } else if (errorCode.equals("31212")) {
            return R.string.errorcode_31212;

        } else if (errorCode.equals("31213")) {
            return R.string.errorcode_31213;

        } else if (errorCode.equals("31214")) {
            return R.string.errorcode_31214;

        } else if (errorCode.equals("31215")) {
            return R.string.errorcode_31215;

        } else if (errorCode.equals("31216")) {
            return R.string.errorcode_31216;

        } else if (errorCode.equals("31217")) {
            return R.string.errorcode_31217;

        } else if (errorCode.equals("31218")) {
            return R.string.errorcode_31218;

        } else if (errorCode.equals("31219")) {
            return R.string.errorcode_31219;

        } else if (errorCode.equals("31220")) {
            return R.string.errorcode_31220;

        } else if (errorCode.equals("31221")) {
            // 31221 is ERROR_CODE_ROUTER_TOKEN_NOT_EXIST. Unlike the expired-token code, it does
            // get a message.
            return R.string.errorcode_31221;

        } else if (errorCode.equals("31222")) {
            return R.string.errorcode_31222;

        } else if (errorCode.equals("31224")) {
            // 31223 falls between these two tests and has no branch, so it reaches the
            // errorcode_unknow fallback.
            return R.string.errorcode_31224;

        } else if (errorCode.equals("31800")) {
            return R.string.errorcode_31800;

        } else if (errorCode.equals("31801")) {
            return R.string.errorcode_31801;

        } else if (errorCode.equals("31802")) {
            return R.string.errorcode_31802;

        } else if (errorCode.equals("31803")) {
            return R.string.errorcode_31803;

        } else if (errorCode.equals("31804")) {
            return R.string.errorcode_31804;

        } else if (errorCode.equals("41000")) {
            return R.string.errorcode_41000;

        } else if (errorCode.equals("51001")) {
            return R.string.errorcode_51001;

        } else if (errorCode.equals("51002")) {
            return R.string.errorcode_51002;

        } else if (errorCode.equals("51003")) {
            return R.string.errorcode_51003;

        } else if (errorCode.equals("51004")) {
            return R.string.errorcode_51004;

        } else if (errorCode.equals("51005")) {
            return R.string.errorcode_51005;

        }

        // Reached by any non-null code not listed above, for example "31223" or "99999".
        return R.string.errorcode_unknow;
    }

    /**
     * 处理应答错误码提示
     * @param errorCode 应答错误码
     */
    public static final void showErrowCode(Context context, String errorCode) {
        // 0 is the no-message marker from getErrorDes. The check must run before makeText, which
        // expects a real resource id.
        final int errorStr = Constants.getErrorDes(errorCode);
        if(errorStr == 0) {
            return;
        }
        Toast.makeText(context, errorStr, Toast.LENGTH_SHORT).show();
    }
}
