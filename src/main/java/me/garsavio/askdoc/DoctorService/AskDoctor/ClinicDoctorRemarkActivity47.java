/*
 * Shows a doctor's user comments by putting a ClinicDoctorAskProblemListFragment into the list
 * container and handing it the intent extras as its arguments. onCreate builds and attaches the
 * fragment. onResume then reads the doctor detail from the intent and, when it is present,
 * replaces the title and adds a header view to that same fragment, so onResume relies on onCreate
 * having set mFragment.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.base.activity.CYSupportActivity;
import me.garsavio.base.image.WebImageView;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.clinic.ClinicDoctorDetail;

@ContentView(idStr = "activity_clinic_doctor_remarks_470")
@URLRegister(url = "garsavio://clinic/doctor/assessment/")
public class ClinicDoctorRemarkActivity47
  extends CYSupportActivity
{

	@IntentArgs(key = "f4")
	protected String mDoctorId;
	
	@IntentArgs(key = "z13")
	protected ClinicDoctorDetail mDoctorDetail;
	
	
	/**
	 * Set in onCreate and used again in onResume to add the doctor header, so the two callbacks
	 * share this reference.
	 */
	protected ClinicDoctorAskProblemListFragment mFragment;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.user_comments);
		FragmentManager fragmentManager = getSupportFragmentManager();
		String tag = getClass().getName();
		this.mFragment = getProblemFragment();
		// The fragment gets the whole extras bundle, so it sees the same intent keys that this
		// activity reads through @IntentArgs.
		this.mFragment.setArguments(getIntent().getExtras());
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// replace clears whatever already sits in the container, and the class name serves as the
		// fragment tag.
		transaction.replace(R.id.refreshablelist_layout_fragment_container, mFragment, tag);
		transaction.commit();
	}

	public void onResume()
	{
		super.onResume();
		// Without a doctor detail the title stays as the comments string set in onCreate, and no
		// header is added.
		if (this.mDoctorDetail != null)
		{
			setTitle(new StringBuilder(String.valueOf(this.mDoctorDetail.mDoctorName)).append("医生推荐指数").toString());
			View headerView = getLayoutInflater().inflate(R.layout.view_doctor_remarks_doc_detail, null);
			((TextView)headerView.findViewById(R.id.doctor_remark_textview_name)).setText(this.mDoctorDetail.mDoctorName);
			((TextView)headerView.findViewById(R.id.doctor_remark_textview_title)).setText(this.mDoctorDetail.mLevelTitle);
			((TextView)headerView.findViewById(R.id.doctor_remark_textview_recommend_rate)).setText(this.mDoctorDetail.mRecommendRate);
			((WebImageView)headerView.findViewById(R.id.doctor_remark_webimageview_avatar)).setImageURL(this.mDoctorDetail.mAvatar, this);
			// The header is inflated with a null parent and holds the name, level title, recommend
			// rate and avatar from the detail.
			this.mFragment.addHeader(headerView);
		}
	}

	/**
	 * Kept public and separate from onCreate so the fragment can be built in one place, and it
	 * starts with star set to 0.
	 */
	public ClinicDoctorAskProblemListFragment getProblemFragment()
	{
		ClinicDoctorAskProblemListFragment fragment = new ClinicDoctorAskProblemListFragment();
		fragment.setStar(0);
		return fragment;
	}
}
