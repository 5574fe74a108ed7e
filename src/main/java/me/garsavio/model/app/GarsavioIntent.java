/*
 * Holds the string constants that name intent actions and broadcast filters, so that senders and
 * receivers across the app share one value rather than repeating literals. Two families sit side
 * by side: short lowercase filter names, and action strings prefixed with a package and class
 * path. Nothing here is computed; every value is a compile-time constant, so Java inlines it into
 * the classes that use it, and a change here only takes effect once those classes are rebuilt.
 */
package me.garsavio.model.app;

public class GarsavioIntent {
    /**
     * A sender and any receiver or manifest filter only match if they use this exact text, so
     * changing the value breaks existing matches even when the field name stays the same.
     */
    public static final String ACTION_AIR_HOSPITAL = "me.garsavio.GarsavioIntent.ACTION_AIR_HOSPITAL";
    /**
     * Unlike the ACTION_ values, these short names carry no package prefix, so each must stay
     * distinct from every other filter string used with the same broadcast mechanism.
     */
    public static final String BADGE_FILTER = "badges";
    public static final String GET_EHR_PROFILES_FINISHED = "ehrprofiles";
    public static final String GET_EHR_RECORDS_FINISHED = "ehrrecords";
    public static final String HOME_MESSAGE_FILTER = "home_message";
    /**
     * The value differs from the field name; code reading or writing under this key must use the
     * text "serviceCode".
     */
    public static final String KEY_NUMBER = "serviceCode";
    public static final String LOGIN_CHANGED = "login_changed";
    public static final String LOGIN_SUCCEED_FILTER = "login_succeed";
    public static final String PAYMENT_SUCCEED_FILTER = "payment_succeed";
    public static final String PLAN_SUBSCRIBED_FILTER = "plan_subscribed";
    public static final String PROBLEM_ASKED_FILTER = "first_problem";
    public static final String SENT_SMS_FILTER = "sent_sms";
    public static final String SHARE_SUCCEED_FILTER = "share_succeed";
    public static final String SHOW_CYACT = "show_cyact";
    public static final String SMS_DELIEVERED_FILTER = "sms_delievered";
    public static final String WECHAT_AUTH_SUCCEED_FILTER = "auth_succeed";
    public static final String ACTION_AUTO_LOGIN = "me.garsavio.GarsavioIntent.ACTION_AUTO_LOGIN";
    public static final String ACTION_BIND_PHONE = "me.garsavio.GarsavioIntent.ACTION_BIND_PHONE";
    public static final String ACTION_CLINIC_HOME = "me.garsavio.GarsavioIntent.ACTION_CLINIC_HOME";
    public static final String ACTION_CLINIC_PROBLEM = "me.garsavio.GarsavioIntent.ACTION_CLINIC_PROBLEM";
    public static final String ACTION_COMMUNITY_DETAIL = "me.garsavio.GarsavioIntent.ACTION_COMMUNITY_DETAIL";
    public static final String ACTION_COMMUNITY_MAIN = "me.garsavio.GarsavioIntent.ACTION_COMMUNITY_MAIN";
    public static final String ACTION_COMMUNITY_POST_DETAIL = "me.garsavio.GarsavioIntent.ACTION_COMMUNITY_POST_DETAIL";
    public static final String ACTION_FORGET_PASS = "me.garsavio.GarsavioIntent.ACTION_FORGET_PASS";
    public static final String ACTION_HOME = "me.garsavio.GarsavioIntent.ACTION_HOME";
    public static final String ACTION_LOGIN = "me.garsavio.GarsavioIntent.ACTION_LOGIN";
    /**
     * The value ends in MY_GARSAVIO without the ACTION_ segment that the field name has;
     * ACTION_PROBLEM_HISTORY and ACTION_VIP_INTRO are the same, so match on the value, never on a
     * string built from the field name.
     */
    public static final String ACTION_MY_GARSAVIO = "me.garsavio.GarsavioIntent.MY_GARSAVIO";
    public static final String ACTION_OPEN_WEBVIEW = "me.garsavio.GarsavioIntent.ACTION_OPEN_WEBVIEW";
    public static final String ACTION_PATIENT_PROFILE = "me.garsavio.GarsavioIntent.ACTION_PATIENT_PROFILE";
    public static final String ACTION_PROBLEM_HISTORY = "me.garsavio.GarsavioIntent.PROBLEM_HISTORY";
    public static final String ACTION_REGISTER = "me.garsavio.GarsavioIntent.ACTION_REGISTER";
    public static final String ACTION_SHOW_MY_TASKS = "me.garsavio.GarsavioIntent.ACTION_SHOW_MY_TASKS";
    public static final String ACTION_START_ASK = "me.garsavio.GarsavioIntent.ACTION_START_ASK";
    public static final String ACTION_SUGGEST = "me.garsavio.GarsavioIntent.ACTION_SUGGEST";
    public static final String ACTION_THIRD_PARTY_LOGIN = "me.garsavio.GarsavioIntent.ACTION_THIRD_PARTY_LOGIN";
    public static final String ACTION_USERCENTER = "me.garsavio.GarsavioIntent.ACTION_USERCENTER";
    public static final String ACTION_VIEW_APP_DOWNLOAD = "me.garsavio.GarsavioIntent.ACTION_VIEW_APP_DOWNLOAD";
    public static final String ACTION_VIEW_DOCTOR_DETAIL = "me.garsavio.GarsavioIntent.ACTION_VIEW_DOCTOR_DETAIL";
    public static final String ACTION_VIEW_DOCTOR_HOME = "me.garsavio.GarsavioIntent.ACTION_VIEW_DOCTOR_HOME";
    public static final String ACTION_VIEW_MY_PROBLEM = "me.garsavio.GarsavioIntent.ACTION_VIEW_MY_PROBLEM";
    public static final String ACTION_VIEW_PROBLEM = "me.garsavio.GarsavioIntent.ACTION_VIEW_PROBLEM";
    public static final String ACTION_VIP_INTRO = "me.garsavio.GarsavioIntent.VIP_INTRO";
    public static final String ACTION_VIP_PAY = "me.garsavio.GarsavioIntent.ACTION_VIP_PAY";
    public static final String ACTION_WEAR_DETAIL = "me.garsavio.GarsavioIntent.ACTION_WEAR_DETAIL";
    public static final String ACTION_WEAR_MAIN = "me.garsavio.GarsavioIntent.ACTION_WEAR_MAIN";
    public static final String ACTION_WEAR_REPORT = "me.garsavio.GarsavioIntent.ACTION_WEAR_REPORT";
}
