/*
 * Shows self-check results for one symptom and the current patient profile. The symptom comes from
 * the "z13" extra, and the starting profile comes from the SelfCheckProfile singleton. Every
 * profile change goes through setPatientProfile, which ends in startSearch. startSearch sends a
 * SelfCheckQueryOperation built from the symptom, any checked related symptoms, and the patient's
 * age and gender. A successful reply fills three sections: possible diseases, related problems and
 * other symptoms. The profile must be set before any search, because startSearch reads
 * mCurrentPatient without a null check.
 */
package me.garsavio.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.base.image.WebImageView;
import me.garsavio.base.statistics.UsageInfoUploadService;
import me.garsavio.cyutil.garsavio.SpannableUtility;
import me.garsavio.ehr.EHRAccount.FillProfilePage0Activity;
import me.garsavio.knowledge.data.PossibleDisease;
import me.garsavio.knowledge.data.SelfCheckProfile;
import me.garsavio.knowledge.data.SelfCheckSearchResult;
import me.garsavio.knowledge.data.SymptomManager;
import me.garsavio.knowledge.data.search.SmartSearchProblem;
import me.garsavio.knowledge.db.SymptomsDbHelper;
import me.garsavio.knowledge.operations.SelfCheckQueryOperation;
import me.garsavio.knowledge.widget.RateBar;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.RequestCode;
import me.garsavio.model.data.PatientProfileInfo;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.user.User;
import me.garsavio.widget.widget.LineWrapLayout;

@ContentView(idStr = "activity_selfcheck_result")
@URLRegister(url = "garsavio://knowledge/selfcheck/")
public class SelfCheckResultActivity extends CYSupportNetworkActivity {

	/**
	 * Caps the problem cells drawn by setProblemResult; the "more" link opens
	 * SimilarProblemsActivity for the full list.
	 */
	private static final int MAX_PROBLEMS = 5;
	@ViewBinding(idStr = "selfcheckresult_ll_error")
	private View mLlError;
	@ViewBinding(idStr = "selfcheckresult_tv_current_profile")
	private TextView mTvProfile;

	@ViewBinding(idStr = "selfcheckresult_ll_possible_disease")
	private LinearLayout mLlPossibleDisease;
	@ViewBinding(idStr = "selfcheckresult_ll_diseases")
	private LinearLayout mLlDiseases;
	@ViewBinding(idStr = "selfcheckresult_ll_other_symptoms")
	private LinearLayout mLlOtherSymptoms;
	@ViewBinding(idStr = "selfcheckresult_ll_related_problem")
	private LinearLayout mLlRelatedProblem;
	@ViewBinding(idStr = "selfcheckresult_ll_problems")
	private LinearLayout mLlProblems;

	@ViewBinding(idStr = "selfcheckresult_tv_symptom_query")
	private TextView mTvSymptomQuery;	
	@ViewBinding(idStr = "selfcheckresult_view_symptoms_divider")
	private View mSymptomsDivider;
	
	/**
	 * Used for the title, as the first entry of every query, and as the search key for "more" and
	 * problem links.
	 */
	@IntentArgs(key = "z13")
	private SymptomManager.Symptom mSymptom;
	private ProfileDialog mProfileDialog;
	private PatientProfileInfo mCurrentPatient;
	/**
	 * Built once by createDivider and shared by every divider it returns.
	 */
	private LinearLayout.LayoutParams mParams;
	/**
	 * Stays null until the first non-empty other-symptoms result, so onSymptomsClick and
	 * startSearch skip it until then.
	 */
	private LineWrapLayout mGvRelatedSymptoms;
	
	/**
	 * The tag is the PossibleDisease set in setDiseaseResult; the disease name goes under "z7" and
	 * "z1", the id under "z0", and the type "disease" under "z4".
	 */
	private View.OnClickListener mOnClickDiseaseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PossibleDisease disease = (PossibleDisease) v.getTag();
			NV.o(SelfCheckResultActivity.this,
					Level2SearchResultActivity.class, 
					"z7",
					disease.getDiseaseName(), "z0",
					disease.getDiseaseId(), "z1",
					disease.getDiseaseName(), "z4", 
					"disease");
		}
	};
	
	private View.OnClickListener mOnClickProblemListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SmartSearchProblem problem = (SmartSearchProblem) v.getTag();
			
			// Reorders an existing problem screen to the front and passes the problem id plus the
			// current symptom name.
			NV.of(SelfCheckResultActivity.this,
					Intent.FLAG_ACTIVITY_REORDER_TO_FRONT,
					"me.garsavio.GarsavioIntent.ACTION_VIEW_PROBLEM",
					"f1",
					problem.getProblemId(),
					"z1", mSymptom.name);
		}
	};

	

	@Override
	protected void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);
		setTitle(mSymptom.name);
		// The error row doubles as a retry button for a failed search.
		this.mLlError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSearch();
			}
		});
		// setPatientProfile also starts the first search, so no separate startSearch call is
		// needed here.
		setPatientProfile(SelfCheckProfile.getInstance().get());
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PatientProfileInfo profile;
		// Only a successful add-patient result is used; without an "m8" extra the stored singleton
		// profile is reloaded instead.
		if (requestCode == RequestCode.REQCODE_ADD_PATIENT && resultCode == RESULT_OK) {
			if (data == null || !data.hasExtra("m8")) {
				profile =  SelfCheckProfile.getInstance().get();
			} else {
				profile = (PatientProfileInfo) data.getSerializableExtra("m8");
			}
			
			setPatientProfile(profile);
		}
	}
	
	@ClickResponder(idStr = "selfcheckresult_tv_current_profile")
	protected void onProfileClick(View view) {
		// Logged-in users pick from a dialog that is built lazily once and reused; guests go to
		// SelfCheckPatientActivity, whose result arrives in onActivityResult.
		if (User.getUser(this).isLoggedIn()) {
			if (mProfileDialog == null) {
				mProfileDialog = new ProfileDialog(this);
				mProfileDialog.setCallback(new ProfileDialog.ProfileListener() {
					@Override
					public void onProfileSelected(PatientProfileInfo profile) {
						setPatientProfile(profile);
					}
				});
			}
			mProfileDialog.showAsDropDown(view, 0, 0);
		} else {
			NV.or(this, RequestCode.REQCODE_ADD_PATIENT, SelfCheckPatientActivity.class);
		}
	}

	@ClickResponder(idStr = "selfcheckresult_tv_symptom_query")
	protected void onSymptomsClick(View view) {
		// Collapsing the panel searches again only if the checked set changed. For example, with A
		// and B checked the summary is "A，B". If the label already reads "A，B", nothing is sent.
		if (mGvRelatedSymptoms != null) {
			if (mGvRelatedSymptoms.getVisibility() == View.VISIBLE) {
				mGvRelatedSymptoms.setVisibility(View.GONE);
				mSymptomsDivider.setVisibility(View.GONE);
				mTvSymptomQuery.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down, 0);
				
				String content = getOtherSymptomsText();

				if (!content.equals(mTvSymptomQuery.getText().toString())) {
					mTvSymptomQuery.setText(content);
					UsageInfoUploadService.recordUsageInfo("selfcheckresult", 
							"selfcheckresultmoresymptom", "click");
					startSearch();
				}
			} else {
				mGvRelatedSymptoms.setVisibility(View.VISIBLE);
				mSymptomsDivider.setVisibility(View.VISIBLE);
				mTvSymptomQuery.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.icon_selfcheck_ok, 0);
			}
		}
	}
	
	/**
	 * Joins the names of checked boxes in display order with a full-width comma. With none checked
	 * it returns a fixed prompt string. Each child is read as a CheckBox tagged with a Symptom, as
	 * added in setSymptomsResult.
	 */
	private String getOtherSymptomsText() {
		StringBuilder searchContent = new StringBuilder();
		for (int i = 0; i < mGvRelatedSymptoms.getChildCount(); i++) {
			CheckBox symp = (CheckBox)mGvRelatedSymptoms.getChildAt(i);
			if (symp.isChecked()) {
				SymptomManager.Symptom symptom = (SymptomManager.Symptom)symp.getTag();
				if (searchContent.length() == 0) {
					searchContent.append(symptom.name);
				} else {
					searchContent.append("，");
					searchContent.append(symptom.name);
				}
			}
		}
		return (searchContent.length() == 0) ? "是否出现以下症状" : searchContent.toString();
	}
	
	@ClickResponder(idStr = "selfcheckresult_tv_more")
	protected void onViewMoreProblems(View view) {
		NV.o(this, SimilarProblemsActivity.class, "z7", mSymptom.name);
	}

	protected void startSearch() {
		ArrayList<SymptomManager.Symptom> symptomList = new ArrayList<SymptomManager.Symptom>();
		// The main symptom is always first, followed by the checked related symptoms in display
		// order.
		symptomList.add(this.mSymptom);
		
		if (mGvRelatedSymptoms != null) {
			for (int i = 0; i < mGvRelatedSymptoms.getChildCount(); i++) {
				CheckBox symp = (CheckBox)mGvRelatedSymptoms.getChildAt(i);
				if (symp.isChecked()) {
					symptomList.add((SymptomManager.Symptom) symp.getTag());
				}
			}
		}
		int age = mCurrentPatient.getPatientAge();
		// The code is 1 only when getGender() equals this literal exactly; every other value,
		// including null-safe variants, maps to 2.
		int gender = mCurrentPatient.getGender().equals("男") ? 1 : 2;

		
		WebOperation.WebOperationCallback callback = new WebOperation.WebOperationCallback() {

			@Override
			public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
				// On success the sections are redrawn and the retry row is hidden. On failure the
				// row is shown and a toast gives the exception text, or a default message when the
				// exception is null.
				SelfCheckSearchResult result = (SelfCheckSearchResult) data.getData();
				showSearchResult(result);
				mLlError.setVisibility(View.GONE);
			}

			@Override
			public void operationExecutedFailed(WebOperation operation, Exception exception) {
				mLlError.setVisibility(View.VISIBLE);
				
				if (exception == null) {
					showToast(R.string.default_network_error);
				} else {
					showToast(exception.toString());
				}
			}
			
		};
		
		// Hands the query to the activity's scheduler, with this activity as context and the
		// callback above receiving the outcome.
		getScheduler().sendBlockOperation(this, 
				new SelfCheckQueryOperation(symptomList, age, gender, callback));
	}

	/**
	 * Each section hides itself when its list is null or empty.
	 */
	protected void showSearchResult(SelfCheckSearchResult result) {
		setDiseaseResult(result.getDiseases());
		setProblemResult(result.getProblemsList());
		setSymptomsResult(result.getOtherSymptoms());
	}

	/**
	 * The profile is stored before the label is built, because startSearch reads it. Logged-in
	 * users see name, gender and age with a drop-down arrow. Guests see gender and age with a next
	 * arrow.
	 */
	protected void setPatientProfile(PatientProfileInfo profile) {
		mCurrentPatient = profile;
		if (User.getUser(this).isLoggedIn()) {
			mTvProfile.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down, 0);
			String content = new StringBuilder(String.valueOf(mCurrentPatient.getPatientName())).append("，")
					.append(mCurrentPatient.getGender()).append("，")
					.append(mCurrentPatient.getPatientAge()).toString();
			
			mTvProfile.setText(content);
		} else {
			mTvProfile.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.next, 0);
			String content = new StringBuilder(String.valueOf(mCurrentPatient.getGender())).append("，")
					.append(mCurrentPatient.getPatientAge()).toString();
			
			mTvProfile.setText(content);
		}
		startSearch();
	}

	/**
	 * The symptom cells are built only on the first non-empty result. Later results only toggle
	 * visibility, so the user's check states survive a new search while the cell list stays as
	 * first built.
	 */
	public void setSymptomsResult(ArrayList<String> symptoms) {
		if (symptoms == null || symptoms.size() == 0) {
			mLlOtherSymptoms.setVisibility(View.GONE);
		} else {
			mLlOtherSymptoms.setVisibility(View.VISIBLE);
			if (mGvRelatedSymptoms == null) {
				mGvRelatedSymptoms = (LineWrapLayout)findViewById(R.id.selfcheckresult_lwl_symptoms);
				
				// Prepares the symptom database before the id-to-name lookups below.
				SymptomsDbHelper.getInstance(getApplicationContext()).initDatabaseNew();
				// At most six ids are used, and ids with no name in the database are skipped. So
				// eight ids with one unknown among the first six give five cells.
				for (int i=0; i<6 && i < symptoms.size(); i++) {
					String sympId = symptoms.get(i);
					String symptomName = SymptomsDbHelper.getInstance(getApplicationContext()).getSymptomName(sympId);
					if (symptomName != null) {
						SymptomManager.Symptom symp = new SymptomManager.Symptom();
						symp.id = sympId;
						symp.name = symptomName;
						
						TextView textView = (TextView) 
								getLayoutInflater().inflate(R.layout.cell_related_symptom, null);
						
						textView.setText(symptomName);
						textView.setTag(symp);
						mGvRelatedSymptoms.addView(textView);
					}
				}
				// A full-width divider is appended once, after the cells are built.
				View divider = new View(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.bkg_stroke));
				divider.setLayoutParams(params);
				divider.setBackgroundColor(getResources().getColor(R.color.stroke_default));
				mLlOtherSymptoms.addView(divider);
			}
		}
	}

	public void setDiseaseResult(ArrayList<PossibleDisease> diseases) {
		if (diseases == null || diseases.size() == 0) {
			mLlPossibleDisease.setVisibility(View.GONE);
		} else {
			mLlPossibleDisease.setVisibility(View.VISIBLE);
			// The list is cleared first so each new result replaces rather than appends cells.
			mLlDiseases.removeAllViews();
			for (int i = 0; i < diseases.size(); i++) {
				PossibleDisease disease = diseases.get(i);
				View cell = getLayoutInflater().inflate(R.layout.cell_possible_diseases, null);
				TextView name = (TextView) cell.findViewById(R.id.possible_disease_tv_name);
				name.setText(disease.getDiseaseName());
				TextView cases = (TextView) cell.findViewById(R.id.possible_disease_tv_cases);
				// Possibility is a fraction: 0.237 becomes "23.7%" followed by the suffix text.
				// The rate bar gets the raw 0.237.
				String possibility = String.format("%.1f%%相似病例",
						disease.getPossibility() * 100.0);
				cases.setText(possibility);
				RateBar rateBar = (RateBar) cell.findViewById(R.id.possible_disease_rb_rate);
				rateBar.setRate((float)disease.getPossibility());

				cell.setBackgroundResource(R.drawable.grouped_list_middle_cell_bkg_40);
				cell.setTag(disease);
				cell.setOnClickListener(mOnClickDiseaseListener);
				
				// Dividers go only between cells, so n diseases give n-1 dividers.
				if (i != 0) {
					mLlDiseases.addView(createDivider());
				}
				mLlDiseases.addView(cell);				
			}
		}
	}

	protected void setProblemResult(ArrayList<SmartSearchProblem> problems) {
		if (problems == null || problems.size() == 0) {
			mLlRelatedProblem.setVisibility(View.GONE);
		} else {
			mLlRelatedProblem.setVisibility(View.VISIBLE);
			mLlProblems.removeAllViews();
			// Eight problems give five cells and four dividers.
			for (int i = 0; i < problems.size() && i < MAX_PROBLEMS; i++) {
				SmartSearchProblem problem = problems.get(i);
				View cell = getLayoutInflater().inflate(
						R.layout.cell_searchresult_problem, null);

				TextView title = (TextView) cell
						.findViewById(R.id.cell_searchresult_problem_textview_title);
				// The question and answer are rendered as HTML with local CSS; the doctor name and
				// title below are joined with no separator.
				title.setText(SpannableUtility.fromHtmlWithLocalCSS(this,
						problem.getQuestion()));

				TextView doctor = (TextView) cell
						.findViewById(R.id.cell_searchresult_problem_textview_doctor);
				doctor.setText(problem.getDoctor().getDoctorName()
						+ problem.getDoctor().getDoctorTitle());

				TextView reply = (TextView) cell
						.findViewById(R.id.cell_searchresult_problem_textview_reply);
				reply.setText(SpannableUtility.fromHtmlWithLocalCSS(this,
						problem.getAnswer()));

				TextView hospital = (TextView) cell
						.findViewById(R.id.cell_searchresult_problem_textview_hospital);
				hospital.setText(problem.getDoctor().getLevelTitle());

				WebImageView portrait = (WebImageView) cell
						.findViewById(R.id.cell_searchresult_problem_webimageview_portrait);
				portrait.setDefaultResourceId(R.drawable.default_doc_portrait);
				portrait.setImageURL(problem.getDoctor().getDoctorImage(),
						getApplicationContext());

				cell.setBackgroundResource(R.drawable.grouped_list_middle_cell_bkg_40);
				cell.setTag(problem);
				cell.setOnClickListener(mOnClickProblemListener);
				
				if (i != 0) {
					mLlProblems.addView(createDivider());
				}
				mLlProblems.addView(cell);
			}
		}
	}

	/**
	 * Each call returns a new View, but all of them share mParams: full width, bkg_stroke tall,
	 * and inset on the left by margin15.
	 */
	private View createDivider() {
		View view = new View(this);
		if (this.mParams == null) {
			this.mParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					getResources().getDimensionPixelSize(R.dimen.bkg_stroke));
			this.mParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.margin15);
		}

		view.setLayoutParams(this.mParams);
		view.setBackgroundColor(getResources().getColor(R.color.stroke_default));
		return view;
	}
}
