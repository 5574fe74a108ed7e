/*
 * Shows a two-pane self-check list: body parts in mLvParts and, in mLvSymptoms, the symptoms of
 * the body part currently selected. initView reads the patient's gender from SelfCheckProfile and
 * builds the symptom adapter before the body-part adapter. Each body-part load picks the male or
 * female map, finds the position of mBodyId and simulates a click on it. That click marks the part
 * selected and fills the symptom list. Tapping a symptom records a usage event and passes the
 * symptom on to SelfCheckResultActivity. onResume reloads the body parts only when the profile's
 * gender has changed since the last load.
 */
package me.garsavio.knowledge;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Adapter.G7BaseAdapter;
import me.garsavio.G7Annotation.Adapter.G7ViewHolder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.fragment.CYDoctorFragment;
import me.garsavio.base.statistics.UsageInfoUploadService;
import me.garsavio.knowledge.data.SelfCheckProfile;
import me.garsavio.knowledge.data.SymptomManager;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.PatientProfileInfo;

/**
 * 类描述：身体部位布局的Fragment类
 * */
@ContentView(idStr = "fragment_2level_list")
public class  SymptomFragment extends CYDoctorFragment {
	
	@ViewBinding(idStr = "symptoms_layout_bodyparts")
    protected ListView mLvParts;
	@ViewBinding(idStr = "symptoms_listview_symptoms")
    protected ListView mLvSymptoms;
    private G7BaseAdapter mAdapterBodyPart;
    private G7BaseAdapter mAdapterSymptoms;
    private SymptomManager.Body mBodyPart;
    private String mGender;

    // default body part;
    private int mBodyId = 0;

    @Override
	protected void initView(View container) {
		super.initView(container);

		PatientProfileInfo patientProfile = SelfCheckProfile.getInstance().get();
		mGender = patientProfile.getGender();

		// This order is required: loadBodyParts ends in a simulated click that calls showSymptoms,
		// which uses mAdapterSymptoms, so that adapter must exist first.
		loadSymptoms();
		loadBodyParts();
	}

	@Override
	public void onResume() {
		super.onResume();

		PatientProfileInfo patientProfile = SelfCheckProfile.getInstance().get();
		// A reload keeps mBodyId, so the same part id is selected again in the other gender's map
		// if it exists there, otherwise the first part.
		if (!patientProfile.getGender().equals(mGender)) {
			mGender = patientProfile.getGender();
			reloadBodyParts();
		}
	}

	/**
	 * Read only in reloadBodyParts, so a new id takes effect at the next reload, such as the one
	 * at the end of loadBodyParts or after a gender change.
	 */
	public void setBodyId(int bodyId) {
		mBodyId = bodyId;
	}

    protected void loadBodyParts() {
        mAdapterBodyPart = new G7BaseAdapter(getActivity());
        mAdapterBodyPart.setHolderForObject(SymptomManager.Body.class, BodyPartHolder.class);
        mLvParts.setAdapter(mAdapterBodyPart);

        AdapterView.OnItemClickListener partsClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
            	// Selection lives in the Body objects' selected flag, which BodyPartHolder reads,
            	// so the previous part is cleared to keep a single highlighted row.
            	if (mBodyPart != null) {
            		mBodyPart.selected = false;
            	}

                mBodyPart = (SymptomManager.Body) mAdapterBodyPart.getItem(position);
            	mBodyPart.selected = true;
                // Redraws the rows so holders re-read the flags; this also refreshes the list
                // after reloadBodyParts adds items without notifying.
                mAdapterBodyPart.notifyDataSetChanged();

                showSymptoms(mBodyPart.symptoms);
            }
        };
        mLvParts.setOnItemClickListener(partsClickListener);
        reloadBodyParts();
    }

    protected void loadSymptoms() {
        mAdapterSymptoms = new G7BaseAdapter(getActivity());
        mAdapterSymptoms.setHolderForObject(SymptomManager.Symptom.class, SymptomHolder.class);
        mLvSymptoms.setAdapter(mAdapterSymptoms);

        AdapterView.OnItemClickListener symptomClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Usage is recorded before leaving, so the event is sent even if the next screen
            	// fails to open.
            	SymptomManager.Symptom symptom = (SymptomManager.Symptom) mAdapterSymptoms.getItem(position);
                // 增加 症状查询后 显示结果的用户行为统计
                recordUsageInfo(symptom.name);

                NV.o(getActivity(), SelfCheckResultActivity.class, "z13", symptom);
            }
        };
        mLvSymptoms.setOnItemClickListener(symptomClickListener);
    }

	/**
	 * Inside SymptomActivity the event carries the symptom name; under any other host activity it
	 * carries the fixed label "click", so the name is not recorded there.
	 */
	private void recordUsageInfo(String symptomName) {
		if (getActivity() instanceof SymptomActivity) {
			UsageInfoUploadService.recordUsageInfo("symptomlist",
					"selfcheckresult", symptomName);
		} else {
			UsageInfoUploadService.recordUsageInfo("selfcheck-list",
					"selfcheckresult", "click");
		}
	}

	protected void reloadBodyParts() {
		// Any gender value other than this literal, including an empty one, selects the female
		// map.
		boolean isMale = mGender.equals("男");
        ArrayList<SymptomManager.Body> bodyParts = isMale ? SymptomManager.getMaleMap(getActivity()) : SymptomManager.getFemaleMap(getActivity());

        mAdapterBodyPart.clearItems();
        mAdapterBodyPart.addAllItems(bodyParts);

        final int index = getPartsIndex(bodyParts, mBodyId);
        // The row view is passed as null, and only the position matters to the click listener
        // above; for example, mBodyId 3 held by the part at position 2 selects that part and shows
        // its symptoms.
        mLvParts.performItemClick(null, index, 0L);
        mLvParts.smoothScrollToPosition(index);
	}

	/**
	 * Linear scan that returns the first matching position; an empty list or no match gives 0.
	 */
	private int getPartsIndex(ArrayList<SymptomManager.Body> bodyParts, int bodyId) {
		for (int i=0; i<bodyParts.size(); i++) {
			SymptomManager.Body part = bodyParts.get(i);
			if (part.id == bodyId) {
				return i;
			}
		}

		return 0;
	}

    /**
     * Replaces every symptom row and, unlike the body-part reload, notifies the adapter itself.
     */
    protected void showSymptoms(ArrayList<SymptomManager.Symptom> symptoms) {
        mAdapterSymptoms.clearItems();
        mAdapterSymptoms.addAllItems(symptoms);
        mAdapterSymptoms.notifyDataSetChanged();
    }

    /**
     * A selected part shows its resSelected icon on a white background; any other part shows
     * resDefault on the activity background colour.
     */
    public static class BodyPartHolder extends G7ViewHolder<SymptomManager.Body> {
        @ViewBinding(idStr = "tab_iv_image")
        private ImageView mIvImage;
        @ViewBinding(idStr = "tab_tv_name")
        private TextView mTvName;
        @ViewBinding(idStr = "tab_ll_container")
        private LinearLayout mLlContainer;

        @Override
        public int getViewLayout(SymptomManager.Body data) {
            return R.layout.view_tab_body_part;
        }

        @Override
        protected void setData(Context context, SymptomManager.Body data) {
            mTvName.setText(data.name);
            if (data.selected) {
                mIvImage.setImageResource(data.resSelected);
                mLlContainer.setBackgroundResource(R.color.text_white);
            } else {
                mIvImage.setImageResource(data.resDefault);
                mLlContainer.setBackgroundResource(R.color.cy_activity_bg);
            }
        }
    }

    /**
     * Renders one symptom row as its name only.
     */
    public static class SymptomHolder extends G7ViewHolder<SymptomManager.Symptom> {
    	@ViewBinding(idStr = "cell_symptoms_list")
        private TextView mTvSymptom;

        @Override
        public int getViewLayout(SymptomManager.Symptom data) {
            return R.layout.cell_symptoms_list;
        }

        @Override
        protected void setData(Context context, SymptomManager.Symptom data) {
            mTvSymptom.setText(data.name);
        }
    }
}
