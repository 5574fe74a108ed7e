/*
 * Shows a doctor's add-registration home screen whose list comes from AddRegDocHomeFragment. The
 * activity itself fetches the doctor detail to choose between a price-and-buy area and a
 * no-service message. The doctor id arrives either as intent extra f4 or as a doctor_id query
 * parameter on the intent URI, which parseExtras copies back into f4. The fetched detail is kept
 * in docDetail, and onPayClicked reads it to pass the price on, so paying relies on that request
 * having succeeded.
 */
package me.garsavio.askdoc.DoctorService.AddReg;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.activity.CommonWebViewActivity40;
import me.garsavio.base.fragment.FragmentWraperActivity2;
import me.garsavio.base.fragment.RefreshableListFragment;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.NetworkConfig;
import me.garsavio.model.data.clinic.ClinicDoctorDetail;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;

@ContentView(idStr = "activity_add_reg_doc_home")
public class AddRegDocHomeActivity extends FragmentWraperActivity2 {
	@ViewBinding(idStr = "add_reg_doc_tv_pay")
	private TextView payView;

	@IntentArgs(key = "f4")
	private String docId;

	@IntentArgs(key = "f5")
	private String docName;

	@ViewBinding(idStr = "add_reg_doc_tv_price")
	private TextView priceView;

	@ViewBinding(idStr = "add_reg_doc_layout_no_service")
	private TextView noServiceView;

	private ClinicDoctorDetail docDetail;

	/**
	 * The requested fragment class is ignored; this screen always uses AddRegDocHomeFragment.
	 */
	@Override
	protected RefreshableListFragment createFragment(
			Class<? extends RefreshableListFragment> fragClazz) {
		return super.createFragment(AddRegDocHomeFragment.class);
	}

	@Override
	protected void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);
		// The title is set early from the name passed in the intent, then set again once the
		// server's name arrives.
		if (!TextUtils.isEmpty(docName)) {
			setTitle(getString(R.string.add_reg_title, docName));
		}
		// docId is inserted as-is; for example, id 123 gives /api/v4/doctor/123/detail.
		String url = String.format(Locale.getDefault(),
				"/api/v4/doctor/%s/detail", docId);
		new SimpleOperation(url, ClinicDoctorDetail.class,
				new WebOperation.WebOperationCallback() {

					@Override
					public void operationExecutedSuccess(
							WebOperation operation,
							WebOperation.WebOperationRequestResult result) {
						docDetail = (ClinicDoctorDetail) result.getData();
						docName = docDetail.mDoctorName;
						// Price selects the layout: a positive price shows the yuan sign plus the
						// number (50 gives ¥50), zero shows the free label, and a negative price
						// hides the buy area and shows the no-service text instead.
						if (docDetail.mAddRegService.mPrice > 0) {
							priceView
									.setText("¥" + docDetail.mAddRegService.mPrice);
							findViewById(R.id.add_reg_doc_layout_buy)
									.setVisibility(View.VISIBLE);
							noServiceView.setVisibility(View.INVISIBLE);
						} else if (docDetail.mAddRegService.mPrice == 0) {
							priceView.setText(R.string.free);
							findViewById(R.id.add_reg_doc_layout_buy)
									.setVisibility(View.VISIBLE);
							noServiceView.setVisibility(View.INVISIBLE);
						} else {
							findViewById(R.id.add_reg_doc_layout_buy)
									.setVisibility(View.INVISIBLE);
							// The message is the doctor name followed by Chinese text saying this
							// doctor offers no appointment add-registration service.
							noServiceView.setText(docName + "大夫未提供预约加号服务");
							noServiceView.setVisibility(View.VISIBLE);
						}
						setTitle(getString(R.string.add_reg_title, docName));
					}

					@Override
					public void operationExecutedFailed(
							WebOperation operation, Exception exception) {
						// On failure only a toast appears; docDetail stays unset and the buy and
						// no-service views are left as the layout defines them.
						Toast.makeText(AddRegDocHomeActivity.this, R.string.default_network_error,
								Toast.LENGTH_SHORT).show();
					}
				}).sendOperation(getScheduler());

		// The navigation button opens the help page on the online host in a web view, titled with
		// add_reg_notice2.
		this.getCYSupportActionBar().showNaviBtn(true);
		this.getCYSupportActionBar().setNaviBtnWithBackground(
				R.drawable.button_bkg_cyan, getString(R.string.add_reg_notice),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String url = NetworkConfig.getInstance(
								AddRegDocHomeActivity.this).onlineHost()
								+ "/api/v5/register_apply/help";
						NV.o(
										AddRegDocHomeActivity.this,
										CommonWebViewActivity40.class,
										"z5",
										url,
										"z6",
										getString(R.string.add_reg_notice2));
					}

				});
	}

	@Override
	protected void parseExtras() {
		// The super call binds the extras first; the URI value then overrides docId and is written
		// back under f4, so later reads of that extra find the id even when it came only from the
		// URI.
		super.parseExtras();
		Uri uri = getIntent().getData();
		if (uri != null) {
			docId = uri.getQueryParameter("doctor_id");
			getIntent().putExtra("f4", docId);
		}
	}

	/**
	 * Sends the id under f4, the name under f5 and the fetched price, boxed as Integer, under g9.
	 */
	@ClickResponder(idStr = "add_reg_doc_tv_pay")
	protected void onPayClicked(View view) {
		NV.o(this, AddRegEditInfoActivity.class, "f4",
				docId, "f5", docName, "g9",
				Integer.valueOf(docDetail.mAddRegService.mPrice));
	}

}
