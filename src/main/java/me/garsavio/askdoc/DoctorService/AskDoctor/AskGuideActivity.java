/*
 * Shows a two-stage FAQ guide: an intro page that the go button hides, then a list of five
 * randomly drawn sample questions, each paired with an answer and a doctor built from string and
 * integer resources. loadQuestionsData lazily fills the shared parallel arrays that both fill
 * methods read, so index i of questions, replies and question-to-doctor indices describes one
 * entry. FAQListAdapter renders each entry and, through mUnfoldedPosition, expands at most one row
 * at a time; the item click listener and the change-questions button update that field and then
 * ask the adapter to redraw. The ask and cancel buttons both record usage, return RESULT_OK and
 * finish, and the ask button first opens StartAskActivity.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import me.garsavio.G7Annotation.Adapter.G7BaseAdapter;
import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.activity.CYDoctorActivity40;
import me.garsavio.base.statistics.UsageInfoUploadService;
import me.garsavio.knowledge.data.search.SmartSearchProblem;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.Doctor40;

@ContentView(idStr = "activity_askguide_problems")
public class AskGuideActivity extends CYDoctorActivity40 {

    @ViewBinding(idStr = "activity_askguide_problems_listview_problems")
    ListView mLstProblems;

    @ViewBinding(idStr = "activity_askguide_page0")
    View mPage0View;

    /**
     * Parallel arrays filled once by loadQuestionsData; mDoctorIdOfQuestion[i] is a position in
     * mDoctors for question i, not a doctor id string.
     */
    Doctor40[] mDoctors = null;
    String[] mQuestions = null;
    String[] mReplies = null;
    int[] mDoctorIdOfQuestion = null;

    FAQListAdapter mAdapter = null;

    /**
     * Adapter position of the single expanded row, or -1 when every row is folded; it is reset
     * whenever the list content is replaced.
     */
    int mUnfoldedPosition = -1;

    @ClickResponder(idStr = "activity_askguide_btn_go")
    public void gotoHaveALook(View v) {
        // Hiding the intro overlay reveals the FAQ list beneath it; no data is reloaded.
        mPage0View.setVisibility(View.GONE);
        me.garsavio.base.statistics.UsageInfoUploadService.recordUsageInfo("Guide", "Btn", "");
    }

    @ClickResponder(idStr = "activity_askguide_problems_btn_ask")
    public void gotoAsk(View v) {
        NV.o(this, StartAskActivity.class);
        me.garsavio.base.statistics.UsageInfoUploadService.recordUsageInfo("FAQ", "Ask", "");
        // Both exits report RESULT_OK, so the result alone does not tell the caller which button
        // was pressed.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @ClickResponder(idStr = "activity_askguide_problems_btn_cancel")
    public void gotoMainPage(View v) {
        me.garsavio.base.statistics.UsageInfoUploadService.recordUsageInfo("FAQ", "index", "");
        setResult(Activity.RESULT_OK);
        finish();
    }

    @ClickResponder(idStr = "activity_askguide_problems_rl1")
    public void gotoChangeQuestions(View v) {
        fillListRandomly();

        // The new list has different entries, so an old expanded position would open an unrelated
        // row; the list then scrolls back to the top.
        mUnfoldedPosition = -1;
        mAdapter.notifyDataSetChanged();
        mLstProblems.setSelection(0);
        me.garsavio.base.statistics.UsageInfoUploadService.recordUsageInfo("FAQ", "Change", "");
    }

    void loadQuestionsData() {
        // mDoctors doubles as the loaded flag: once it is non-null the resource arrays are not
        // read again, so repeated fills reuse the same objects.
        if (mDoctors == null) {
            String[] doctornames = this.getResources().getStringArray(R.array.doctor_names);
            String[] doctortitles = this.getResources().getStringArray(R.array.doctor_titles);
            // Avatar drawables are indexed by doctor position, so doctor_names may have at most
            // these 19 entries; each resource id, as a decimal string, becomes that doctor's id.
            int[] doctorresids = new int[] {R.drawable.doctoravatar_01, R.drawable.doctoravatar_02, R.drawable.doctoravatar_03,
                    R.drawable.doctoravatar_04, R.drawable.doctoravatar_05, R.drawable.doctoravatar_06, R.drawable.doctoravatar_07,
                    R.drawable.doctoravatar_08, R.drawable.doctoravatar_09, R.drawable.doctoravatar_10, R.drawable.doctoravatar_11,
                    R.drawable.doctoravatar_12, R.drawable.doctoravatar_13, R.drawable.doctoravatar_14, R.drawable.doctoravatar_15,
                    R.drawable.doctoravatar_16, R.drawable.doctoravatar_17, R.drawable.doctoravatar_18, R.drawable.doctoravatar_19};
            String[] doctorhospitalnames = this.getResources().getStringArray(R.array.doctor_hospital_names);
            String[] doctorhospitaltitles = this.getResources().getStringArray(R.array.doctor_hospital_titles);
            // Names, titles, hospital names and hospital levels are parallel resource arrays read
            // by the same index, so each must be at least as long as doctor_names.
            mDoctors = new Doctor40[doctornames.length];
            for (int i = 0; i < mDoctors.length; i++) {
                mDoctors[i] = new Doctor40();
                mDoctors[i].setDoctorId(Integer.toString(doctorresids[i]));
                mDoctors[i].setDoctorName(doctornames[i]);
                mDoctors[i].setDoctorTitle(doctortitles[i]);
                mDoctors[i].setHospitalName(doctorhospitalnames[i]);
                mDoctors[i].setLevelTitle(doctorhospitaltitles[i]);
            }
            mQuestions = this.getResources().getStringArray(R.array.questions);
            mReplies = this.getResources().getStringArray(R.array.replies);
            mDoctorIdOfQuestion = this.getResources().getIntArray(R.array.doctors);
        }
    }

    void fillListRandomly() {
        loadQuestionsData();

        // Only indices 0 to length-2 are candidates; for example, with 30 questions numQuestions
        // is 29 and picks range over 0..28.
        int numQuestions = mQuestions.length - 1;
        // used marks indices already picked, so the five entries are distinct.
        boolean[] used = new boolean[numQuestions];
        for (int i = numQuestions - 1; i >= 0; i--) {
            used[i] = false;
        }

        mAdapter.clearItems();
        for (int i = 0; i < 5; i++) {
            int questionIdx = 0;
            // Redraws until an unpicked index appears. Math.random() is below 1, so the cast keeps
            // the index under numQuestions. At least five candidates are needed for this loop to
            // finish.
            do {
                questionIdx = (int)(Math.random() * numQuestions);
            } while(used[questionIdx]);
            used[questionIdx] = true;
            SmartSearchProblem problem = new SmartSearchProblem();
            problem.setQuestion(mQuestions[questionIdx]);
            problem.setAnswer(mReplies[questionIdx]);
            // Every entry shares the same fixed problem id string.
            problem.setProblemId("ProblemID");
            // The doctors int array maps each question to a position in mDoctors.
            problem.setDoctor(mDoctors[mDoctorIdOfQuestion[questionIdx]]);
            mAdapter.addItems(problem);
        }
        mAdapter.notifyDataSetChanged();
    }

    void fillListByPeopleGroup(boolean male, int age) {
        loadQuestionsData();

        // The three arrays for the chosen sex are parallel: group k starts at age
        // ageGroupRanges[k] and covers FAQ indices low[k]..high[k] inclusive.
        int[] ageGroupRanges = this.getResources().getIntArray(male ? R.array.agegroup_ranges_male : R.array.agegroup_ranges_female);
        int[] faqRangesHighOfAgeGroup = this.getResources().getIntArray(male ? R.array.faq_range_high_male : R.array.faq_range_high_female);
        int[] faqRangesLowOfAgeGroup = this.getResources().getIntArray(male ? R.array.faq_range_low_male : R.array.faq_range_low_female);

        int ageGroupIndex;
        // Walks down from the last group and stops at the first start bound not above age, which
        // is the highest group containing it. Example: with ranges {0,18,40} and age 25, 25<40
        // moves to index 1, then 25<18 fails, so group 1 is used.
        for (ageGroupIndex = ageGroupRanges.length - 1; ageGroupIndex >=0 && age < ageGroupRanges[ageGroupIndex]; ageGroupIndex--);
        int faqHighBound = faqRangesHighOfAgeGroup[ageGroupIndex];
        int faqLowBound = faqRangesLowOfAgeGroup[ageGroupIndex];

        mAdapter.clearItems();
        // Both bounds are inclusive, so low 3 and high 7 adds five entries, in resource order
        // rather than at random.
        for (int i = faqLowBound; i <= faqHighBound; i++) {
            SmartSearchProblem problem = new SmartSearchProblem();
            problem.setQuestion(mQuestions[i]);
            problem.setAnswer(mReplies[i]);
            problem.setProblemId("ProblemID");
            problem.setDoctor(mDoctors[mDoctorIdOfQuestion[i]]);
            mAdapter.addItems(problem);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);

        // The adapter must exist before fillListRandomly, which clears it and adds to it; the
        // holder mapping tells the base adapter which view holder serves SmartSearchProblem items.
        mAdapter = new FAQListAdapter(this);
        mAdapter.setHolderForObject(SmartSearchProblem.class, FAQCellViewHolder.class);
        mLstProblems.setAdapter(mAdapter);

        fillListRandomly();

        mLstProblems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view != null) {
                    // Tapping the expanded row folds only that row's view directly and clears the
                    // position. Tapping any other row records it and redraws all rows, so getView
                    // folds the previous row and unfolds the new one.
                    if (mUnfoldedPosition == position) {
                        FAQCellViewHolder viewHolder = (FAQCellViewHolder)view.getTag(R.id.tag_first);
                        if (viewHolder != null) {
                            setFoldState(viewHolder);
                        }
                        mUnfoldedPosition = -1;
                    } else {
                        mUnfoldedPosition = position;
                        mAdapter.notifyDataSetChanged();
                        // Moves the list so the newly unfolded row is the selected one.
                        mLstProblems.setSelection(position);
                        me.garsavio.base.statistics.UsageInfoUploadService.recordUsageInfo("FAQ", "clicked", "");
                    }
                }
            }
        });

        mLstProblems.setDivider(new ColorDrawable(getResources().getColor(R.color.grouped_list_divider)));
        mLstProblems.setDividerHeight(1);

        me.garsavio.base.statistics.UsageInfoUploadService.recordUsageInfo("Guide", "arrival", "");
    }

    private void setFoldState(FAQCellViewHolder vh) {
        vh.foldablePart.setVisibility(View.GONE);
        // Folded rows clamp the question to three lines and hide the answer part; setUnfoldState
        // removes the limit.
        vh.titleView.setMaxLines(3);
    }

    private void setUnfoldState(FAQCellViewHolder vh) {
        vh.foldablePart.setVisibility(View.VISIBLE);
        vh.titleView.setMaxLines(Integer.MAX_VALUE);
    }

    class FAQListAdapter extends G7BaseAdapter {
        public FAQListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int index, View convertView, ViewGroup viewGroup) {
            // The row comes from the base adapter; this override only adds the background and fold
            // state, reading the holder expected under tag_first.
            View view = super.getView(index, convertView, viewGroup);

            view.setBackgroundColor(0xFAFAFAFA);
            if (convertView != null)
                convertView.setBackgroundColor(0xFAFAFAFA);
            FAQCellViewHolder viewHolder = (FAQCellViewHolder) view.getTag(R.id.tag_first);
            // Fold state is set on every bind because recycled views keep the state of the row
            // they showed before.
            if (mUnfoldedPosition == index) {
                setUnfoldState(viewHolder);
            } else {
                setFoldState(viewHolder);
            }
            return view;
        }
    }
}
