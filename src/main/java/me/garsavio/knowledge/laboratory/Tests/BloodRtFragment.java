/*
 * Reads five blood count inputs and compares each with a reference range that can depend on age,
 * sex or the chosen unit. It appends one LaboratoryItem per input to the report. Out-of-range
 * findings go into a local map keyed by disease name, so a disease raised by two tests is recorded
 * once. That map is copied into the report's disease list at the end. onViewCreated must run
 * before setReportDetail, because the LY range reads the spinner that onViewCreated fills.
 */
package me.garsavio.knowledge.laboratory.Tests;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.knowledge.laboratory.Data.DiseaseItem;
import me.garsavio.knowledge.laboratory.Data.LaboratoryItem;
import me.garsavio.knowledge.laboratory.Data.ReportContent;

@ContentView(idStr = "fragment_blood_rt")
public class BloodRtFragment extends LaboratoryFragment {
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After the parent setup, fills the LY unit spinner from LABORATORY_UNIT. setReportDetail
        // later uses the selected entry both as the unit text and to pick the range.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, LABORATORY_UNIT);
        mSLy.setAdapter(adapter);
    }

    public String getName() {
        return "血常规";
    }

    /**
     * Fixed per fragment: 0 here, 3 for the hepatitis test and 5 for the kidney test.
     */
    public int getType() {
        return 0;
    }

    @Override
    public void clear() {
        // Empty inputs make the next setReportDetail add items with no value and the default
        // NORMAL verdict.
        mETWbc.setText("");
        mETRbc.setText("");
        mETPlt.setText("");
        mETPct.setText("");
        mETLy.setText("");
    }

    @ViewBinding(idStr = "laboratory_et_wbc")
    private EditText mETWbc;

    @ViewBinding(idStr = "laboratory_et_rbc")
    private EditText mETRbc;

    @ViewBinding(idStr = "laboratory_et_plt")
    private EditText mETPlt;

    @ViewBinding(idStr = "laboratory_et_pct")
    private EditText mETPct;

    @ViewBinding(idStr = "laboratory_et_ly")
    private EditText mETLy;

    @ViewBinding(idStr = "laboratory_s_ly")
    private Spinner mSLy;

    @Override
    public void setReportDetail(ReportContent result) {
        // Appends to the report's existing items rather than replacing them, so calling this twice
        // on one report repeats all five items.
        ArrayList<LaboratoryItem> items = result.items;
        // Keyed by disease name, so a later put with the same name overwrites the id. Names reach
        // result.diseases in HashMap order, not in the order they were added.
        Map<String, String> diseases = new HashMap<String, String>();
        LaboratoryItem item;
        int age = getAge();
        boolean isMan = isMan();
        // WBC
        item = new LaboratoryItem();
        item.englishName = "WBC";
        item.chineseName = "白细胞计数";
        // An empty field skips parsing, and the item is still added with only its names set. Text
        // that is not a number makes Float.parseFloat throw NumberFormatException out of this
        // method.
        if (mETWbc.getText().length() != 0)
        {
            item.value = mETWbc.getText().toString();
            item.unit = "10^9L";

            // Under age 3 the range is 15.0–20.0, otherwise 4.0–10.0. A value equal to a bound
            // counts as normal.
            float min = age < 3 ? 15.0f : 4.0f;
            float max = age < 3 ? 20.0f : 10.0f;

            float value = Float.parseFloat(mETWbc.getText().toString());
            if (value < min) {
                item.healthy = item.LOW;
                diseases.put("白细胞减少症", "15");
                diseases.put("疟疾", "747");
                diseases.put("伤寒", "902");
            } else if (value > max){
                item.healthy = item.HIGH;
                diseases.put("感染性疾病", "-1");
            }
        }
        items.add(item);

        // RBC
        item = new LaboratoryItem();
        item.englishName = "RBC";
        item.chineseName = "红细胞计数";
        if (mETRbc.getText().length() != 0)
        {
            item.value = mETRbc.getText().toString();
            item.unit = "10^9L";

            // Under 3 the range is 6.0–7.0 for both sexes; otherwise men get 4.0–5.5 and women
            // 3.5–5.0. A 30-year-old woman with 5.2 exceeds 5.0 and is HIGH, while the same value
            // for a man is normal.
            float min = age < 3 ? 6.0f : (isMan ? 4.0f : 3.5f);
            float max = age < 3 ? 7.0f : (isMan ? 5.5f : 5.0f);

            float value = Float.parseFloat(mETRbc.getText().toString());

            if (value < min) {
                item.healthy = item.LOW;
                diseases.put("贫血", "782");
            } else if (value > max) {
                item.healthy = item.HIGH;
                diseases.put("真性红细胞增多症", "1344");
                diseases.put("肺原性心脏病", "-1");
            }
        }
        items.add(item);

        // PLT
        item = new LaboratoryItem();
        item.englishName = "PLT";
        item.chineseName = "血小板计数";
        if (mETPlt.getText().length() != 0)
        {
            item.value = mETPlt.getText().toString();
            item.unit = "10^9L";

            // The range is the same for every age and sex. 300 is normal and 300.5 is HIGH,
            // because both comparisons are strict.
            float min = 100.0f;
            float max = 300.0f;

            float value = Float.parseFloat(mETPlt.getText().toString());

            if (value < min) {
                item.healthy = item.LOW;
                diseases.put("原发性血小板减少性紫癜", "-1");
            } else if (value > max) {
                item.healthy = item.HIGH;
                diseases.put("原发性血小板增多症", "1318");
                // The RBC HIGH branch uses this same key, so a high RBC and a high PLT together
                // still produce one entry.
                diseases.put("真性红细胞增多症", "1344");
            }
        }
        items.add(item);

        // PCT
        item = new LaboratoryItem();
        item.englishName = "PCT";
        item.chineseName = "血小板压积";
        if (mETPct.getText().length() != 0)
        {
            item.value = mETPct.getText().toString();
            item.unit = "%";

            float min = 0.1f;
            float max = 0.35f;

            float value = Float.parseFloat(mETPct.getText().toString());

            if (value < min) {
                item.healthy = item.LOW;
                diseases.put("血小板在血液中含的比例低", "-1");
            } else if (value > max){
                item.healthy = item.HIGH;
                diseases.put("血小板在血液中含的比例高", "-1");
            }
        }
        items.add(item);

        // LY
        item = new LaboratoryItem();
        item.englishName = "LY";
        item.chineseName = "淋巴细胞计数";
        if (mETLy.getText().length() != 0)
        {
            item.value = mETLy.getText().toString();
            item.unit = mSLy.getSelectedItem().toString();

            // The range follows the unit chosen in the spinner: "%" gives 17–50 and any other
            // entry gives 0.8–4.0. So 20 is normal in percent but HIGH in the other unit.
            boolean isPercent = mSLy.getSelectedItem().toString().equals("%");

            float min = isPercent ? 17.0f : 0.8f;
            float max = isPercent ? 50.0f : 4.0f;
            
            float value = Float.parseFloat(mETLy.getText().toString());

            if (value < min) {
                item.healthy = item.LOW;
                diseases.put("免疫缺陷", "690");
            } else if (value > max){
                item.healthy = item.HIGH;
                diseases.put("病毒感染", "-1");
                diseases.put("传染性单核细胞增多症", "99");
            }
        }
        items.add(item);
        
        // Runs after all five tests, so every finding collected from them becomes one DiseaseItem.
        for (Map.Entry<String, String> e : diseases.entrySet()) {
            String name = e.getKey();
            String cyid = e.getValue();
            DiseaseItem d = new DiseaseItem(name, cyid);
            result.diseases.add(d);
        }
    }
}
