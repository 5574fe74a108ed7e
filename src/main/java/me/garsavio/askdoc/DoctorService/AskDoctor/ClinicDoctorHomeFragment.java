/*
 * Shows a clinic doctor's home page and routes taps to that doctor's services. loadDoctorInfo is
 * the entry point. It fetches the doctor detail into mDoctorDetail unless it is already cached,
 * then loadViews fills the header, ratings, service summaries and prices. Separately,
 * loadDoctorExtraInfo fetches the doctor's first topic and first classic problem. Most click
 * handlers and setFollowStatus read mDoctorDetail, so they rely on the detail having loaded. A
 * negative service price means the doctor does not offer that service: the price is blanked, the
 * icon is disabled, and a tap shows a toast instead of navigating.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;
import me.garsavio.askdoc.DoctorService.AddReg.AddRegDocHomeActivity;
import me.garsavio.askdoc.DoctorService.FamilyDoctor.FamilyDocHomeActivity;
import me.garsavio.askdoc.DoctorService.ThankDoctor.ThankDoctorActivity;
import me.garsavio.askdoc.DoctorService.Topic.TopicListActivity;
import me.garsavio.base.fragment.CYDoctorNetworkFragment;
import me.garsavio.base.fragment.GarsavioLoadingFragment;
import me.garsavio.base.image.RoundedImageView;
import me.garsavio.cyutil.garsavio.TextContentUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.clinic.ClinicDoctorDetail;
import me.garsavio.model.network.EmptyWebOperationCallback;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;
import me.garsavio.model.user.User;

@ContentView(idStr = "fragment_clinic_doctor_home" )
public class ClinicDoctorHomeFragment extends CYDoctorNetworkFragment implements GarsavioLoadingFragment.GarsavioLoadingViewCallback {

	/**
	 * Doctor id, filled from the intent under "f4" or through setDoctorId. It is put into every
	 * request URL and passed on to each screen opened from here.
	 */
	@IntentArgs(key = "f4")
	protected String mDoctorId;

	/**
	 * Display name, filled from intent key "f5". Once the detail loads it is replaced with the
	 * server's name, which the toasts and onward screens then use.
	 */
	@IntentArgs(key = "f5")
	protected String mDoctorName;

	@ViewBinding(idStr = "doctor_home_textview_promise")
	private TextView mPromiseView;

	@ViewBinding(idStr = "doctor_home_textview_hospital")
	private TextView mHospitalView;

	/**
	 * Cached detail from the last successful load. When it is non-null, loadDoctorInfo redraws
	 * from it without another request.
	 */
	protected ClinicDoctorDetail mDoctorDetail;

	public void setDoctorId(String doctorId){
		this.mDoctorId = doctorId;
	}

	public void setDoctorName(String doctorName){
		this.mDoctorName = doctorName;
	}

	@Override
	public void onActivityCreated(Bundle bundle){
		super.onActivityCreated(bundle);
	}

	/**
	 * Clears the action bar title first so no stale title shows while loading; loadViews sets the
	 * real one. Extra info is requested every time, whether or not the detail is cached.
	 */
	public void loadDoctorInfo(){
		getGarsavioActionBar().setTitle("");
		if(mDoctorDetail == null){
			loadDoctorDetail();
		} else {
			loadViews();
		}
		loadDoctorExtraInfo();
	}

	@Override
	public void onRetryClicked(){
		loadDoctorDetail();
	}

	/**
	 * Shows the loading state and requests the detail, with a null id formatted into the path as
	 * text. The callback either caches the result and draws it, or shows an error with retry.
	 */
	protected void loadDoctorDetail(){
		this.getLoadingFragment().showLoading();
		String url = String.format(Locale.getDefault(), "/api/v4/doctor/%s/detail", mDoctorId);

		SimpleOperation op = new SimpleOperation(url, ClinicDoctorDetail.class, new WebOperation.WebOperationCallback(){
			@Override
			public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result){
				// A response with no data is handled the same as a network failure, so the user
				// sees the retry screen rather than an empty page.
				if (result == null || result.getData() == null) {
					operationExecutedFailed(operation, null);
					return;
				}
				
				getLoadingFragment().hide();
				mDoctorDetail = (ClinicDoctorDetail)result.getData();
				// The server name overrides the one passed in the intent, so later toasts and
				// navigation use the loaded name.
				mDoctorName = mDoctorDetail.mDoctorName;
				loadViews();
			}

			@Override
			public void operationExecutedFailed(WebOperation operation, Exception exception){
				getLoadingFragment().showError(getString(R.string.listview_load_data_failed_and_retry), R.drawable.icon_failure);
			}
		});
		op.sendOperation(getScheduler());
	}

	/**
	 * Requires mDoctorDetail to be non-null; it is called only after a successful load or with the
	 * cached detail. It also refreshes the follow button through setFollowStatus.
	 */
	protected void loadViews(){
		getLoadingFragment().hide();

		getGarsavioActionBar().setTitle(mDoctorDetail.mDoctorName + mDoctorDetail.mClinicName + "诊所");
		getActivity().setTitle(mDoctorDetail.mDoctorName + mDoctorDetail.mClinicName + "诊所");

		setFollowStatus();

		// 设置客户品质承诺
		String promiseStr = mDoctorDetail.mPromotion;
		if (!TextUtils.isEmpty(promiseStr)) {
			mPromiseView.setText(promiseStr);
		} else {
			mPromiseView.setVisibility(View.GONE);
		}

		// 设置所在医院
		String hospitalStr = mDoctorDetail.mHospital;
		if (!TextUtils.isEmpty(hospitalStr)) {
			mHospitalView.setText(hospitalStr);
		} else {
			mHospitalView.setVisibility(View.GONE);
		}

		((RoundedImageView)findViewById(R.id.doctor_home_webimageview_avatar)).setImageURL(mDoctorDetail.mAvatar, getActivity());

		((TextView)findViewById(R.id.doctor_home_textview_name)).setText(mDoctorDetail.mDoctorName);
		((TextView)findViewById(R.id.doctor_home_textview_title)).setText(mDoctorDetail.mTitle);
		((TextView)findViewById(R.id.doctor_home_textview_goodat)).setText(mDoctorDetail.mGoodAt);

		// 评价
		if(mDoctorDetail.mServiceRatings != null){
			// There are three fixed rating rows, filled from the first three entries. For example,
			// with two ratings the third row keeps its layout defaults, and ratings past the third
			// are not shown here.
			int [] layout_rate = new int[]{R.id.doctor_home_layout_rate1, R.id.doctor_home_layout_rate2, R.id.doctor_home_layout_rate3};
			for(int x = 0; x < layout_rate.length; x++){
				if(mDoctorDetail.mServiceRatings.size() > x){
					View layout = findViewById(layout_rate[x]);
					((TextView)layout.findViewById(R.id.doctor_home_textview_recommend_name)).setText(mDoctorDetail.mServiceRatings.get(x).ratingName);
					((TextView)layout.findViewById(R.id.doctor_home_textview_recommend_rate)).setText("" + mDoctorDetail.mServiceRatings.get(x).recommendRate);

					TextView hintTx = ((TextView)layout.findViewById(R.id.doctor_home_textview_recommend_hint));
					hintTx.setText(mDoctorDetail.mServiceRatings.get(x).ratingHint);
					// The trend flag selects the left arrow: true gives the up arrow, false the
					// down arrow.
					hintTx.setCompoundDrawablesWithIntrinsicBounds(mDoctorDetail.mServiceRatings.get(x).trend ? R.drawable.arrow_up : R.drawable.arrow_down, 0, 0, 0);
				}
			}
		}

		((TextView)findViewById(R.id.doctor_home_textview_homedoc_status)).setText(String.format("%s人购买，用户评价：%s星", 
				mDoctorDetail.mHomeDocService.mPurchaseNum, mDoctorDetail.mHomeDocService.mRate));
		((TextView)findViewById(R.id.doctor_home_textview_text_ask_status)).setText(String.format("%s人购买，用户评价：%s星", 
				mDoctorDetail.mGraphService.mPurchaseNum, mDoctorDetail.mGraphService.mRate));
		((TextView)findViewById(R.id.doctor_home_textview_phone_ask_status)).setText(String.format("%s人购买，用户评价：%s星", 
				mDoctorDetail.mTelephoneService.mPurchaseNum, mDoctorDetail.mTelephoneService.mRate));
		((TextView)findViewById(R.id.doctor_home_textview_reserve_status)).setText(String.format("%s人购买", 
				mDoctorDetail.mAddRegService.mPurchaseNum));

		// The four price blocks share one rule. For example, mPrice = -1 blanks the price text and
		// disables the icon, and the matching click handler then shows a "not offered" toast. A
		// price of 0 or more is formatted and the icon enabled.
		if (mDoctorDetail.mGraphService.mPrice >= 0) {
			((TextView)findViewById(R.id.doctor_home_textview_text_price)).setText(TextContentUtils.formatPrice(mDoctorDetail.mGraphService.mPrice));
			findViewById(R.id.doctor_home_imageview_text_icon).setEnabled(true);
		} else {
			((TextView)findViewById(R.id.doctor_home_textview_text_price)).setText("");
			findViewById(R.id.doctor_home_imageview_text_icon).setEnabled(false);
		}

		if (mDoctorDetail.mTelephoneService.mPrice >= 0) {
			((TextView)findViewById(R.id.doctor_home_textview_phone_price)).setText(TextContentUtils.formatPrice(mDoctorDetail.mTelephoneService.mPrice));
			findViewById(R.id.doctor_home_imageview_phone_icon).setEnabled(true);
		} else {
			((TextView)findViewById(R.id.doctor_home_textview_phone_price)).setText("");
			findViewById(R.id.doctor_home_imageview_phone_icon).setEnabled(false);
		}

		if (mDoctorDetail.mAddRegService.mPrice >= 0) {
			((TextView)findViewById(R.id.doctor_home_textview_reserve_price)).setText(TextContentUtils.formatPrice(mDoctorDetail.mAddRegService.mPrice));
			findViewById(R.id.doctor_home_iv_add_reg).setEnabled(true);
		} else {
			((TextView)findViewById(R.id.doctor_home_textview_reserve_price)).setText("");
			findViewById(R.id.doctor_home_iv_add_reg).setEnabled(false);
		}

		// The home-doctor service is priced per week, so only weekPrice is checked and shown, with
		// a per-week suffix.
		if (mDoctorDetail.mHomeDocService.mPrice.weekPrice >= 0) {
			((TextView)findViewById(R.id.doctor_home_textview_homedoc_price)).setText(TextContentUtils.formatPrice(mDoctorDetail.mHomeDocService.mPrice.weekPrice) + "/周");
			findViewById(R.id.doctor_home_imageview_homedoc_icon).setEnabled(true);
		} else {
			((TextView)findViewById(R.id.doctor_home_textview_homedoc_price)).setText("");
			findViewById(R.id.doctor_home_imageview_homedoc_icon).setEnabled(false);
		}
	}

	@ClickResponder(idStr = { "doctor_home_textview_detail", "doctor_home_textview_goodat" })
	protected void gotoDoctorDetail(View view){
		NV.o(this, ClinicDoctorDetailActivity.class, "f4", mDoctorId);
	}

	@ClickResponder(idStr = "doctor_home_linearlayout_family_doc")
	protected void gotoFamilyDoctor(View view){
		// Uses the same negative-price test as loadViews, so a tap is refused exactly when the
		// icon was shown disabled.
		if (mDoctorDetail.mHomeDocService.mPrice.weekPrice < 0) {
			showToast(mDoctorName + "医生暂时未提供私人医生服务");
			return ;
		}
		NV.o(this, FamilyDocHomeActivity.class, "f4", mDoctorId);
	}

	@ClickResponder(idStr = "doctor_home_linearlayout_phone_ask")
	protected void gotoPhoneAsk(View view){
		if (mDoctorDetail.mTelephoneService.mPrice < 0) {
			showToast(mDoctorName + "医生暂时未提供电话咨询服务");
			return ;
		}
		// Phone and text consultation open the same activity; the boolean under "z4" is false here
		// and true in gotoTextAsk.
		NV.o(this, ClinicDoctorAskActivity.class, "z4", false, "f4", mDoctorId, "f5", mDoctorName);
	}

	@ClickResponder(idStr = "doctor_home_layout_add_reg")
	private void onAddRegClicked(View view) {
		if (mDoctorDetail.mAddRegService.mPrice < 0) {
			showToast(mDoctorName + "医生暂时未提供门诊预约服务");
			return ;
		}
		NV.o(this, AddRegDocHomeActivity.class, "f4", mDoctorId, "f5", mDoctorName);
	}

	@ClickResponder(idStr = "doctor_home_linearlayout_text_ask")
	protected void gotoTextAsk(View view){
		if (mDoctorDetail.mGraphService.mPrice < 0) {
			showToast(mDoctorName + "医生暂时未提供图文咨询服务");
			return ;
		}
		NV.o(this, ClinicDoctorAskActivity.class, "z4", true, "f4" , mDoctorId, "f5", mDoctorName);
	}


	@ClickResponder(idStr = "doctor_home_layout_problem")
	protected void viewRate(View view) {
		// 查看回复评价
		NV.o(this, ClinicDoctorRemarkActivity47.class, "f4", mDoctorId, "z13", mDoctorDetail);
	}


	/**
	 * Looks the loading fragment up by id in this fragment's manager each time, so the layout must
	 * host a fragment with R.id.fragment_loading.
	 */
	protected GarsavioLoadingFragment getLoadingFragment(){
		GarsavioLoadingFragment ft = (GarsavioLoadingFragment)this.getFragmentManager().findFragmentById(R.id.fragment_loading);
		return ft;
	}

	@ClickResponder(idStr = "doctor_home_imageview_fold")
	protected void onClickFoldRatings(View view) {
		View layout = findViewById(R.id.doctor_home_layout_otherrate);
		// Toggles the extra ratings section and swaps the arrow icon to match: up when expanded,
		// down when collapsed.
		if (layout.getVisibility() == View.GONE) {
			layout.setVisibility(View.VISIBLE);
			((ImageView)view).setImageResource(R.drawable.up);
		} else {
			layout.setVisibility(View.GONE);
			((ImageView)view).setImageResource(R.drawable.down);
		}
	}

	@ClickResponder(idStr = "doctor_home_layout_topic")
	protected void onClickTopic(View view) {
		NV.o(this, TopicListActivity.class, "f4", mDoctorId,"f5", mDoctorName);
	}

	@ClickResponder(idStr = "doctor_home_textview_thanks")
	private void onThanksClick(View view) {
		NV.o(this, ThankDoctorActivity.class, "f4", mDoctorId);
	}

	@ClickResponder(idStr = "doctor_home_button_follow")
	protected void onClickFollow(View view) {
		// A user who is not logged in is sent to the login action and no request is made.
		if (!User.getUser(getActivity()).isLoggedIn()) {
			NV.o(getActivity(), "me.garsavio.GarsavioIntent.ACTION_LOGIN");
			return;
		}

		// The posted "follow" value asks for the opposite of the current state: "0" to unfollow
		// when already followed, "1" to follow otherwise.
		SimpleOperation updatefollowOperation = new SimpleOperation("/api/v5/doctor/" + mDoctorId + "/follow", null, 
				new String[] {"follow", (mDoctorDetail.mHasFollowed ? "0" : "1")}, G7HttpMethod.POST,
				new WebOperation.WebOperationCallback(){
					@Override
					public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
						// On success, the local state and fan count are updated to match rather
						// than reloaded. For example, following with 250 fans makes it 251 and
						// shows "251".
						mDoctorDetail.mHasFollowed = !mDoctorDetail.mHasFollowed;
						if (mDoctorDetail.mHasFollowed) {
							++mDoctorDetail.mFansCount;
						} else {
							--mDoctorDetail.mFansCount;
						}
						setFollowStatus();
					}

					@Override
					public void operationExecutedFailed(WebOperation operation, Exception exception) {
						showToast(R.string.default_network_error);
					}
				}
		);
		// Sent as a blocking operation with a "submitting" message, which keeps the user from
		// firing duplicate follow requests while one is pending.
		getScheduler().sendBlockOperation(getActivity(), updatefollowOperation, getString(R.string.submitting));
	}


	/**
	 * Styles the follow button for the cached follow state and updates the fan label.
	 */
	protected void setFollowStatus() {
		TextView followBtn = (TextView) findViewById(R.id.doctor_home_button_follow);
		if (mDoctorDetail.mHasFollowed) {
			followBtn.setBackgroundResource(R.drawable.button_bkg_gray_40);
			followBtn.setTextAppearance(getActivity(), R.style.TextAppearance_Large_White);
			followBtn.setText(R.string.doctor_home_unfollow);
		} else {
			followBtn.setBackgroundResource(R.drawable.button_bkg_white_with_cyan_stroke);
			followBtn.setTextColor(getResources().getColor(R.color.button_bkg_green_solid_normal));
			followBtn.setText(R.string.doctor_follow_add);
		}

		// Any count below 200, including zero, shows the same fixed label instead of the real
		// number; 200 or more shows the actual count.
		if (mDoctorDetail.mFansCount < 200) {
			((TextView) findViewById(R.id.doctor_home_textview_fans)).setText("粉丝100+");
		} else {
			((TextView) findViewById(R.id.doctor_home_textview_fans)).setText("粉丝" + mDoctorDetail.mFansCount);
		}

	}

	/**
	 * Each call hides the topic and problem sections before showing only the non-empty ones. Only
	 * the first topic and first problem are displayed.
	 */
	protected void loadDoctorExtraInfo(){
		EmptyWebOperationCallback callback = new EmptyWebOperationCallback(this.getActivity()) {

			@Override
			public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
				GetDoctorExtraInfoOperation.DoctorExtraInfo info = (GetDoctorExtraInfoOperation.DoctorExtraInfo)result.getData();
				
				// 设置话题
				findViewById(R.id.doctor_home_layout_topic).setVisibility(View.GONE);
				if(info.getTopicList().size() > 0){
					findViewById(R.id.doctor_home_layout_topic).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.doctor_home_textview_topictitle)).setText(info.getTopicList().get(0).getContent());
					((TextView)findViewById(R.id.doctor_home_textview_topicuser)).setText(info.getTopicList().get(0).getReplyNum() + "人参与讨论");
				}

				// 设置经典问题
				findViewById(R.id.doctor_home_layout_problem).setVisibility(View.GONE);
				if(info.getProblemsList().size() > 0){
					findViewById(R.id.doctor_home_layout_problem).setVisibility(View.VISIBLE);
					
                    // The problem row is built with the view holder outside any adapter:
                    // inflateView creates the view, then showData binds it after it is attached.
                    ClinicDoctorProblemViewHolder viewHolder = new ClinicDoctorProblemViewHolder();
                    View view = viewHolder.inflateView(getActivity(), info.getProblemsList().get(0), null);
                    
                    ViewGroup parent = (ViewGroup) findViewById(R.id.doctor_home_layout_problem);
                    // The row added last time is kept in the parent's tag, so a reload removes it
                    // before adding the new one rather than stacking rows.
                    if (parent.getTag() != null && parent.getTag() instanceof View) {
                        View tagView = (View) parent.getTag();
                        parent.removeView(tagView);
                    }
                    // Inserted at child index 3, so the parent layout needs at least three fixed
                    // children before the problem row.
                    parent.addView(view, 3);
                    parent.setTag(view);
                    viewHolder.showData(getActivity(), info.getProblemsList().get(0));
				}
				
			}
			
			
		};

		getScheduler().sendOperation(new GetDoctorExtraInfoOperation(mDoctorId, callback));
	}

}
