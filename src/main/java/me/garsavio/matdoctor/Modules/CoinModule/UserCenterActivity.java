/*
 * Shows the signed-in user's photo, name, phone, coin level and coin balance, and passes the
 * profile, privilege, task list and web view activity classes to NV.o from its click handlers.
 * onResume first shows the cached User fields, then refreshes them. When a phone is bound but its
 * number is not cached, it fetches VIP info first, and on every path refreshCoinLayout then loads
 * the level and balance and writes them back into User. A badge on the market entry stays visible
 * until the market is opened once, which is tracked by a key in the default preferences.
 */
package me.garsavio.matdoctor.Modules.CoinModule;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.base.activity.CommonWebViewActivity40;
import me.garsavio.base.image.WebImageView;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.NetworkConfig;
import me.garsavio.model.data.usercenter.MyVipInfo;
import me.garsavio.model.network.URL;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;
import me.garsavio.model.user.User;

@ContentView(idStr = "activity_user_center")
public class UserCenterActivity extends CYSupportNetworkActivity {

    @ViewBinding(idStr = "mytask_iv_photo")
    private WebImageView mIvPhoto;

    @ViewBinding(idStr = "mytask_tv_name")
    private TextView mTvName;

    @ViewBinding(idStr = "mytask_tv_phone_num")
    private TextView mTvPhone;

    @ViewBinding(idStr = "mytask_tv_level")
    private TextView mTvLevel;

    @ViewBinding(idStr = "mytask_tv_coin_num")
    private TextView mTvCoin;

    /**
     * Badge on the market entry, shown in onContinueCreate and hidden in onMarketClicked.
     */
    @ViewBinding(idStr = "mytask_v_badge")
    private View mVBadge;

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);

        this.setTitle("个人中心");

        // The help button passes a web view activity to NV.o with the online host plus the gold
        // system intro path as z5 and the coin exchange title as z6.
        getCYSupportActionBar().setNaviImgBtnWithoutBackground(R.drawable.help_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NV.o(UserCenterActivity.this,
                        CommonWebViewActivity40.class,
                        "z5", NetworkConfig.getInstance(UserCenterActivity.this).onlineHost() + URL.getGoldSystemIntroUrl(),
                        "z6",  UserCenterActivity.this.getString(R.string.coinexchange_system_title));
            }
        });

        // Only the presence of coin_badge is checked, never its value; onMarketClicked writes it,
        // so the badge stays until the market is first opened.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (!prefs.contains("coin_badge")) {
            mVBadge.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so name or photo changes made in UserInfoActivity show when the
        // user comes back.
        User user = User.getUser(this);

        if(!TextUtils.isEmpty(user.getImage())) {
            mIvPhoto.setImageURL(user.getImage(), this);
        }
        mTvName.setText(user.getDisplayName());
        // Only a bound phone with no cached number triggers the VIP info fetch. That fetch's
        // callback calls refreshCoinLayout on both success and failure, so the coin fetch follows
        // in all three branches.
        if (user.isHasBindPhone()) {
            if(TextUtils.isEmpty(user.getBindPhone())) {
                updateVipStatus();//绑定了手机了更新手机号信息
            } else {
                mTvPhone.setText("手机号：" + user.getBindPhone());
                refreshCoinLayout();
            }
        } else {
            mTvPhone.setText("手机号：未绑定");//没绑定手机
            refreshCoinLayout();
        }
    }

    protected void updateVipStatus() {
        WebOperation.WebOperationCallback cb = new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                // Copies the VIP fields into the shared User; the phone text here is the bare
                // number, without the label that onResume adds.
                MyVipInfo myVipInfo = (MyVipInfo) result.getData();
                final User user = User.getUser(UserCenterActivity.this);
                user.setVipStatus(myVipInfo.getVipStatus());
                user.setVipType(myVipInfo.getVipType());
                user.setBindPhone(myVipInfo.getBindPhone());
                user.setVipButtonText(myVipInfo.getVipTitle());
                myVipInfo.getBindPhone();
                mTvPhone.setText(user.getBindPhone());
                refreshCoinLayout();
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exception) {
                showToast(R.string.network_error);
                refreshCoinLayout();
            }
        };
        String url = "/api/vip/info/";
        SimpleOperation simpleOperation = new SimpleOperation(url, MyVipInfo.class, cb);
        getScheduler().sendBlockOperation(this, simpleOperation);
    }

    @ClickResponder(idStr = "mytask_rl_profile")
    public void onProfileClicked(View view) {
        NV.o(this, UserInfoActivity.class);
    }

    @ClickResponder(idStr = "mytask_ll_privilege")
    public void onPrivilegeClicked(View view) {
        NV.o(this, UserPrivilegeActivity.class);
    }

    @ClickResponder(idStr = "mytask_v_tasks")
    private void onTasksClicked(View view) {
        NV.o(this, TaskListActivity.class);
    }

    @ClickResponder(idStr = "mytask_v_market")
    private void onMarketClicked(View view) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Storing the key with any value hides the badge in later sessions, since only its
        // presence is checked.
        prefs.edit().putBoolean("coin_badge", true).apply();
        mVBadge.setVisibility(View.GONE);
        NV.o(this,CommonWebViewActivity40.class, "z5", getOtherAward(), "z6", getString(R.string.coinexchange_other));
    }

    private String getOtherAward() {
        // Appends the current time in milliseconds as the time parameter, so each call yields a
        // different URL.
        return String.format("/api/gold/duiba/index/?time=%s", "" + System.currentTimeMillis());
    }

    private void refreshCoinLayout() {
        WebOperation.WebOperationCallback cb = new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                // A null payload is routed to the failure path, which only prints the trace, so
                // the level and coin texts keep their previous values.
                CoinInfo coinTaskInfo = ((CoinInfo) result.getData());
                if(coinTaskInfo == null) {
                    operationExecutedFailed(operation, new NullPointerException("coinTaskInfo is null"));
                } else {
                    User user = User.getUser(getApplicationContext());
                    // Level shows as "Lv" plus the number, e.g. level 3 gives Lv3; level and golds
                    // are also stored in User for later reads.
                    mTvLevel.setText("Lv" + coinTaskInfo.level);
                    user.setLevel(coinTaskInfo.level);
                    mTvCoin.setText(String.valueOf(coinTaskInfo.golds));
                    user.setGolds(coinTaskInfo.golds);
                }
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exception) {
                exception.printStackTrace();
            }
        };
        String url = "/api/gold/user_info";
        SimpleOperation simpleOperation = new SimpleOperation(url, CoinInfo.class, cb);
        // A cached level of 0 is treated as nothing loaded yet, so the first fetch uses the
        // blocking send; once a level is cached, later fetches use the plain send.
        if (User.getUser(this).getLevel() == 0) {
            getScheduler().sendBlockOperation(this, simpleOperation);
        } else {
            getScheduler().sendOperation(simpleOperation);
        }
    }
}
