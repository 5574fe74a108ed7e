/*
 * Holds fixed strings: in-app share links that differ only in their last path segment, one per
 * share target, and web addresses for the app's download page, activity pages and icon.
 */
package me.garsavio.matdoctor.constant;

public class Constant {
    /**
     * MatChat 中“链接”的形式为“???://mat/?????/?????/”：<br>
     * 1.“分享”的链接形式为“iot://mat/share/?????/”<br>
     */
    public static final String SHARE_LINK_SMS = "iot://mat/share/sms";
    public static final String SHARE_LINK_QQ = "iot://mat/share/qq";
    public static final String SHARE_LINK_WEIXIN = "iot://mat/share/weixin";
    public static final String SHARE_LINK_WEIXIN_CYCLE = "iot://mat/share/weixin_cycle";
    public static final String SHARE_LINK_SINA_WEIBO = "iot://mat/share/sina_weibo";

    public static final String MASHORT_URL = "http://shop.example/?mm_gxbid=SHOP_TRACKING_ID ";

    public static final String APP_DOWNLAOD_PAGE_URL = "http://www.app-portal.example/andHealth/download.html";
    public static final String APP_ACTIVITY_PAGE_URL = "http://www.app-portal.example/andHealth/andHealth_activity.html";
    /**
     * Holds the same address as APP_DOWNLAOD_PAGE_URL.
     */
    public static final String APP_DOWNLAOD_URL = "http://www.app-portal.example/andHealth/download.html";
    public static final String APP_ICON_URL = "http://www.app-portal.example/images/y14.png";

    public static final String AVTIVITY_URL = "http://www.app-portal.example/luckyTurntable/index.html";
    /**
     * Same index page path as AVTIVITY_URL, but on a numeric host with an explicit port; the name
     * marks it as the test-server address.
     */
    public static final String AVTIVITY_URL_TEST = "http://203.0.113.10:15081/homeportal/luckyTurntable/index.html";
}
