/*
 * Builds the user menu panel: it inflates a layout, binds views and click handlers by annotation,
 * and switches between logged-out and logged-in layouts based on User.getUser. Most click handlers
 * record a usage event and start an activity through NV. When the user is logged in,
 * showLoginViews fills in the nickname, avatar, VIP label and health-program visibility, and
 * starts a web request whose result updates the coin and level labels and the stored User.
 * refreshViews applies the login state again and, when ConfigUtils.isOnTest() is true, reveals a
 * test-server entry. The constructor runs all setup, so getMenuContentView returns a ready view at
 * once.
 */
package me.garsavio.matdoctor.View.UserCenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Utils.ClickUtils;
import me.garsavio.G7Annotation.Utils.ViewBinder;
import me.garsavio.askdoc.DoctorService.AskDoctor.History.ProblemHistoryActivity600;
import me.garsavio.askdoc.DoctorService.AskDoctor.History.ServiceHisTabActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.SuggestionActivity;
import me.garsavio.askdoc.DoctorService.vip.MyVipIntroActivity;
import me.garsavio.askdoc.DoctorService.vip.VipIntroActivity;
import me.garsavio.base.activity.account.GarsavioLoginActivity40;
import me.garsavio.base.image.WebImageView;
import me.garsavio.base.statistics.UsageInfoUploadService;
import me.garsavio.matdoctor.Activities.TestSettingsActivity;
import me.garsavio.matdoctor.Activities.UserCenter.MyPersonalDoctorActivity;
import me.garsavio.matdoctor.Activities.UserCenter.SettingHelpActivity;
import me.garsavio.matdoctor.Modules.CoinModule.CoinInfo;
import me.garsavio.matdoctor.Modules.CoinModule.UserCenterActivity;
import me.garsavio.mediacenter.healthprogram.HealthProgramListActivity;
import me.garsavio.matdoctor.Modules.Recharge.RechargeActivity;
import me.garsavio.matdoctor.R;
import me.garsavio.matdoctor.tools.ConfigUtils;
import me.garsavio.model.dailyreq.DailyRequestManager;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.WebOperationScheduler;
import me.garsavio.model.network.weboperations.SimpleOperation;
import me.garsavio.model.user.User;

public class UserCenterDrawer {

    /**
     * These fields are filled by ViewBinder.bindView in initMenuLeft, matched by idStr, and are
     * null before that.
     */
    @ViewBinding(idStr = "main_menu_logout_portrait_iv")
    private ImageView mPortraitLogoutView;// 未登录时头像

    @ViewBinding(idStr = "main_menu_login_portrait_rl")
    private RelativeLayout mPortraitLoginView;// 登录时头像

    @ViewBinding(idStr = "main_menu_health_program_tv")
    private TextView mHealthProgramView;// 健康方案

    @ViewBinding(idStr = "main_menu_login_button_logout_btn")
    private Button mLoginButton;// 未登录时登录按钮

    @ViewBinding(idStr = "main_menu_button_group_login_ll")
    private LinearLayout mButtonGroupLogout;// 登录后的按钮组

    @ViewBinding(idStr = "user_drawer_portrait_wiv")
    private WebImageView mPortraitView;// 登录后显示的头像

    @ViewBinding(idStr = "user_drawer_username_tv")
    private TextView mNickNameView;// 昵称

    @ViewBinding(idStr = "main_menu_service_login_tv")
    private TextView mServiceView;// 服务

    @ViewBinding(idStr = "main_menu_recharge_login_tv")
    private TextView mSignupView;// 开通会员

    @ViewBinding(idStr = "main_menu_account_login_tv")
    private TextView mAccountView;// 账户

    @ViewBinding(idStr = "main_menu_health_data_tv")
    private TextView mHealthDataView;// 我的健康数据

    @ViewBinding(idStr = "main_menu_community_tv")
    private TextView mMyCommunityView;// 社区

    @ViewBinding(idStr = "user_drawer_tv_coin")
    private TextView mCoinTextView;

    @ViewBinding(idStr = "user_drawer_tv_level")
    private TextView mTvLevel;

    /**
     * Used for navigation, string lookups, reading the current User and creating the web
     * scheduler.
     */
    private Context mContext;

    public UserCenterDrawer(Context context) {
        mContext = context;
        initMenuLeft();
    }

    /**
     * Methods marked ClickResponder are attached by ClickUtils.bindClicks to the view whose idStr
     * matches in the inflated layout.
     */
    @ClickResponder(idStr = "main_menu_login_portrait_rl")
    protected void onClickUserModule(View v) {
        NV.startActivity(mContext, UserCenterActivity.class);
    }

    @ClickResponder(idStr = "main_menu_login_button_logout_btn")
    protected void onClickLoginButton(View v) {
        NV.startActivity(mContext, GarsavioLoginActivity40.class);
    }

    protected void onClickHisService(View v){
        NV.startActivity(mContext, ServiceHisTabActivity.class, "f0", "r");
    }

    @ClickResponder(idStr = "main_menu_his_btn")
    protected void onClickHisProblem(View v) {
        UsageInfoUploadService.recordUsageInfo("home_page", "problem_history", "click");
        NV.startActivity(mContext, ProblemHistoryActivity600.class);
    }

    @ClickResponder(idStr = "main_menu_doc_btn")
    protected void onClickMyDoc(View v) {
        UsageInfoUploadService.recordUsageInfo("home_page", "my_doctor", "click");
        NV.startActivity(mContext, MyPersonalDoctorActivity.class);
    }

    /**
     * isVip is checked first; an expired or non-VIP user goes to the intro page and is the only
     * case that records usage. If none of the three flags is true, the click does nothing.
     */
    @ClickResponder(idStr = "main_menu_recharge_login_tv")
    protected void onClickGotoVip(View v) {
        User user = User.getUser(mContext);
        if (user.isVip()) {
            // 我的特权
            NV.startActivity(mContext, MyVipIntroActivity.class);
        } else if (user.isNotVip() || user.isVipExpire()) {
            // 开通会员
            UsageInfoUploadService.recordUsageInfo("Individual_center", "vip_center_page", "click");
            NV.startActivity(mContext, VipIntroActivity.class);
        }
    }

    @ClickResponder(idStr = "main_menu_health_program_tv")
    protected void onClickHealthProgram(View v) {
        // 健康方案
        NV.startActivity(mContext, HealthProgramListActivity.class);
    }

    @ClickResponder(idStr = "main_menu_account_login_tv")
    protected void onClickRecharge(View v) {
        UsageInfoUploadService.recordUsageInfo("Individual_center", "account_balance_page", "click");
        NV.startActivity(mContext, RechargeActivity.class);
    }

    @ClickResponder(idStr = "main_menu_service_login_tv")
    protected void onClickMyService(View v) {
        UsageInfoUploadService.recordUsageInfo("Individual_center", "service_history_page", "click");
        NV.startActivity(mContext, ServiceHisTabActivity.class);
    }

    @ClickResponder(idStr = "main_menu_setting_tv")
    protected void onClickSetting(View v) {
        UsageInfoUploadService.recordUsageInfo("Individual_center", "set_help_page", "click");
        NV.startActivity(mContext, SettingHelpActivity.class);
    }

    @ClickResponder(idStr = "main_menu_suggest_tv")
    protected void onClickRecommend(View v) {
        UsageInfoUploadService.recordUsageInfo("Individual_center", "feedback_page", "click");
        NV.startActivity(mContext, SuggestionActivity.class);
    }

    @ClickResponder(idStr = "main_menu_community_tv")
    protected void onClickCommunity(View v) {
    }

    /**
     * Reads the user again on each call so the panel follows login changes; the test entry is only
     * ever made visible here, and its listener is set again on each call.
     */
    public void refreshViews() {
        User user = User.getUser(mContext);
        showLoginViews(user.isLoggedIn());

        if (ConfigUtils.isOnTest()) {
            View test = mContentView.findViewById(R.id.main_menu_test_server);
            test.setVisibility(View.VISIBLE);
            test.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NV.startActivity(mContext, TestSettingsActivity.class);
                }
            });
        }
    }

    /**
     * Every view is first toggled by login; the logged-in branch below then overrides two of them,
     * always hiding health data and showing the health program only when the daily config allows
     * it.
     */
    public void showLoginViews(boolean login) {
        mPortraitLogoutView.setVisibility(login ? View.GONE : View.VISIBLE);
        mLoginButton.setVisibility(login ? View.GONE : View.VISIBLE);

        // 登录后界面
        mPortraitLoginView.setVisibility(login ? View.VISIBLE : View.GONE);
        mButtonGroupLogout.setVisibility(login ? View.VISIBLE : View.GONE);
        mServiceView.setVisibility(login ? View.VISIBLE : View.GONE);
        mSignupView.setVisibility(login ? View.VISIBLE : View.GONE);
        mAccountView.setVisibility(login ? View.VISIBLE : View.GONE);
        mHealthProgramView.setVisibility(login ? View.VISIBLE : View.GONE);
        mHealthDataView.setVisibility(login ? View.VISIBLE : View.GONE);
        mMyCommunityView.setVisibility(login ? View.VISIBLE : View.GONE);

        if (login) {
            User user = User.getUser(mContext);

            // 金币
            refreshCoinLayout();

            // The placeholder is set before any URL load so the default photo shows while the
            // image is fetched.
            mPortraitView.setDefaultResourceId(R.drawable.icon_default_user_photo);

            String nick = user.getNick();
            // An empty or missing nickname falls back to a fixed string, so the label is never
            // blank.
            if (TextUtils.isEmpty(nick)) {
                nick = mContext.getString(R.string.usercenter_no_nickname);
            }

            mNickNameView.setText(nick);

            if (!TextUtils.isEmpty(user.getImage())) {
                mPortraitView.setImageURL(user.getImage(), mContext);
            } else {
                mPortraitView.setImageResource(R.drawable.icon_default_user_photo);
            }

            // 隐藏掉健康数据
            mHealthDataView.setVisibility(View.GONE);

            // 健康方案
            if (DailyRequestManager.getInstance().getLocalData().getShowHealthProgram()) {
                mHealthProgramView.setVisibility(View.VISIBLE);
            } else {
                mHealthProgramView.setVisibility(View.GONE);
            }

            // 开通会员状态
            if (user.isVip()) {
                // 显示我的会员特权
                mSignupView.setText(mContext.getString(R.string.usercenter_vip_my_privileges));
            } else if (user.isVipExpire()) {
                // 续费
                mSignupView.setText(mContext.getString(R.string.usercenter_renew_vip));
            } else if (user.isNotVip()) {
                mSignupView.setText(mContext.getString(R.string.sign_up_vip));
            }
        }
    }

    private View mContentView;

    /**
     * Order matters: mContentView is stored and the fields are bound before showLoginViews uses
     * them.
     */
    public void initMenuLeft() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.menu_main_left, null);

        mContentView = contentView;

        ViewBinder.bindView(contentView, this);
        ClickUtils.bindClicks(contentView, this);

        User user = User.getUser(mContext);
        showLoginViews(user.isLoggedIn());
    }

    public View getMenuContentView() {
        return mContentView;
    }

    /**
     * Each call sends a new request to /api/gold/user_info with the response parsed as CoinInfo.
     */
    private void refreshCoinLayout() {
        WebOperation operation = new SimpleOperation("/api/gold/user_info", CoinInfo.class,
                new WebOperation.WebOperationCallback() {
                    @Override
                    public void operationExecutedSuccess(WebOperation operation,
                            WebOperation.WebOperationRequestResult result) {
                        // 更新积分
                        CoinInfo coinTaskInfo = (CoinInfo) result.getData();
                        // Missing data goes to the failure path, which only prints the stack trace
                        // and leaves the labels unchanged.
                        if (coinTaskInfo == null) {
                            operationExecutedFailed(operation, new NullPointerException(
                                    "coinTaskInfo is null"));
                            return;
                        }
                        User user = User.getUser(mContext);
                        // For example, level 3 shows "Lv3", and 120 golds shows 120 followed by
                        // the coin string; both values are also saved on the User.
                        mTvLevel.setText("Lv" + coinTaskInfo.level);
                        user.setLevel(coinTaskInfo.level);
                        mCoinTextView.setText(coinTaskInfo.golds + mContext.getString(R.string.coin));
                        user.setGolds(coinTaskInfo.golds);
                    }

                    @Override
                    public void operationExecutedFailed(WebOperation operation,
                            Exception exception) {
                        exception.printStackTrace();
                    }
                });
        // A new scheduler is created for every request.
        WebOperationScheduler scheduler = new WebOperationScheduler(mContext);
        scheduler.sendOperation(operation);
    }
}
