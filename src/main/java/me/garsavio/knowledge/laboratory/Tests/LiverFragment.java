/*
 * Turns the four liver-function inputs into report rows and suspected diseases. setReportDetail
 * reads the age once, then handles ALT, TBILI, ALB and LDH-L in fixed order. For each field it
 * builds a row and compares the parsed value against its reference range. Diseases for
 * out-of-range values go into a map keyed by name, which is copied into the report's disease list
 * at the end.
 */
package me.garsavio.knowledge.laboratory.Tests;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.knowledge.laboratory.Data.DiseaseItem;
import me.garsavio.knowledge.laboratory.Data.LaboratoryItem;
import me.garsavio.knowledge.laboratory.Data.ReportContent;

@ContentView(idStr = "fragment_liver")
public class LiverFragment extends LaboratoryFragment {

    @ViewBinding(idStr = "laboratory_et_alt")
    private EditText mETAlt;

    @ViewBinding(idStr = "hemodiagnosis_et_tbili")
    private EditText mETTbili;

    @ViewBinding(idStr = "laboratory_et_alb")
    private EditText mETAlb;

    @ViewBinding(idStr = "laboratory_et_ldhl")
    private EditText mETLdhl;

    @Override
    public String getName() {
        return "肝功能";
    }

    @Override
    public int getType() {
        return 4;
    }

    /**
     * Resets only the four value fields; the age and sex views of the base class are left as they
     * are.
     */
    @Override
    public void clear() {
        mETAlt.setText("");
        mETTbili.setText("");
        mETAlb.setText("");
        mETLdhl.setText("");
    }

    @Override
    public void setReportDetail(ReportContent reportContent) {
        // "谷丙转氨酶" "总胆红素" "白蛋白" "乳酸脱氢酶"
        ArrayList<LaboratoryItem> itemArrayList = reportContent.items;
        // Keyed by disease name, so a disease raised by two rows would be listed once. HashMap has
        // no defined order, so the report's disease order can differ from the order of the checks
        // below.
        Map<String, String> diseases = new HashMap<String, String>();

        // Parsed up front even though only the ALB range uses it, so a non-integer age throws
        // before any row is built.
        int age = this.getAge();

        LaboratoryItem item = null;
        float lowerBound, upperBound, value;

        // A row is added for every field even when left blank; then only the names are set, and
        // value, unit and healthy stay unset.
        item = new LaboratoryItem();
        item.englishName = "ALT";
        item.chineseName = "谷丙转氨酶";
        if (mETAlt.getText().length() != 0) {
            item.value = mETAlt.getText().toString();
            item.unit = "U/L";
            upperBound = 40;
            // Float.parseFloat throws NumberFormatException on text like "." or "abc". The
            // comparisons are strict, so exactly 40 counts as normal and leaves healthy unset.
            value = Float.parseFloat(mETAlt.getText().toString());
            if (value > upperBound) {
                item.healthy = "偏高";
                diseases.put("病毒性肝炎", "63");
                diseases.put("脂肪肝", "-1");
                diseases.put("胆囊炎", "136");
            }
        }
        itemArrayList.add(item);
        // 总胆红素
        item = new LaboratoryItem();
        item.englishName = "TBILI";
        item.chineseName = "总胆红素";
        if (mETTbili.getText().length() != 0) {
            item.value = mETTbili.getText().toString();
            item.unit = "μmol/L";
            lowerBound = 5.1f;
            upperBound = 19;
            value = Float.parseFloat(mETTbili.getText().toString());
            // Normal is 5.1 to 19 inclusive: 5.0 is low (one disease), 19.0 is normal, and 19.5 is
            // high (two diseases).
            if (value < lowerBound) {
                item.healthy = "偏低";
                diseases.put("缺铁性贫血", "826");
            } else if (value > upperBound) {
                item.healthy = "偏高";
                diseases.put("肝炎", "273");
                diseases.put("黄疸", "-1");
            }
        }
        itemArrayList.add(item);
        // 白蛋白
        item = new LaboratoryItem();
        item.englishName = "ALB";
        item.chineseName = "白蛋白";
        if (mETAlb.getText().length() != 0) {
            item.value = mETAlb.getText().toString();
            item.unit = "g/L";
            // The reference range depends on age: under 3 gives 28 to 44, over 60 gives 34 to 48,
            // otherwise 35 to 50. For example, ALB 34.5 is normal at age 65 but low at age 30,
            // which adds two diseases.
            if (age < 3) {
                lowerBound = 28;
                upperBound = 44;
            } else if (age > 60) {
                lowerBound = 34;
                upperBound = 48;
            } else {
                lowerBound = 35;
                upperBound = 50;
            }
            value = Float.parseFloat(mETAlb.getText().toString());
            if (value < lowerBound) {
                item.healthy = "偏低";
                diseases.put("肝硬化", "275");
                diseases.put("糖尿病", "1009");
            } else if (value > upperBound) {
                item.healthy = "偏高";
                diseases.put("急性出血", "-1");
            }
        }
        itemArrayList.add(item);
        // 乳酸脱氢酶
        item = new LaboratoryItem();
        item.englishName = "LDH-L";
        item.chineseName = "乳酸脱氢酶";
        if (mETLdhl.getText().length() != 0) {
            item.value = mETLdhl.getText().toString();
            item.unit = "U/L";
            upperBound = 254;
            value = Float.parseFloat(mETLdhl.getText().toString());
            if (value > upperBound) {
                item.healthy = "偏高";
                diseases.put("乙肝", "1269");
            }
        }
        itemArrayList.add(item);

        // Each map entry becomes a DiseaseItem, with the map value passed as its question id.
        Set<Map.Entry<String, String>> eSet = diseases.entrySet();
        for (Map.Entry<String, String> entry : eSet) {
            String name = entry.getKey();
            String questionId = entry.getValue();
            DiseaseItem diseaseItem = new DiseaseItem(name, questionId);
            reportContent.diseases.add(diseaseItem);
        }
    }

}
