/*
 * Shows an interpreted lab report received under intent key z13, as two lists: test results and
 * related diseases. Each list gets its own G7BaseAdapter and view holder. Tapping a disease with a
 * usable id opens a disease search. The ask-doctor button captures the results list as a bitmap,
 * stamps a title on it and saves it under LABORATORY_REPORT. It then starts the ask screen with a
 * prefilled text and that file's path, so savePic and getImageFile must use the same key.
 */
package me.garsavio.knowledge.laboratory;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.G7BaseAdapter;
import me.garsavio.G7Annotation.Adapter.G7ViewHolder;
import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.activity.CYSupportActivity;
import me.garsavio.base.statistics.UsageInfoUploadService;
import me.garsavio.knowledge.Level2SearchResultActivity;
import me.garsavio.knowledge.laboratory.Data.AskContent;
import me.garsavio.knowledge.laboratory.Data.DiseaseItem;
import me.garsavio.knowledge.laboratory.Data.LaboratoryItem;
import me.garsavio.knowledge.laboratory.Data.ReportContent;
import me.garsavio.matdoctor.R;
import me.garsavio.model.utils.FileUtility;

@ContentView(idStr = "activity_labreport")
public class LabReportActivity extends CYSupportActivity {

    /**
     * Binds one test row. The value turns red only when it equals 阳性. The healthy text stays black
     * only for 正常 or 阴性, and any other value, including null, makes it red.
     */
    public static class ReportViewHolder extends G7ViewHolder<LaboratoryItem> {

        @ViewBinding(idStr = "cell_lab_report_tv_english_name")
        private TextView mTVEnglishName;

        @ViewBinding(idStr = "cell_lab_report_tv_chinese_name")
        private TextView mTVChineseName;

        @ViewBinding(idStr = "cell_lab_report_tv_unit")
        private TextView mTVUnit;

        @ViewBinding(idStr = "cell_lab_report_tv_value")
        private TextView mTVValue;

        @ViewBinding(idStr = "cell_lab_report_tv_healthy")
        private TextView mTVHealthy;

        @Override
        public int getViewLayout(LaboratoryItem item) {
            return R.layout.cell_lab_report;
        }

        @Override
        protected void setData(Context context, LaboratoryItem item) {
            mTVEnglishName.setText(item.englishName);
            mTVChineseName.setText(item.chineseName);
            mTVValue.setText(item.value);
            mTVUnit.setText(item.unit);
            mTVHealthy.setText(item.healthy);

            int black = context.getResources().getColor(R.color.text_black);
            int red = context.getResources().getColor(R.color.text_red);

            mTVValue.setTextColor("阳性".equals(item.value) ? red : black);
            mTVHealthy.setTextColor("正常".equals(item.healthy) || "阴性".equals(item.healthy) ? black : red);
        }
    }

    /**
     * An empty id gives a plain row with no drawables. Id "-2" gets larger padding instead of the
     * arrow, and any other id shows the next arrow. These are the same rows the disease click
     * listener treats as navigable.
     */
    public static class DiseaseViewHolder extends G7ViewHolder<DiseaseItem> {

        @ViewBinding(idStr = "cell_tv_text")
        private TextView mTVDiseaseName;

        @Override
        public int getViewLayout(DiseaseItem item) {
            return R.layout.cell_text_item;
        }

        @Override
        protected void setData(Context context, DiseaseItem item) {
            mTVDiseaseName.setText(item.name);
            if (TextUtils.isEmpty(item.id)) {
                mTVDiseaseName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                if ("-2".equals(item.id)) {
                    Resources res = context.getResources();
                    int hor = res.getDimensionPixelSize(R.dimen.padding_moderate);
                    int ver = res.getDimensionPixelSize(R.dimen.margin40);
                    mTVDiseaseName.setPadding(hor, ver, hor, ver );
                } else {
                    mTVDiseaseName.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            context.getResources().getDrawable(R.drawable.next), null);
                }
            }
        }
    }

    private static final String LABORATORY_REPORT = "laboratory_name";

    /**
     * Filled from the extra that LaboratoryActivity.submit passes under the same key;
     * onContinueCreate reads its items, diseases, name and content without a null check.
     */
    @IntentArgs(key = "z13")
    private ReportContent mReport;

    @ViewBinding(idStr = "labreport_lv_result")
    private ListView mLVResult;

    @ViewBinding(idStr = "labreport_lv_diseases")
    private ListView mLVDiseases;

    @SuppressWarnings("deprecation")
	@Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        setTitle("解读化验单");

        G7BaseAdapter adapter = new G7BaseAdapter(this);
        adapter.addAllItems(mReport.items);
        adapter.setHolderForObject(LaboratoryItem.class, ReportViewHolder.class);
        mLVResult.setAdapter(adapter);

        @SuppressWarnings("unchecked")
		G7BaseAdapter diseaseAdapter = new G7BaseAdapter(this);
        diseaseAdapter.addAllItems(mReport.diseases);
        diseaseAdapter.setHolderForObject(DiseaseItem.class, DiseaseViewHolder.class);
        mLVDiseases.setAdapter(diseaseAdapter);

        mLVDiseases.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexing mReport.diseases by position works because the adapter was filled from
                // this same list, in the same order.
                DiseaseItem item = mReport.diseases.get(position);
                if (!TextUtils.isEmpty(item.id) && !"-2".equals(item.id)) {
                    // Opens a search for this disease, passing its name under both z7 and z1.
                    NV.o(LabReportActivity.this, Level2SearchResultActivity.class,
                            "z4", "self_disease", "z7", item.name, "k1", 8, "z1", item.name);
                }
            }
        });
    }

    @ClickResponder(idStr = "labreport_tv_ask_doctor")
    public void askDoctor(View view) {
        // Captures the results list. A list larger than 10,000,000 pixels is scaled to half width
        // and half height first.
        Bitmap bmp = takeScreenShotWithoutCrop(mLVResult, 10000000);
        addWaterMark(bmp, "和健康" + mReport.name + "化验单");
        FileUtility.savePic(bmp, LABORATORY_REPORT);
        
		// Logs the ask action together with the report name.
		UsageInfoUploadService.recordUsageInfo("inspectresult", "tiwen", mReport.name);

        
        // StartAskActivity reads only the text ("hp12") and the image ("g8"), so the clinic, sex
        // and age of the report go into the text.
        AskContent ask = mReport.content;
        // Sex 1 is written as 男 and any other value as 女. The clinic clause is added only when
        // clinicName is non-empty. For example, name X, sex 1, age 30 and no clinic give
        // "这是我的X化验单，男，30岁，".
        NV.o(this, "me.garsavio.GarsavioIntent.ACTION_START_ASK",
                "hp12", "这是我的" + mReport.name + "化验单，" + (ask.sex == 1 ? "男" : "女") + "，" + ask.age + "岁，"
                        + (TextUtils.isEmpty(ask.clinicName) ? "" : "想咨询" + ask.clinicName + "，"),
                "z13", mReport.content,
                "g8", FileUtility.getImageFile(LABORATORY_REPORT).getAbsolutePath());
    }

    /**
     * Returns the view's drawing cache as it is, or a half-size copy when width × height exceeds
     * maxSize. For example, 1080 × 10000 = 10,800,000 > 10,000,000, which gives 540 × 5000.
     * Drawing cache stays enabled on the view afterwards.
     */
    public Bitmap takeScreenShotWithoutCrop(View view, int maxSize) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap b = view.getDrawingCache();

        int huge = view.getWidth() * view.getHeight();
        if (huge > maxSize) {
            b = Bitmap.createScaledBitmap(b, view.getWidth() / 2, view.getHeight() / 2, false);
        }
        return b;
    }

    /**
     * Draws on the given bitmap itself, starting one third of the way across. The baseline is one
     * text size down from the top, so the line fits inside the image.
     */
    private void addWaterMark(Bitmap result, String waterMark) {
        Canvas canvas = new Canvas(result);
        int color = getResources().getColor(R.color.text_black);
        int size = getResources().getDimensionPixelSize(R.dimen.text_large);

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setTextSize(size);

        canvas.drawText(waterMark, result.getWidth() / 3, size, paint);
    }
}
