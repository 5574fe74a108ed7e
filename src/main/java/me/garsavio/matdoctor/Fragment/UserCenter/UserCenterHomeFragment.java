/*
 * Drives the user-center screen: it switches between logged-in and logged-out views, polls for
 * unread messages, and shows the user's service balance, monthly plan and invite code. On each
 * resume, refreshViews re-reads the stored login state. For logged-in users it first paints
 * service figures from cached preferences, then sends network requests whose success callbacks
 * repaint the same views and write the cache back. Badge polling runs a TimerTask whose ticks post
 * to mBadgeHandler, which calls checkBadge. checkBadge shows the local unread count and asks the
 * server whether anything newer exists, starting a message sync whose listener repaints the badge.
 * initView must run before any of this, because it creates the message manager and the handler.
 */
package me.garsavio.matdoctor.Fragment.UserCenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.OS.SafeHandler;
import me.garsavio.G7Annotation.Utils.PreferenceUtils;
import me.garsavio.askdoc.DoctorService.AskDoctor.History.ServiceHisTabActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.SuggestionActivity;
import me.garsavio.askdoc.DoctorService.vip.MatPayGoodsActivity;
import me.garsavio.askdoc.DoctorService.vip.MatVipCenterActivity;
import me.garsavio.base.activity.account.GarsavioLoginActivity40;
import me.garsavio.base.fragment.CYDoctorNetworkFragment;
import me.garsavio.base.image.WebImageView;
import me.garsavio.base.statistics.UsageInfoUploadService;
import me.garsavio.matdoctor.Activities.MatCommonWebviewActivity;
import me.garsavio.matdoctor.Activities.UserCenter.MessageActivity;
import me.garsavio.matdoctor.Activities.UserCenter.SettingHelpActivity;
import me.garsavio.matdoctor.DataManager40.MessageDataManager;
import me.garsavio.mediacenter.healthprogram.HealthProgramListActivity;
import me.garsavio.matdoctor.R;
import me.garsavio.matdoctor.tools.ConfigUtils;
import me.garsavio.model.data.mat.MatPayGoods;
import me.garsavio.model.data.mat.MatPayService;
import me.garsavio.model.data.usercenter.MessageBadgeInfo;
import me.garsavio.model.data.usercenter.VipIntro;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.MatGetInviteCodeOperation;
import me.garsavio.model.network.weboperations.MatOperation;
import me.garsavio.model.network.weboperations.MatQueryUsableServiceOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;
import me.garsavio.model.user.User;

@ContentView(idStr = "fragment_user_center")
public class UserCenterHomeFragment extends CYDoctorNetworkFragment {
    /**
     * One Timer lives as long as the fragment. Each resume schedules a new task on it, and
     * onDestroy cancels the Timer itself.
     */
    private Timer mTimer = new Timer();
    /**
     * Local unread count from the latest checkBadge. The server callback uses it to decide whether
     * the badge stays visible.
     */
    private int mBadges = 0;
    /**
     * Preference key for the last reply time in milliseconds, stored as a string. The default "-1"
     * means no reply has been recorded.
     */
    public static final String LAST_REPLY_TAG = "last_reply_time";

    @ViewBinding(idStr = "user_drawer_portrait_wiv")
    private WebImageView mPortraitView;
    @ViewBinding(idStr = "user_drawer_username_tv")
    private TextView mUserNameView;
    @ViewBinding(idStr = "usercenter_logout_portrait_iv")
    private ImageView mPortraitLogoutView;
    @ViewBinding(idStr = "usercenter_login_portrait_rl")
    private RelativeLayout mPortraitLoginView;
    @ViewBinding(idStr = "usercenter_login_button_logout_btn")
    private Button mLoginButton;
    @ViewBinding(idStr = "usercenter_message_badge_tv")
    private TextView mMessageBadge;

    @ViewBinding(idStr = "usercenter_service_login_rl")
    private RelativeLayout mServiceView;

    @ViewBinding(idStr = "usercenter_recharge_login_rl")
    private RelativeLayout mSignupView;
    /**
     * Task from the most recent startCheckBadge, kept so onPause can cancel it.
     */
    private TimerTask mTimerTaskBadge;
    /**
     * Message code that links timer ticks to the checkBadge call in the handler.
     */
    private final int BADGE_HANDLER_KEY = 1;

    @ViewBinding(idStr = "usercenter_message_login_rl")
    private RelativeLayout mRLMessage;

    @ViewBinding(idStr = "usercenter_message_login_tv")
    private TextView mMessage;

    @ViewBinding(idStr = "usercenter_health_program_tv")
    private TextView mHealthProgramView;

    @ViewBinding(idStr = "user_drawer_remaindays_tv")
    private TextView mRemainDaysTV;

    @ViewBinding(idStr = "user_drawer_remaintimes_ll")
    private LinearLayout mRemainTimesLL;
    @ViewBinding(idStr = "user_drawer_noremaintimes_tv")
    private TextView mNoRemainTimesTV;
    @ViewBinding(idStr = "user_drawer_remaintimes_tv")
    private TextView mRemainTimesTV;

    @ViewBinding(idStr = "user_drawer_limitdate_ll")
    private LinearLayout mLimiteDateLL;
    @ViewBinding(idStr = "user_drawer_nolimitdate_tv")
    private TextView mNoLimiteDateTV;
    @ViewBinding(idStr = "user_drawer_limitdate_tv")
    private TextView mLimiteDateTV;

    @ViewBinding(idStr = "usercenter_service_chargebymonth_state_tv")
    private TextView mChargeByMonthState;
    @ViewBinding(idStr = "usercenter_service_chargebymonth_price_tv")
    private TextView mChargeByMonthPrice;

    @ViewBinding(idStr = "user_drawer_tv_level")
    private TextView mTvLevel;
    @ViewBinding(idStr = "user_drawer_tv_coin")
    private TextView mCoinTextView;

    @ViewBinding(idStr="my_invite_code_tv")
    private TextView mMyInviteCode;
    @ViewBinding(idStr="invite_register_rl")
    private RelativeLayout mInviteRegister;

    /**
     * These keys cache service state as strings, so fetchMatServiceIntro can paint figures before
     * the network answers.
     */
    private static final String KEY_CAN_USE_TIME = "mat_can_use_time";
    private static final String KEY_LIMITE_DATE = "mat_limite_date";
    private static final String KEY_IS_CHARDE_BY_MONTH = "mat_is_charge_by_month";
    private static final String KEY_PRICE_CHARGE_BY_MONTH = "mat_price_charge_by_month";
    private MessageDataManager mMessageManager;
    private MessageDataManager.MessageSyncListener mMessageUpListener;
    private VipIntro mVipIntro;
    /**
     * Key for the cached invite code. getInviteCode writes it and fetchMatServiceIntro reads it.
     */
    public static final String MAT_MY_INVITE_CODE = "mat_my_invite_code";
    private boolean mUsePhone = true;

    /**
     * Created in initView. Timer ticks post here so that checkBadge runs through the handler and
     * not on the Timer's background thread.
     */
    private SafeHandler mBadgeHandler;

    public UserCenterHomeFragment() {
        // Runs when a message sync ends and repaints the badge with the manager's new count,
        // hiding it at zero. It depends on mMessageManager, which is set in initView.
        mMessageUpListener = new MessageDataManager.MessageSyncListener() {
            @Override
            public void onSyncEnd(boolean finished) {
                int c = mMessageManager.getNewCount();
                if (c > 0) {
                    mMessageBadge.setVisibility(View.VISIBLE);
                    mMessageBadge.setText("" + c);
                } else {
                    mMessageBadge.setVisibility(View.GONE);
                }
            }
        };
    }

    // 更新消息盒子,检查消息
    public void checkBadge() {
        // Stage one paints the locally known count at once. Stage two, below, asks the server
        // whether newer messages exist.
        mBadges = mMessageManager.getNewCount();
        if (mBadges > 0) {
            mMessageBadge.setVisibility(View.VISIBLE);
            mMessageBadge.setText("" + mBadges);

        } else {
            mMessageBadge.setVisibility(View.GONE);
        }

        // If the server reports new messages, startSync runs and its listener later repaints the
        // badge with the fresh count. Otherwise, visibility follows the local count from stage
        // one.
        getScheduler().sendOperation(
                new SimpleOperation(buildBadgeUrl(), MessageBadgeInfo.class, new WebOperation.WebOperationCallback() {
                    @Override
                    public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
                        MessageBadgeInfo obj = (MessageBadgeInfo) data.getData();
                        if (obj.hasNew) {
                            mMessageManager.startSync();
                        } else {
                            if (mBadges <= 0) {
                                mMessageBadge.setVisibility(View.GONE);
                            } else {
                                mMessageBadge.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void operationExecutedFailed(WebOperation operation, Exception e) {
                        // On failure the error is only logged, and the badge keeps its local
                        // state.
                        Log.e("DEBUG, badge exception", e.toString());
                    }
                }));
    }

    /**
     * Zero delay makes the first check run immediately. The period is chosen once here, so it only
     * changes on the next resume.
     */
    public void startCheckBadge() {
        mTimerTaskBadge = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's thread, so it posts a message instead of touching
                // views.
                Message message = new Message();
                message.what = BADGE_HANDLER_KEY;
                mBadgeHandler.sendMessage(message);
            }
        };
        mTimer.schedule(mTimerTaskBadge, 0, getSyncPeriod());
    }


    /**
     * Polls every 30 s when no reply time is stored (-1) or the last reply is at most 5 minutes
     * old, and every 10 minutes otherwise. For example, a reply 2 minutes ago gives 120000 ≤
     * 300000, so 30 s; a reply 20 minutes ago gives 10 minutes.
     */
    private long getSyncPeriod() {
        long syncTime;
        final long MIN_5 = 5 * 60 * 1000;
        final long SHORT_PERIOD = 30 * 1000;
        final long CORE_PERIOD = 10 * 60 * 1000;
        if ((getLastReplyTime() == -1) || (new Date().getTime() - getLastReplyTime() <= MIN_5)) {
            syncTime = SHORT_PERIOD;
        } else {
            syncTime = CORE_PERIOD;
        }
        return syncTime;
    }

    private long getLastReplyTime() {
        return Long.parseLong(PreferenceUtils.get(getAppContext(), LAST_REPLY_TAG, "-1"));
    }

    /**
     * Builds a relative path. With no stored last message time it sends no query parameter;
     * otherwise each space in the time becomes %20 so the value fits in the query string.
     */
    private String buildBadgeUrl() {
        String time = mMessageManager.getLastTime();
        String rel;
        if (TextUtils.isEmpty(time)) {
            rel = String.format("/api/v6/message_badge/");
        } else {
            rel = String.format("/api/v6/message_badge/?last_message_time=%s", time.replace(" ", "%20"));
        }
        return rel;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        // The manager and its listener must exist before any checkBadge, and onResume can start
        // polling right after this.
        mMessageManager = new MessageDataManager(getActivity());
        mMessageManager.setSyncListener(mMessageUpListener);
        // The handler reacts only to BADGE_HANDLER_KEY; other message codes just go to the
        // superclass.
        mBadgeHandler = new SafeHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == BADGE_HANDLER_KEY) {
                    checkBadge();
                }
            }
        };

        User user = User.getUser(getAppContext());
        // Sets the first visibility from the stored login state. refreshViews repeats this on
        // every resume.
        showLoginViews(user.isLoggedIn());

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads login state on every resume, because login can change while another screen is
        // showing.
        refreshViews();
        if (User.getUser(getAppContext()).isLoggedIn()) {
            // Only logged-in users are polled, and onPause cancels the task started here.
            startCheckBadge();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels only the current task, so the shared Timer stays usable for the next resume.
        if (mTimerTaskBadge != null) {
            mTimerTaskBadge.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the Timer's thread along with any tasks still scheduled on it.
        mTimer.cancel();
    }

    /**
     * Logged out shows the placeholder portrait and login button. Logged in shows the real
     * portrait, the service row and the recharge row instead.
     */
    public void showLoginViews(boolean isLoggedIn) {
        mPortraitLogoutView.setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);
        mLoginButton.setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);
        mPortraitLoginView.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
        mServiceView.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
        mSignupView.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);

        if (isLoggedIn) {
            User user = User.getUser(getAppContext());
            mPortraitView.setDefaultResourceId(R.drawable.icon_default_user_photo);
            // The phone number serves as the display name, and a placeholder string is used when
            // it is empty.
            String username = user.getPhoneNo();
            if(TextUtils.isEmpty(username)) {
                username = getAppContext().getString(R.string.usercenter_no_nickname);
            }
            mUserNameView.setText(username);

            // Loads the remote image when a URL is stored; otherwise it shows the default
            // drawable.
            if (!TextUtils.isEmpty(user.getImage())) {
                mPortraitView.setImageURL(user.getImage(), getAppContext());
            } else {
                mPortraitView.setImageResource(R.drawable.icon_default_user_photo);
            }
        }
    }

    @Deprecated
    private void showPhoneNumIfBinded(User user, boolean isLoggedByGarsavioDoctor) {
    }

    @Deprecated
    private void showPrivilegesOrBindView(User user, boolean isLoggedByGarsavioDoctor) {
    }

    /**
     * When logged in, also starts the service, price and invite-code requests through
     * fetchMatServiceIntro. The invite rows are null-checked before their visibility is set.
     */
    public void refreshViews() {
        User user = User.getUser(getAppContext());
        showLoginViews(user.isLoggedIn());
        if (user.isLoggedIn()) {
            fetchMatServiceIntro();
            if(mInviteRegister!=null){
                mInviteRegister.setVisibility(View.VISIBLE);
            }
            if(mMyInviteCode!=null){
                mMyInviteCode.setVisibility(View.VISIBLE);
            }
        }else{
            if(mInviteRegister!=null){
                mInviteRegister.setVisibility(View.GONE);
            }
            if(mMyInviteCode!=null){
                mMyInviteCode.setVisibility(View.GONE);
            }
        }

    }

    @ClickResponder(idStr = "usercenter_login_button_logout_btn")
    protected void onClickLoginButton(View view) {
        NV.o(this, GarsavioLoginActivity40.class);
    }

    protected void onClickHisService(View view) {
        NV.o(this, ServiceHisTabActivity.class, "f0", "a");
    }

    @ClickResponder(idStr = "usercenter_message_login_rl")
    protected void onClickMessage(View view){
        NV.o(this, MessageActivity.class);
    }

    @ClickResponder(idStr = "usercenter_recharge_login_rl")
    protected void onClickGotoVip(View view){
        final User user = User.getUser(getAppContext());
        UsageInfoUploadService.recordUsageInfo("Individual_center", "vip_center_page", "click");
        if(user.isLoggedIn()){
            // The VIP flag comes from the cached monthly-charge value, which the service query in
            // fetchMatServiceIntro refreshes. A logged-out user gets the login action string
            // instead.
            boolean is_vip = Boolean.parseBoolean(PreferenceUtils.get(getAppContext(), KEY_IS_CHARDE_BY_MONTH, "false"));
            NV.o(this, MatVipCenterActivity.class, "mat_vip_center_is_vip", is_vip);
        }else{
            NV.o(this,"me.garsavio.GarsavioIntent.ACTION_LOGIN");
        }
    }

    @ClickResponder(idStr="usercenter_health_program_tv")
    protected void onClickHealthProgram(View view){
        NV.o(this, HealthProgramListActivity.class);
    }

    @ClickResponder(idStr="usercenter_service_login_rl")
    protected void onClickMyService(View view){
        UsageInfoUploadService.recordUsageInfo("Individual_center", "service_history_page", "click");
        NV.o(this, ServiceHisTabActivity.class);
    }

    @ClickResponder(idStr="usercenter_setting_tv_rl")
    protected void onClickSetting(View view){
        UsageInfoUploadService.recordUsageInfo("Individual_center", "set_help_page", "click");
        NV.o(this, SettingHelpActivity.class);
    }

    @ClickResponder(idStr="usercenter_suggest_tv_rl")
    protected void onClickRecommend(View view){
        UsageInfoUploadService.recordUsageInfo("Individual_center", "feedback_page", "click");
        NV.o(this, SuggestionActivity.class, "k1", "mat_user_center");
    }
    @ClickResponder(idStr="invite_register_rl")
    protected void onClickGotoInvite(View view){
        final User user = User.getUser(getAppContext());
        UsageInfoUploadService.recordUsageInfo("Individual_center", "vip_center_page", "click");
        if(user.isLoggedIn()){
            // The username goes in only when it is non-empty, and the token only after a username.
            // For example, "u" and "t" give "?username=u&token=t", while an empty username gives
            // "" even when a token exists.
            String param = "";
            String username = user.getUsername();
            String token = user.getToken();
            if(!TextUtils.isEmpty(username)){
                param = "?username="+username;
                if(!TextUtils.isEmpty(token)){
                    param+="&token="+token;
                }
            }
            String activty_url;
            // The config's test flag picks the test host; otherwise the production page is used.
            if(ConfigUtils.isOnTest()){
                activty_url = "http://203.0.113.66:15081/homeportal/luckyTurntable/index.html";
            }else{
                activty_url = "https://www.invite-portal.example/luckyTurntable/index.html";
            }
            // The full URL goes in extra "z5" and the invite title string in "z6".
            NV.o(getActivity(), MatCommonWebviewActivity.class,
                    "z5", activty_url+param,
                    "z6", getString(R.string.mat_invite_present)
            );
        }else{
            // Logged-out users only get a toast; no page is opened.
            Toast.makeText(getAppContext(), "请先登录获取推荐码",Toast.LENGTH_LONG).show();
        }
    }
    @Override
    protected void parseExtras() {
        super.parseExtras();
        // URI values are read after the base class has parsed its own extras.
        parseExtrasFromUri();
    }

    /**
     * A last path segment of "use_phone" sets the flag true and "not_use_phone" sets it false. Any
     * other segment, or no URI data, keeps the default true.
     */
    private void parseExtrasFromUri() {
        Intent intent = getActivity().getIntent();
        Uri data = intent.getData();
        if(data != null) {
            String lastPath = data.getLastPathSegment();
            if (lastPath.equals("use_phone")) {
                mUsePhone = true;
            } else if (lastPath.equals("not_use_phone")) {
                mUsePhone = false;
            }
        }
    }

    /**
     * Phase one paints everything from cached preferences. Phase two sends the service query, the
     * product query and the invite-code request, and each successful callback overwrites its views
     * and its cache entries.
     */
    protected void fetchMatServiceIntro(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // When nothing is cached, the defaults give 0 remaining uses, price 0, not monthly and
        // limit date 0.
        int use_time = Integer.parseInt(PreferenceUtils.get(getAppContext(), KEY_CAN_USE_TIME, "0"));
        int prices = Integer.parseInt(PreferenceUtils.get(getAppContext(), KEY_PRICE_CHARGE_BY_MONTH, "0"));
        boolean is_month = Boolean.parseBoolean(PreferenceUtils.get(getAppContext(), KEY_IS_CHARDE_BY_MONTH, "false"));
        long limite_date = Long.parseLong(PreferenceUtils.get(getAppContext(), KEY_LIMITE_DATE, "0"));
        mRemainTimesLL.setVisibility(use_time > 0? View.VISIBLE:View.GONE);
        mNoRemainTimesTV.setVisibility(use_time > 0?View.GONE:View.VISIBLE);
        mRemainTimesTV.setText(String.format(getString(R.string.service_mat_canusetimes), use_time));

        mLimiteDateLL.setVisibility(is_month?View.VISIBLE:View.GONE);
        mNoLimiteDateTV.setVisibility(is_month?View.GONE:View.VISIBLE);
        mLimiteDateTV.setText(sdf.format(new Date(limite_date)));
        mMyInviteCode.setText("我的推荐码："+PreferenceUtils.get(getAppContext(), MAT_MY_INVITE_CODE,""));

        // Formatting to yyyy-MM-dd and parsing back truncates now to local midnight, so the day
        // count below works in whole days. For example, at 15:00 with the limit at midnight three
        // days later, the difference is exactly 3 days; without truncation it would be 2.375 and
        // round down to 2.
        long today = System.currentTimeMillis();
        try {
            today = sdf.parse(sdf.format(new Date(today))).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Integer division by 86,400,000 ms per day truncates toward zero, and the result is
        // negative once the limit date has passed.
        mRemainDaysTV.setText(getString(R.string.service_mat_remain_days, (limite_date - today) / (24 * 60 * 60 * 1000)));
        mChargeByMonthState.setText(is_month? R.string.service_mat_ischargebymonth : R.string.service_mat_notchargebymonth);
        mChargeByMonthPrice.setVisibility(prices > 0? View.VISIBLE : View.GONE);
        // The price is kept in hundredths, so 1999 is passed to the string as 19.99. A price of 0
        // hides the view.
        mChargeByMonthPrice.setText(getString(R.string.service_mat_chargebymonth_price, prices / 100.0));

        getScheduler().sendOperation(new MatQueryUsableServiceOperation(
                new WebOperation.WebOperationCallback() {

                    @Override
                    public void operationExecutedSuccess(WebOperation webOperation, WebOperation.WebOperationRequestResult data) {
                        // Services with chargeType "1" add their canUseTimes only while now is
                        // before their endTime. Services with "2" keep the latest endTime and mark
                        // the plan monthly; any other type is ignored. For example, type-1
                        // services with 3 live uses and 2 expired uses give 3.
                        MatQueryUsableServiceOperation.MatServiceList result = (MatQueryUsableServiceOperation.MatServiceList) data.getData();
                        int useableTime = 0;
                        boolean is_month = false;
                        long endDate = 0;
                        if(result.serviceList!=null){
                            for(MatPayService service:result.serviceList){
                                switch (service.chargeType){
                                    case "1":
                                        if(System.currentTimeMillis()<service.endTime )
                                        useableTime+= service.canUseTimes;
                                        break;
                                    case "2":
                                        if(endDate < service.endTime ){
                                            endDate = service.endTime;
                                        }
                                        is_month = true;
                                        break;
                                }
                            }
                        }

                        long today = System.currentTimeMillis();
                        // A monthly plan whose latest end date has passed is cleared. With no
                        // type-2 service, endDate stays 0 and the flag stays false.
                        if(endDate < today){
                            is_month = false;
                        }

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        mRemainTimesLL.setVisibility(useableTime > 0? View.VISIBLE:View.GONE);
                        mNoRemainTimesTV.setVisibility(useableTime > 0?View.GONE:View.VISIBLE);
                        mRemainTimesTV.setText(String.format(getString(R.string.service_mat_canusetimes), useableTime));

                        mLimiteDateLL.setVisibility(is_month?View.VISIBLE:View.GONE);
                        mNoLimiteDateTV.setVisibility(is_month?View.GONE:View.VISIBLE);
                        mLimiteDateTV.setText(sdf.format(new Date(endDate)));

                        try {
                            // This uses the same midnight truncation as the cached phase, so both
                            // phases show the same day count.
                            today = sdf.parse(sdf.format(new Date(today))).getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        mRemainDaysTV.setText(getString(R.string.service_mat_remain_days, (endDate - today) / (24 * 60 * 60 * 1000)));
                        mChargeByMonthState.setText(is_month? R.string.service_mat_ischargebymonth : R.string.service_mat_notchargebymonth);

                        // Caches the results for the next cached paint. The price is saved by the
                        // product callback instead.
                        PreferenceUtils.set(getAppContext(), KEY_CAN_USE_TIME, Integer.toString(useableTime));
                        PreferenceUtils.set(getAppContext(),KEY_IS_CHARDE_BY_MONTH, Boolean.toString(is_month));
                        PreferenceUtils.set(getAppContext(),KEY_LIMITE_DATE, Long.toString(endDate));
                    }

                    @Override
                    public void operationExecutedFailed(WebOperation webOperation, Exception e) {
                        // Shows the exception text, or a fallback message when there is none. The
                        // cached figures stay on screen.
                        showToast(e != null? e.toString() : "服务查询失败");
                    }
                }));

        // Scans the goods list and keeps the price of the last goods with chargeType "2" in list
        // order. With none, the price stays 0 and the view is hidden.
        getScheduler().sendOperation(new MatOperation(getActivity(), "MSG_QUERY_PRODUCT_REQ", null, true, false, MatPayGoodsActivity.QueryGoodsResult.class, new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
                MatPayGoodsActivity.QueryGoodsResult result= (MatPayGoodsActivity.QueryGoodsResult) data.getData();
                int prices = 0;
                if(result.goodsList!=null){
                    for(MatPayGoods goods:result.goodsList){
                        if(goods.chargeType.equals("2")){
                            prices=goods.price;
                        }
                    }
                }
                mChargeByMonthPrice.setVisibility(prices > 0? View.VISIBLE : View.GONE);
                mChargeByMonthPrice.setText(getString(R.string.service_mat_chargebymonth_price, prices / 100.0));
                PreferenceUtils.set(getAppContext(),KEY_PRICE_CHARGE_BY_MONTH, Integer.toString(prices));
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception e) {
                showToast(e != null ? e.toString() : getString(R.string.can_not_get_service));
            }
        }));

        // The invite code is requested again on every refresh as well.
        getInviteCode();
    }

    /**
     * Returns early when there is no user or the user is logged out. A null response or an empty
     * code leaves the cached code on screen; a non-empty code is cached and shown.
     */
    public void getInviteCode(){
        User user = User.getUser(getAppContext());
        if(user==null || !user.isLoggedIn()) return;
        getScheduler().sendOperation(
                new MatGetInviteCodeOperation(user.getUsername(),new WebOperation.WebOperationCallback() {
                    @Override
                    public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
                        MatGetInviteCodeOperation.MATGetInviteCodeRspObject rspObj = (MatGetInviteCodeOperation.MATGetInviteCodeRspObject) data.getData();
                        if(rspObj!=null && !TextUtils.isEmpty(rspObj.spreadCode)){
                            String code = rspObj.spreadCode;
                            PreferenceUtils.set(getAppContext(),MAT_MY_INVITE_CODE,code);
                            mMyInviteCode.setText("我的推荐码："+code);
                        }
                    }

                    @Override
                    public void operationExecutedFailed(WebOperation operation, Exception e) {
                        // On failure the error is only logged, and the cached invite code stays
                        // visible.
                        Log.e("DEBUG, badge exception", e.toString());
                    }
                }));
    }

}
