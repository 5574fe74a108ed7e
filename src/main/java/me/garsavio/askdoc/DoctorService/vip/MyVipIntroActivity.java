/*
 * Loads VIP information from /api/vip/info/ each time the page resumes, with the loading fragment
 * showing progress and errors and its retry button fetching again. A successful response copies
 * VIP status and type onto the User object, then fills the page: a benefit header built once, an
 * optional banner, and an unsubscribe section whose link toggles its details; the scroll view is
 * revealed last. Two click handlers dial the tapped number and open the VIP card page.
 */
package me.garsavio.askdoc.DoctorService.vip;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.base.fragment.GarsavioLoadingFragment;
import me.garsavio.base.image.WebImageView;
import me.garsavio.cyutil.os.MashupAppUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.usercenter.MyVipInfo;
import me.garsavio.model.network.EmptyWebOperationCallback;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;
import me.garsavio.model.user.User;

/**
 * CYDoctor会员中心
 */
@ContentView(idStr = "activity_my_vip_intro")
public class MyVipIntroActivity extends CYSupportNetworkActivity implements GarsavioLoadingFragment.GarsavioLoadingViewCallback {

	private View mHeaderView;
	@ViewBinding(idStr = "my_vip_intro_layout_content")	 
	private LinearLayout mContentLayout;
    @ViewBinding(idStr = "usercenter_vip_banner")
    private WebImageView mVipBanner;
	
	@Override
	protected void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);
		setTitle(R.string.usercenter_vip_intro_prerogative_title);
	}

    /**
     * Fetching here rather than in onContinueCreate refreshes the data whenever the user comes
     * back to the page.
     */
    @Override
    protected void onResume() {
        super.onResume();
		// 获取会员信息
        fetchVipIntro();
    }

    @Override
    public void onRetryClicked() {
        fetchVipIntro();
    }
	
	private void fetchVipIntro() {
        // The callback is set before the loading view shows, so a retry tap reaches
        // onRetryClicked.
        getLoadingFragment().setCallback(this);
        getLoadingFragment().showLoading();
		// A GET with no extra parameters whose response is read as MyVipInfo.
		getScheduler().sendOperation(new SimpleOperation("/api/vip/info/", MyVipInfo.class,
                new String[]{}, G7HttpMethod.GET, new EmptyWebOperationCallback(getApplication()) {
					
					@Override
					public void operationExecutedSuccess(WebOperation op,
							WebOperation.WebOperationRequestResult result) {
                        getLoadingFragment().hide();
						
						MyVipInfo vipInfo = (MyVipInfo) result.getData();
						User user = User.getUser(MyVipIntroActivity.this);
						// The user record is updated before the views are built, so it changes
						// even if initViews later fails.
						user.setVipStatus(vipInfo.getVipStatus());
						user.setVipType(vipInfo.getVipType());
						initViews(vipInfo);
					}
					
					@Override
					public void operationExecutedFailed(WebOperation op,
							Exception e) {
						super.operationExecutedFailed(op, e);
						e.printStackTrace();
                        // On failure the loading fragment shows a retry message and icon; retrying
                        // calls fetchVipIntro again.
                        String realError = getString(R.string.listview_load_data_failed_and_retry);
                        getLoadingFragment().showError(realError, R.drawable.icon_failure);
					}
				}));
	}

    /**
     * Builds the benefit header from the privileges text and the response's subscription time,
     * with the time view forced visible.
     */
    private View initVipBenefitView(MyVipInfo vipInfo) {
        View view = getLayoutInflater().inflate(R.layout.view_vip_benefit, null);
        TextView mPrivilegeView = (TextView) view.findViewById(R.id.vip_intro_privilege);
        mPrivilegeView.setText(getString(R.string.vip_intro_privileges));
        // 订阅时间
        TextView mSubscribeTimeView = (TextView) view.findViewById(R.id.vip_intro_tv_subscribe_time);
        mSubscribeTimeView.setVisibility(View.VISIBLE);
        mSubscribeTimeView.setText(vipInfo.getSubscribeTimeInfo());
        return view;
    }
	
	private void initViews(MyVipInfo vipInfo) {
		try {
            // The header is built once, since every resume fetches again; later responses do not
            // update its subscription time.
            if(mHeaderView == null) {
                mHeaderView = initVipBenefitView(vipInfo);
                mContentLayout.addView(mHeaderView);
            }

            // The banner appears only when the response has one with a non-empty URL; otherwise it
            // keeps the visibility from its layout.
            if (vipInfo.getVipBanner() != null && !TextUtils.isEmpty(vipInfo.getVipBanner().url)) {
                mVipBanner.setVisibility(View.VISIBLE);
                mVipBanner.setImageURL(vipInfo.getVipBanner().url, this);
                ViewGroup.LayoutParams imgLP = mVipBanner.getLayoutParams();
                imgLP.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // 以图片高度的一半作为dp值换算成像素
                imgLP.height = (int)(vipInfo.getVipBanner().height / 2 * this.getResources().getDisplayMetrics().density);
                mVipBanner.setLayoutParams(imgLP);
            }
			
            String unsubInfo = vipInfo.getUnsubscribeInfo();
            TextView unsubHow = (TextView)findViewById(R.id.my_vip_intro_unsub_how);
			TextView unsubInfoTV = (TextView)findViewById(R.id.my_vip_intro_text_view_unsub_info);
			// The unsubscribe text is set even when empty, but the link that reveals it is shown
			// and wired only for non-empty text; each tap flips the unsubscribe layout between
			// GONE and VISIBLE.
			unsubInfoTV.setText(unsubInfo);
            if (!TextUtils.isEmpty(unsubInfo)) {
                unsubHow.setVisibility(View.VISIBLE);
                unsubHow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        View linearLayoutUnsub = findViewById(R.id.my_vip_intro_linear_layout_unsub);
                        if (linearLayoutUnsub.getVisibility() == View.GONE) {
                            linearLayoutUnsub.setVisibility(View.VISIBLE);
                        } else {
                            linearLayoutUnsub.setVisibility(View.GONE);
                        }
                    }
                });
            }

            // Reached only when every step above succeeds; any exception is printed and the scroll
            // view keeps its previous visibility.
            findViewById(R.id.my_vip_intro_scroll_view).setVisibility(View.VISIBLE);

		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dials the text of the tapped view, which must be a TextView holding a phone number.
	 */
	public void contactGarsavio(View view) {
		MashupAppUtils.makeCall(this, ((TextView)view).getText().toString());
	}
	
	// 使用会员卡
	@ClickResponder(idStr = "my_vip_intro_use_card_btn")
	protected void onClickUseVipCard(View v) {
		NV.o(this, VipCardActivity.class, "c000", 
				getString(R.string.register_selection_reg_vipcard));
	}
	
}
