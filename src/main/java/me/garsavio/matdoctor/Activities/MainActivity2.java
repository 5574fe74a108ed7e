package me.garsavio.matdoctor.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import me.garsavio.G7Annotation.Annotation.BroadcastResponder;
import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.OS.SafeHandler;
import me.garsavio.G7Annotation.Utils.PreferenceUtils;
import me.garsavio.askdoc.DoctorService.AskDoctor.History.ServiceHisTabActivity;
import me.garsavio.askdoc.DoctorService.DocServiceHomeFragment;
import me.garsavio.base.activity.CYFragTabActivity;
import me.garsavio.base.activity.account.GarsavioLoginActivity40;
import me.garsavio.base.annotation.DoubleBack;
import me.garsavio.base.service.ExtensionDialog;
import me.garsavio.base.statistics.UsageInfoUploadService;
import me.garsavio.base.utils.UpdateUtils;
import me.garsavio.cyutil.garsavio.AppEnvUtils;
import me.garsavio.ehr.EHRAccount.FillProfilePage0Activity;
import me.garsavio.ehr.EHRCenterFamilyFrament;
import me.garsavio.matdoctor.Fragment.Guide.AskHistoryGuideFragment;
import me.garsavio.matdoctor.Fragment.Knowledge.SelfCheckHomeFragment;
import me.garsavio.matdoctor.Fragment.UserCenter.UserCenterHomeFragment;
import me.garsavio.matdoctor.Modules.CYAct.CYActDialogFragment;
import me.garsavio.matdoctor.Modules.Temp.TempEvent;
import me.garsavio.matdoctor.Modules.Vendor.Vendor2345.Util2345;
import me.garsavio.matdoctor.R;
import me.garsavio.matdoctor.View.GarsavioTabBar;
import me.garsavio.model.app.NetworkConfig;
import me.garsavio.model.app.VersionInfo;
import me.garsavio.model.data.CYEvent;
import me.garsavio.model.data.LaunchData;
import me.garsavio.model.data.mat.Question;
import me.garsavio.model.datamanager.LaunchRequestManager;
import me.garsavio.model.datamanager.PinCodeManager;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.MatGetQuestionHistoryOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;
import me.garsavio.model.user.User;
import me.garsavio.model.utils.FirstLoginUtility;
import me.garsavio.widget.dialog.AlertDialogFragment;

@DoubleBack
@ContentView(idStr = "activity_tab_host_40")
public class MainActivity2 extends CYFragTabActivity implements GarsavioTabBar.GarsavioTabBarCallback {
    public static final String LAST_REPLY_TAG = "last_reply_time";
    public static final String MESSAGE_BADGE_COUNT = "message_badge_count";
    private final int BADGE_HANDLER_KEY = 1;
    protected static final String TAB_ID_CHECK = "c";
    protected static final String TAB_ID_HEALTH = "h";
    protected static final String TAB_ID_SERVICE = "s";
    protected static final String TAB_ID_USER = "u";
    public static final int TAB_INDEX_CHECK = 2;
    public static final int TAB_INDEX_HEALTH = 1;
    public static final int TAB_INDEX_SERVICE = 0;
    public static final int TAB_INDEX_USER = 3;

    private boolean mFirstProblemAsked = false;
    private boolean mIsCYActShowed = false;
    protected boolean mIsUserOpen = false;
    private boolean mFragmentViewCreated = false;

    public boolean isJump=false;
    public static MainActivity2 instance=null;
    private int mBadges = 0;
    private SafeHandler mBadgeHandler =
            new SafeHandler(this) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == BADGE_HANDLER_KEY) {
                        checkBadge();
                    }
                }
            };

    private TimerTask mTimerTaskBadge;

    private Timer mTimer;

    @ClickResponder(id = R.id.actionbar60_ehr_add_object_iv)
    private void onAddBtnClick(View v) {
        // 添加家庭成员按钮
        UsageInfoUploadService.recordUsageInfo("ehr_scheme_ad","add","添加家庭成员");
        User user = User.getUser(v.getContext());
        if (user.isLoggedIn()) {
            NV.o(this, FillProfilePage0Activity.class);
        } else {
            NV.o(this, GarsavioLoginActivity40.class);
        }
    }

    @ViewBinding(id = R.id.actionbar60_title_tv)
    private TextView mTitleView;

    @ViewBinding(id = R.id.actionbar60_ehr_add_object_iv)
    private ImageView mAddObjectView;

    @ViewBinding(idStr = "actionbar60_message_iv")
    private ImageView mMessageIV;

    @ViewBinding(idStr = "actionbar60_message_badge_tv")
    private TextView mMessageBadge;

    @ClickResponder(idStr = "actionbar60_message_iv")
    private void onClickMessageCenter(View view) {
        NV.o(this, ServiceHisTabActivity.class, "f0" ,"a");
    }

    private GarsavioTabBar mTabBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance=this;
    }

    public void checkBadge() {
        mBadges = Integer.parseInt(PreferenceUtils.get(getApplicationContext(), MESSAGE_BADGE_COUNT, "0"));
        if (mBadges > 0) {
            mMessageBadge.setVisibility(View.VISIBLE);
            mMessageBadge.setText("" + mBadges);
        } else {
            mMessageBadge.setVisibility(View.GONE);
        }

        getScheduler().sendOperation(
                new MatGetQuestionHistoryOperation(null, null,
                        new WebOperation.WebOperationCallback() {
                            @Override
                            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                                MatGetQuestionHistoryOperation.QuestionHistory data =
                                        (MatGetQuestionHistoryOperation.QuestionHistory) result.getData();
                                if (data != null && data.questionList != null
                                        && data.questionList.size() > 0) {

                                    int count = 0;
                                    for (Question question : data.questionList) {
                                        if (question.isViewed == 0) {
                                            count++;
                                        }
                                    }

                                    if (count > 0) {
                                        mMessageBadge.setVisibility(View.VISIBLE);
                                        mMessageBadge.setText("" + count);
                                    } else {
                                        mMessageBadge.setVisibility(View.GONE);
                                    }

                                    PreferenceUtils.set(getApplicationContext(), MESSAGE_BADGE_COUNT, "" + count);
                                } else {
                                    mMessageBadge.setVisibility(View.GONE);
                                }
                                PreferenceUtils.set(getApplicationContext(), LAST_REPLY_TAG, "" + new Date().getTime());
                            }

                            @Override
                            public void operationExecutedFailed(WebOperation op, Exception reason) {
                                Log.e("DEBUG, badge exception", reason.toString());
                            }
                        })
        );
    }

    public void startCheckBadge() {
        mTimerTaskBadge = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = BADGE_HANDLER_KEY;
                mBadgeHandler.sendMessage(message);
            }
        };

        if (mTimer == null) {
            mTimer = new Timer();
        }

        mTimer.schedule(mTimerTaskBadge, 0, getSyncPeriod());
    }

    public void stopCheckBadge() {
        if (mTimerTaskBadge != null) {
            mTimerTaskBadge.cancel();
            mTimerTaskBadge = null;
        }
    }

    private long getSyncPeriod() {
        long thirty_sec = 30 * 1000;
        long ten_min = 10 * 60 * 1000;
        long five_min = 5 * 60 * 1000;
        return (getLastReplyTime() == -1 ||
                (new Date().getTime() - getLastReplyTime()) <= five_min) ? thirty_sec : ten_min;
    }

    private long getLastReplyTime() {
        String time = PreferenceUtils.get(getApplicationContext(), LAST_REPLY_TAG, "-1");
        return Long.parseLong(time);
    }

    protected GarsavioTabBar getGarsavioTabBar() {
        if (mTabBar == null) {
            mTabBar = new GarsavioTabBar(this, this);
        }

        return mTabBar;
    }

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);

        //隐藏返回按钮
        if(getCYSupportActionBar() != null) {
            getCYSupportActionBar().showBackBtn(false);
        }

        if (Util2345.is2345Vendor()) {
            Util2345.send2345Notif(getApplicationContext(), getScheduler());
        }

        // 已登录时恢复上次退出时的界面
        if (User.getUser(this).isLoggedIn()) {
            Intent intent = AppEnvUtils.getLastExitActivityIntent(this);
            if (intent != null) {
                startActivity(intent);
            }
        }

        DeviceStatistic.sendDeviceInfo(this);
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mFragmentViewCreated) {
                    tryUpdate();
                }
            }
        }, 1000);
        processIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        processIntent();
    }

    protected void processIntent() {
        Intent intent = getIntent();
    	int idx = 0;
    	
    	if (intent.getData() != null) {
    		String path = intent.getData().getPath();
    		if (path.equals("/service")) {
    			idx = TAB_INDEX_SERVICE;
    		} else if (path.equals("/health")) {
    			idx = TAB_INDEX_HEALTH;
    		} else if (path.equals("/check")) {
    			idx = TAB_INDEX_CHECK;
    		} else if (path.equals("/usercenter")) {
    			idx = TAB_INDEX_USER;
    		} else if (path.equals("/knowledge")) {
    			idx = TAB_INDEX_CHECK;
    		}
    	} else {
    		String action = intent.getAction();
    		if (!TextUtils.isEmpty(action)) {
    			if ("me.garsavio.GarsavioIntent.ACTION_USERCENTER".equals(action)) {
    				idx = TAB_INDEX_USER;
    				mIsUserOpen = true;
    			} else if ("me.garsavio.GarsavioIntent.ACTION_AIR_HOSPITAL".equals(action)) {
    				mIsUserOpen = false;
    				idx = TAB_INDEX_SERVICE;
    			} else if ("me.garsavio.knowledge.KnowledgeIntent.ACTION_KNOWLEDGE_HOME".equals(action)) {
    				mIsUserOpen = false;
    				idx = TAB_INDEX_CHECK;
    			} else if ("me.garsavio.GarsavioIntent.MY_GARSAVIO".equals(action)) {
    				mIsUserOpen = false;
    				idx = TAB_INDEX_SERVICE;
    			}
    		}
    	}
    	
    	jumpToTabAt(idx);
    }
    
    protected void pullVipEvent() {
        final String KEY_EVENT_ENDED = VersionInfo.getShortAppVersion() + NetworkConfig.Vendor + "_ended";
        final String KEY_EVENT_SHOWN = VersionInfo.getShortAppVersion() + NetworkConfig.Vendor + "_shown";

        if (!PreferenceUtils.get(this, KEY_EVENT_SHOWN, false) && !PreferenceUtils
                .get(this, KEY_EVENT_ENDED, false) && !User.getUser(this).isLoggedIn()) {

            getScheduler().sendOperation(
                    new SimpleOperation("/api/temp/has_handsel_vip_activity", TempEvent.class,
                            new WebOperation.WebOperationCallback() {
                                @Override
                                public void operationExecutedSuccess(WebOperation op, WebOperation.WebOperationRequestResult result) {
                                    TempEvent activity = (TempEvent)result.getData();
                                    if (activity.success) {
                                        PreferenceUtils.set(MainActivity2.this,  KEY_EVENT_SHOWN, true);
                                        AlertDialogFragment dlg =
                                                new AlertDialogFragment()
                                                        .setTitle(activity.title)
                                                        .setMessage(activity.content)
                                                        .setButtons("注册领取会员","以后再说")
                                                        .setOnButtonClickListener(
                                                                new DialogInterface.OnClickListener() {

                                                                    @Override
                                                                    public void onClick(DialogInterface dialog,
                                                                                        int which) {
                                                                        if (which == 0) {
                                                                            NV.o(MainActivity2.this,
                                                                                    "me.garsavio.GarsavioIntent.ACTION_REGISTER");
                                                                        }
                                                                    }
                                                                }
                                                        );
                                        showDialog(dlg, "");
                                    } else {
                                        PreferenceUtils.set(MainActivity2.this,  KEY_EVENT_ENDED, true);
                                    }

                                }

                                @Override
                                public void operationExecutedFailed(WebOperation op, Exception reason) {

                                }
                            }));
        }

    }

    @Override
    protected void setCurrentTab(final int index) {
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mFragmentViewCreated) {
                    checkAndShowCYAct();
                }
            }
        }, 1000);
        setTitleWithIndex(index);
        super.setCurrentTab(index);
    }

    public void jumpToTabAt(final int index) {
        setCurrentTab(index);
        getGarsavioTabBar().setSelectedIndex(index);
    }

    private boolean firstLaunch = true;
    private void tryUpdate() {
        if (this.getResources().getBoolean(R.bool.enable_auto_update) && firstLaunch) {
            firstLaunch = false;
            UpdateUtils.searchUpdate(this, true, false);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        jumpToTabAt(getTabHost().getCurrentTab());
    }

    @Override
    protected void onResume() {
        super.onResume();

        StatService.onResume(this);

        User user = User.getUser(this);
        if (user.isLoggedIn()) {
            startCheckBadge();
            mMessageIV.setVisibility(View.VISIBLE);
        } else {
            stopCheckBadge();
            mMessageBadge.setVisibility(View.GONE);
            mMessageIV.setVisibility(View.INVISIBLE);
        }

        // 首次登录时弹出 ExtensionDialog
        if (FirstLoginUtility.getLoginFlag(this)) {
            NV.o(this, ExtensionDialog.class);
        }
        if (isJump){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isJump){
                        jumpToTabAt(TAB_INDEX_USER);
                        isJump=false;
                    }
                }
            },500);
        }




    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        stopCheckBadge();
    }

    @Override
    protected int getTabCount() {
        return 4;
    }

    @Override
    protected String getTabId(int index) {
        switch (index) {
            case TAB_INDEX_SERVICE:
                return TAB_ID_SERVICE;
            case TAB_INDEX_HEALTH:
        	    return TAB_ID_HEALTH;
            case TAB_INDEX_CHECK:
                return TAB_ID_CHECK;
            case TAB_INDEX_USER:
                return TAB_ID_USER;
            default:
                return TAB_ID_SERVICE;
        }
    }

    protected void setTitleWithIndex(int index) {
        switch (index) {
            case TAB_INDEX_SERVICE:
                mTitleView.setText(R.string.tab_bar_doc_service);
                mAddObjectView.setVisibility(View.INVISIBLE);
                break;
            case TAB_INDEX_HEALTH:
        	    mTitleView.setText(R.string.tab_bar_health_center);
        	    mAddObjectView.setVisibility(View.VISIBLE);
        	    break;
            case TAB_INDEX_CHECK:
                mTitleView.setText(R.string.tab_bar_self_check);
                mAddObjectView.setVisibility(View.INVISIBLE);
                break;
            case TAB_INDEX_USER:
                mTitleView.setText(R.string.usercenter_my_account);
                mAddObjectView.setVisibility(View.INVISIBLE);
                break;
            default:
                mTitleView.setText(R.string.tab_bar_doc_service);
                mAddObjectView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    protected Class<?> getFragmentForTabId(String tagID) {

        return tagID.equals(TAB_ID_SERVICE) ? DocServiceHomeFragment.class :
        	tagID.equals(TAB_ID_HEALTH) ? EHRCenterFamilyFrament.class :
            tagID.equals(TAB_ID_CHECK) ? SelfCheckHomeFragment.class :
                tagID.equals(TAB_ID_USER) ? UserCenterHomeFragment.class : DocServiceHomeFragment.class;
    }

    @Override
    public void tabIndexClicked(int index) {
        setCurrentTab(index);
    }

    @Override
    protected void onDestroy() {
        instance=null;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
        PinCodeManager.enableForceCheckPin();
    }

    @Override
    public void onBackPressed () {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    public static final String GUIDANCE_SHOWED = "guidanceShowed";

    @BroadcastResponder(action = "first_problem")
    protected void onFirstAskBroadcast(Context context, Intent intent) {
        Log.e("URL","get broadcast");
        if ("first_problem".equals(intent.getAction())) {
            boolean isFirstProblem = PreferenceUtils.get(getApplication(),
                    "me.garsavio.model.app.PK.KEY_FIRST_PROBLEM", true);

            if (isFirstProblem) {
                PreferenceUtils.set(getApplication(),
                        "me.garsavio.model.app.PK.KEY_FIRST_PROBLEM", false);
                mFirstProblemAsked = true;
            }
        }
    }

    protected void showAskHistoryGuide() {
        mFirstProblemAsked = false;

        AskHistoryGuideFragment ahgf = new AskHistoryGuideFragment();

        FragmentManager fragManager = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragManager.beginTransaction();
        fragTransaction.replace(R.id.tabhost_activity_root, ahgf);
        fragTransaction.addToBackStack(null);
        fragTransaction.commitAllowingStateLoss();
    }

    private void checkAndShowCYAct() {
        if (!mIsCYActShowed) {
            mIsCYActShowed = true;

            LaunchData data = LaunchRequestManager.getInstance(getApplicationContext()).getLocalData();
            if (data != null) {
                final CYEvent act = data.getGarsavioAct();
                if (act != null) {
                    String lastStr = PreferenceUtils.get(this, "me.garsavio.model.app.PK.KEY_LAST_SHOWED_CYACT_ID", "");
                    if (TextUtils.isEmpty(lastStr) || !lastStr.equals(act.id)) {
                        // The dialog records the shown act's id itself when it is dismissed.
                        final CYActDialogFragment dlg = new CYActDialogFragment();

                        dlg.setArgs(this, act);

                        new Handler(getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(dlg, "");
                            }
                        }, 1000);
                    }
                }
            }
        }
    }

    @BroadcastResponder(action = "action_on_view_created")
    private void onFragmentViewCreated(Context context, Intent inent) {
        mFragmentViewCreated = true;
    }

}
