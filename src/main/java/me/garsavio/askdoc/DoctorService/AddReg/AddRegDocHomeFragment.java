/*
 * Extends the doctor problem-list fragment with a header about the doctor's add-registration
 * service. initView starts the list as the parent does, then fetches the doctor detail. Only on
 * success is the header inflated, bound and added, so a failed request leaves the list without a
 * header. The header shows price, buyer count, profile and recommendation data, and tapping the
 * doctor block opens the doctor's home screen.
 */
package me.garsavio.askdoc.DoctorService.AddReg;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Utils.ViewBinder;
import me.garsavio.askdoc.DoctorService.AskDoctor.ClinicDoctorAskProblemListFragment;
import me.garsavio.askdoc.DoctorService.AskDoctor.ClinicDoctorHomeActivity;
import me.garsavio.base.image.WebImageView;
import me.garsavio.cyutil.garsavio.TextContentUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.clinic.ClinicDoctorDetail;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;

public class AddRegDocHomeFragment extends ClinicDoctorAskProblemListFragment {
	@ViewBinding(idStr = "doc_tv_above_peer")
	private TextView abovePeerView;

	@ViewBinding(idStr = "doc_layout_doc_info")
	private ViewGroup docInfoLayout;

	@ViewBinding(idStr = "doc_iv_portrait")
	private WebImageView portraitView;

	@ViewBinding(idStr = "doc_tv_recommend_num")
	private TextView recommendNumView;
	
	@ViewBinding(idStr = "doc_tv_title")
	private TextView mTitleView;
	
	@ViewBinding(idStr = "doc_tv_expertise")
	private TextView expertiseView;
	
	@ViewBinding(idStr = "doc_tv_name")
	private TextView nameView;
	
	@ViewBinding(idStr = "add_reg_tv_buyer_num")
	private TextView buyerNumView;
	
	@ViewBinding(idStr = "add_reg_tv_price")
	private TextView priceView;
	
	@IntentArgs(key = "f4")
	private String docId;
	
	private ClinicDoctorDetail docDetail;
	
	@Override
	protected void initView(View contentView) {
		super.initView(contentView);
		String url = String.format(Locale.getDefault(),
				"/api/v4/doctor/%s/detail", docId);
		// This is the same detail request the hosting activity makes; the fragment keeps its own
		// copy in docDetail.
		new SimpleOperation(url, ClinicDoctorDetail.class,
				new WebOperation.WebOperationCallback() {
					
					@Override
					public void operationExecutedSuccess(
							WebOperation operation,
							WebOperation.WebOperationRequestResult result) {
						docDetail = (ClinicDoctorDetail) result.getData();
						addHeader(getHeaderView());
						
					}
					
					// Failure is ignored: no header and no message.
					@Override
					public void operationExecutedFailed(
							WebOperation operation, Exception exception) {
					}
				}).sendOperation(getScheduler());
	}

	/**
	 * Needs docDetail to be set. ViewBinder.bindView assigns this fragment's ViewBinding fields
	 * from the inflated header, so those fields are usable only after this call.
	 */
	private View getHeaderView() {
		View headerView = getActivity().getLayoutInflater().inflate(
				R.layout.layout_add_reg_doc_home_header, null);
		ViewBinder.bindView(headerView, this);
		int price = docDetail.mAddRegService.mPrice;
		priceView.setText(TextContentUtils.formatPrice1(price));
		// The icon is enabled when the service is free or paid (price 0 or more) and disabled when
		// the price is negative.
		headerView.findViewById(R.id.add_reg_imageview_icon).setEnabled(price >= 0);
		buyerNumView.setText(getActivity().getString(R.string.add_reg_doc_buyer_num, docDetail.mAddRegService.mPurchaseNum));
		nameView.setText(docDetail.mDoctorName);
		mTitleView.setText(docDetail.mDoctorTitle);
		expertiseView.setText(docDetail.mGoodAt);
		portraitView.setImageURL(docDetail.mAvatar, getActivity());
		recommendNumView.setText(docDetail.mRecommendRate);
		abovePeerView.setText(docDetail.mRecommendHint);

		 // A true trend picks the up arrow and a false one the down arrow, drawn to the left of
		 // the hint text.
		 int i =
				 docDetail.mRecommendTrend ? R.drawable.arrow_up:R.drawable.arrow_down;
		 abovePeerView.setCompoundDrawablesWithIntrinsicBounds( i, 0, 0, 0); 
		docInfoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// REORDER_TO_FRONT brings an existing ClinicDoctorHomeActivity forward instead of
				// stacking a new one; the full detail travels along under z13.
				NV.of(
						getActivity(),
						Intent.FLAG_ACTIVITY_REORDER_TO_FRONT,
						ClinicDoctorHomeActivity.class,
						"f4", docId,
						"f5",
						docDetail.mDoctorName,
						"z13",
						docDetail);

			}
		});
		return headerView;
	}
	
}
