/*
 * Holds the logged-in account as a process-wide singleton whose fields mirror a private
 * SharedPreferences file, so the state survives restarts. The constructor reloads every persisted
 * field, sets the problem-today flag from the stored active day, and pushes any stored cookie into
 * the WebView cookie store. Most setters write through to preferences at once, while nick, free,
 * level, golds, VIP time range and button text stay in memory only. setIsLoggedIn(true) saves the
 * whole field set and setIsLoggedIn(false) or logout clears it. Helpers also build a derived
 * username and an MD5-hashed password.
 */
package me.garsavio.model.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.tencent.tauth.Tencent;

import java.net.CookieHandler;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.garsavio.G7Annotation.Service.SV;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.NetworkConfig;
import me.garsavio.model.utils.RefreshService;

public class User {

    /**
     * 请求服务器返回user的相关信息调用user实例的setLoginResult的方法
     */
    protected static Handler sHandler = null;

    public String getToken() {
        return mToken;
    }

    public void setToken(String mToken) {
        this.mToken = mToken;
        mPreferences.edit().putString(TOKEN_KEY, mToken).commit();
    }

    public String getPhoneNo() {
        return mPhoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.mPhoneNo = phoneNo;
        mPreferences.edit().putString(PHONE_NO_KEY, mPhoneNo).commit();
    }

    /**
     * Integer codes stored under ACCOUNT_TYPE_KEY. 0 is also the default read when nothing is
     * stored, which makes isHasBindPhone return true.
     */
    public static class AccountType {
        public static final int GARSAVIO_ACCOUNT = 0;
        public static final int SINA_ACCOUNT = 1;
        public static final int QQ_ACCOUNT = 2;
        public static final int LEYU_ACCOUNT = 3;
        public static final int WEIXIN_ACCOUNT = 4;
        public static final int HUAWEI_ACCOUNT = 5;
        public static final int SMS_ACCOUNT = 6;
    }

    /**
     * The three predicates compare these strings with equals, so a stored status outside these
     * values makes isVip, isVipExpire and isNotVip all false.
     */
    public static class VipStatus {
        public static final String NOT_VIP = "not_vip";
        public static final String VIP = "vip";
        public static final String EXPIRE_VIP = "used_vip";
    }

    public static class VipType {
        public static final String ALIPAY = "alipay";
        public static final String TELECOM = "telecom";
        public static final String UNICOM = "unicom";
    }
    private static final String ACCOUNT_TYPE_KEY = "accountType";
    public static final String DISPLAY_NAME_KEY = "display_name";
    private static final String COOKIE_KEY = "cookie";
    public static final String IMAGE_KEY = "image";
    /**
     * The key is used verbatim in the preferences file. Respelling it would make existing data
     * read the default false and appear logged out.
     */
    private static final String IS_LOGGEDIN_KEY = "is_loogedin";
    private static final String BIND_PHONE_KEY = "phone_bind";
    public static final String NAME_KEY = "name";
    private static final String NICK_KEY = "nick";
    private static final String PASS_KEY = "pass";
    private static final String VIP_STATUS = "vip_status";
    private static final String VIP_TYPE = "vip_type";
    private static final String HAS_BIND_PHONE_KEY = "is_bindphone";
    private static final String HAS_FREE_KEY = "is_free";
    private static final String LEVEL = "user_level";
    private static final String GOLDS = "user_golds";
    /**
     * Holds the last day a problem was appended, as yyyyMMdd text; the constructor compares it
     * with the current time.
     */
    private static final String LAST_ACTIVE_DAY_KEY = "activeDay";
    public static final String TOKEN_KEY = "token";
    public static final String PHONE_NO_KEY = "phone_no";
    private static final String SHOW_WEARABLE_EQUIP = "show_wearable_equip";
    public static final String PREF_NAME = "autologin";
    private static final String DEFAULT_EHR_ID = "default_ehr_id";
    protected static User sUser;
    protected Context mContext;
    protected String mImage;

    protected String mDisplayName;
    private boolean mIsLoggedIn = false;
    private String mCookie;
    private String mUsername;

    private String mPassword;

    protected boolean mHasBindPhone;
    private String mVipType = VipType.ALIPAY;
    private String mVipStatus = VipStatus.NOT_VIP;
    private boolean mHasFree;
    private String mVipTimeRange;
    private String mNick;
    private String mVipButtonText;
    private int mAccountType; //取值见 AccountType
    private boolean mAppendedProblemToday = false;
    private int mLevel = 0;
    private int mGolds = 0;
    private SharedPreferences mPreferences;
    private String mToken;
    private String mPhoneNo;

    public void appendProblem() {
        mAppendedProblemToday = true;
        mPreferences.edit().putString(LAST_ACTIVE_DAY_KEY, getDateFormat().format(new Date()))
                .commit();
        SV.startService(mContext, "replies_pull");
    }

    public boolean isLoggedIn() {
        return mIsLoggedIn;
    }

    public boolean isVipAlipay() {
        return this.mVipType.equals(VipType.ALIPAY);
    }

    public boolean isVipTelecom() {
        return this.mVipType.equals(VipType.TELECOM);
    }

    public boolean isVipUnicom() {
        return this.mVipType.equals(VipType.UNICOM);
    }

    public boolean isVip() {
        return this.mVipStatus.equals(VipStatus.VIP);
    }

    public boolean isVipExpire() {
        return this.mVipStatus.equals(VipStatus.EXPIRE_VIP);
    }

    public boolean isNotVip() {
        return this.mVipStatus.equals(VipStatus.NOT_VIP);
    }

    /**
     * Every persisted field is read back from PREF_NAME with an empty or zero default. Level and
     * golds are reloaded even though their setters do not persist them.
     */
    @SuppressLint("HandlerLeak")
    public User(Context context) {
        this.mContext = context;
        this.mPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        this.mDisplayName = mPreferences.getString(DISPLAY_NAME_KEY, "");
        this.mImage = mPreferences.getString(IMAGE_KEY, "");
        this.mUsername = mPreferences.getString(NAME_KEY, "");
        this.mPassword = mPreferences.getString(PASS_KEY, "");
        this.mAccountType = mPreferences.getInt(ACCOUNT_TYPE_KEY, 0);
        this.mCookie = mPreferences.getString(COOKIE_KEY, "");
        this.mNick = mPreferences.getString(NICK_KEY, "");
        this.mToken = mPreferences.getString(TOKEN_KEY, "");
        this.mPhoneNo = mPreferences.getString(PHONE_NO_KEY, "");
        this.mIsLoggedIn = mPreferences.getBoolean(IS_LOGGEDIN_KEY, false);
        this.mVipStatus = mPreferences.getString(VIP_STATUS, VipStatus.NOT_VIP);
        this.mVipType = mPreferences.getString(VIP_TYPE, VipType.ALIPAY);
        this.mHasBindPhone = mPreferences.getBoolean(HAS_BIND_PHONE_KEY, false);
        this.mHasFree = mPreferences.getBoolean(HAS_FREE_KEY, false);
        this.mLevel = mPreferences.getInt(LEVEL, 0);
        this.mGolds = mPreferences.getInt(GOLDS, 0);
        String strDate = mPreferences.getString(LAST_ACTIVE_DAY_KEY, "");
        // Starts true; only a parseable stored day more than seven days (604,800,000 ms) old turns
        // it false. The parsed day is at midnight, so for a day stored seven days ago with the
        // time now at noon, 604,800,000 + 43,200,000 = 648,000,000 exceeds the limit and gives
        // false. An empty or unparsable value keeps true.
        this.mAppendedProblemToday = true;
        try {
            if (!TextUtils.isEmpty(strDate)) {
                Date parseActiveDay = getDateFormat().parse(strDate);
                Date today = new Date();
                if ((today.getTime() - parseActiveDay.getTime()) > (7 * 24 * 60 * 60 * 1000)) {
                    mAppendedProblemToday = false;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
            this.mAppendedProblemToday = true;
        }
        // Copies a stored session cookie into the WebView store so web pages share the session
        // from startup.
        syncWapCookie();
    }

    /**
     * A fresh formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe. The
     * fixed locale keeps the yyyyMMdd text independent of the device locale.
     */
    private SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    }

    /**
     * Returns the existing singleton whatever its class, so after MatUser.getMatUser this returns
     * the MatUser. Only the first call with no singleton creates a plain User.
     */
    public static User getUser(Context context) {
        if (sUser == null) {
            sUser = new User(context);
        }
        return sUser;
    }

    public String getVipButtonText() {
        return this.mVipButtonText;
    }

    public void setVipButtonText(String vipButtonText) {
        this.mVipButtonText = vipButtonText;
    }

    /**
     * LocalBroadcastManager.sendBroadcast delivers asynchronously on the main thread, so receivers
     * see mIsLoggedIn already updated even though the broadcast is sent first.
     */
    public void setIsLoggedIn(boolean isLoggedIn) {
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("login_changed"));
        mIsLoggedIn = isLoggedIn;
        // Writes every in-memory field in one commit, which persists values that callers such as
        // MatUser assigned to fields directly.
        if (isLoggedIn) {
            mPreferences.edit().putString(DISPLAY_NAME_KEY, this.mDisplayName)
                    .putString(IMAGE_KEY, this.mImage).putString(NAME_KEY, this.mUsername)
                    .putString(PASS_KEY, this.mPassword)
                    .putBoolean(IS_LOGGEDIN_KEY, this.mIsLoggedIn)
                    .putString(NICK_KEY, this.mNick)
                    .putString(COOKIE_KEY, this.mCookie)
                    .putInt(ACCOUNT_TYPE_KEY, this.mAccountType)
                    .putBoolean(HAS_BIND_PHONE_KEY, this.mHasBindPhone)
                    .putString(VIP_STATUS, this.mVipStatus)
                    .putString(VIP_TYPE, this.mVipType)
                    .putBoolean(HAS_FREE_KEY, this.mHasFree).putInt(LEVEL, 0).putInt(GOLDS, 0)
                    .putString(TOKEN_KEY, mToken)
                    .putString(PHONE_NO_KEY, mPhoneNo)
                    .commit();

            if (hasProblemOperationToday()) {
                SV.startService(mContext, "replies_pull");
            }
        } else {
            // Logging out resets the fields and stored values to their defaults. The in-memory
            // mAccountType is left as it was, and logout relies on this for its QQ check.
            this.mDisplayName = "";
            this.mImage = "";
            this.mUsername = "";
            this.mPassword = "";
            this.mCookie = "";
            this.mNick = "";
            this.mToken = "";
            this.mPhoneNo = "";
            this.mVipStatus = VipStatus.NOT_VIP;
            this.mVipType = VipType.ALIPAY;
            this.mHasFree = false;
            this.mHasBindPhone = false;
            mPreferences.edit().putString(DISPLAY_NAME_KEY, "").putString(IMAGE_KEY, "")
                    .putString(NAME_KEY, "").putString(PASS_KEY, this.mPassword)
                    .putString(NICK_KEY, "").putString(COOKIE_KEY, this.mCookie)
                    .putBoolean(IS_LOGGEDIN_KEY, this.mIsLoggedIn)
                    .putInt(ACCOUNT_TYPE_KEY, 0)
                    .putBoolean(HAS_BIND_PHONE_KEY, this.mHasBindPhone)
                    .putString(BIND_PHONE_KEY, "")
                    .putString(VIP_STATUS, this.mVipStatus).putString(VIP_TYPE, this.mVipType)
                    .putBoolean(HAS_FREE_KEY, this.mHasFree)
                    .putString(TOKEN_KEY, mToken)
                    .putString(PHONE_NO_KEY, mPhoneNo)
                    .commit();
        }
    }

    public void setUsername(String userName) {
        this.mUsername = userName;

        mPreferences.edit().putString(NAME_KEY, this.mUsername).commit();
    }

    public String getUsername() {
        return this.mUsername;
    }

    public void setPassword(String password) {
        this.mPassword = password;
        mPreferences.edit().putString(PASS_KEY, this.mPassword).commit();
    }

    public void setAccountType(int type) {
        this.mAccountType = type;
        mPreferences.edit().putInt(ACCOUNT_TYPE_KEY, type).commit();
    }

    public int getAccountType() {
        return this.mAccountType;
    }

    public String getPassword() {
        return this.mPassword;
    }

    /**
     * Returns the display name, not mNick; the result is an empty string when the display name is
     * null or empty.
     */
    public String getNick() {
        return !TextUtils.isEmpty(mDisplayName) ? mDisplayName : "";
    }

    public void setNick(String nickName) {
        this.mNick = nickName;
    }

    public String getCookie() {
        return this.mCookie;
    }

    /**
     * Persists the cookie and pushes it into the WebView store at once.
     */
    public void setCookie(String strCookie) {
        this.mCookie = strCookie;
        mPreferences.edit().putString(COOKIE_KEY, this.mCookie).commit();
        syncWapCookie();
    }

    public boolean hasProblemOperationToday() {
        return mAppendedProblemToday;
    }

    /**
     * Account type GARSAVIO_ACCOUNT (the default 0) always counts as bound, whatever the stored
     * flag says.
     */
    public boolean isHasBindPhone() {
        if (this.mAccountType == AccountType.GARSAVIO_ACCOUNT) {
            return true;
        }
        return this.mHasBindPhone;
    }

    public void setHasBindPhone(boolean b) {
        this.mHasBindPhone = b;
        mPreferences.edit().putBoolean(HAS_BIND_PHONE_KEY, b).commit();
    }
    /**
     * The bound number lives only in preferences, with no field. setBindPhone stores it trimmed,
     * and stores an empty string for null or empty input.
     */
    public String getBindPhone() {
        return mPreferences.getString(BIND_PHONE_KEY, "");
    }

    public void setBindPhone(String phone) {
        phone = TextUtils.isEmpty(phone) ? "" : phone.trim();
        mPreferences.edit().putString(BIND_PHONE_KEY, phone).commit();
    }
    public boolean isHasFree() {
        return mHasFree;
    }

    public void setHasFree(boolean b) {
        this.mHasFree = b;
    }

    public void setVipStatus(String vipStatus) {
        this.mVipStatus = vipStatus;
        mPreferences.edit().putString(VIP_STATUS, this.mVipStatus).commit();
    }

    public void setVipType(String vipType) {
        this.mVipType = vipType;
        mPreferences.edit().putString(VIP_TYPE, this.mVipType).commit();
    }

    public String getDisplayName() {
        return this.mDisplayName;
    }

    public void setDisplayName(String displayName) {
        this.mDisplayName = displayName;
        mPreferences.edit().putString(DISPLAY_NAME_KEY, this.mDisplayName)
                .commit();
    }

    public String getImage() {
        return this.mImage;
    }

    public void setImage(String image) {
        this.mImage = image;
        mPreferences.edit().putString(IMAGE_KEY, this.mImage).commit();
    }

    public String getVipTimeRange() {
        return this.mVipTimeRange;
    }

    public void setVipTimeRange(String vipTimeRange) {
        this.mVipTimeRange = vipTimeRange;
    }

    /**
     * Clears the account first. getAccountType below still sees the previous type because
     * setIsLoggedIn(false) does not reset mAccountType.
     */
    public void logout() {
        setIsLoggedIn(false);
        RefreshService.setRefresh(RefreshService.Key.PATIENT_PROFILE_LIST);

        // Session cookies are removed from both the WebView store and the default java.net
        // CookieHandler store. The cast chosen depends on the API level.
        CookieManager.getInstance().removeAllCookie();
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion < android.os.Build.VERSION_CODES.GINGERBREAD) {
            ((me.garsavio.G7Annotation.Network.Http.HttpRequest.OS.CookieManager) CookieHandler.getDefault())
                    .getCookieStore().removeAll();
        } else {
            ((java.net.CookieManager) CookieHandler.getDefault())
                    .getCookieStore().removeAll();
        }

        // QQ logins also sign out of the Tencent client created with the app's QQ key.
        if (getAccountType() == AccountType.QQ_ACCOUNT) {
            Tencent mTencent = Tencent.createInstance(
                    mContext.getString(R.string.QQ_KEY), mContext);
            mTencent.logout(mContext);
        }
    }

    /**
     * Does nothing for an empty cookie. Otherwise the same cookie string is set for both
     * configured hosts and then flushed through CookieSyncManager when one exists.
     */
    protected void syncWapCookie() {
        if (!TextUtils.isEmpty(mCookie)) {
            CookieManager cm = CookieManager.getInstance();
            cm.setAcceptCookie(true);
            cm.setCookie(NetworkConfig.getInstance(mContext).onlineHost(), this.mCookie);
            cm.setCookie(NetworkConfig.getInstance(mContext).mainHost(), this.mCookie);
            CookieSyncManager csm = CookieSyncManager.getInstance();
            if (csm != null) {
                csm.sync();
            }
        }
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public int getGolds() {
        return mGolds;
    }

    public void setGolds(int golds) {
        mGolds = golds;
    }
    public String usernameForGarsavio(String name){
    	return String.format("@mat@%s",name);
    }
    /**
     * The password is wrapped in a fixed prefix and suffix and then hashed, so the result is
     * always 32 lowercase hex characters, even for an empty password.
     */
    public String pwdForGarsavio(String pwd){
    	String result = String.format("mat_%s_examplecorp",pwd);
    	return md5Encode(result);
    }
    /**
     * Returns the lowercase hex MD5 of input's bytes in the platform default charset. It returns
     * an empty string if MD5 is unavailable.
     */
    public String md5Encode(String input) {
		StringBuilder hexString = new StringBuilder();
		try {
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			
			byte messageDigest[] = algorithm.digest(input.getBytes());

			for (int i = 0; i < messageDigest.length; i++) {
				// 加 0x100 保证每个字节都输出两位十六进制
				String hex = Integer.toHexString((0xFF & messageDigest[i]) | 0x100).substring(1, 3);
				hexString.append(hex);
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return hexString.toString();
	}

}
