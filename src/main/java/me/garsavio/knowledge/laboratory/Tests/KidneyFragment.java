/*
 * Reads three numeric inputs and one radio selection and appends one LaboratoryItem per input.
 * Each numeric value is marked LOW, HIGH or NORMAL against ranges chosen by age and sex.
 * Out-of-range findings go into a name-keyed map, so each disease name is kept once. That map is
 * copied into the report's diseases after all four inputs are handled.
 */
package me.garsavio.knowledge.laboratory.Tests;

import android.widget.EditText;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.knowledge.laboratory.Data.DiseaseItem;
import me.garsavio.knowledge.laboratory.Data.LaboratoryItem;
import me.garsavio.knowledge.laboratory.Data.ReportContent;

@ContentView(idStr = "fragment_kidney")
public class KidneyFragment extends LaboratoryFragment {

    public String getName() {
        return "肾功能";
    }

    public int getType() {
        return 5;
    }

    @ViewBinding(idStr = "laboratory_et_bun")
    private EditText mETBun;

    @ViewBinding(idStr = "laboratory_et_src")
    private EditText mETSrc;

    @ViewBinding(idStr = "laboratory_et_alb")
    private EditText mETAlb;

    @ViewBinding(idStr = "laboratory_rg_ldhl")
    private RadioGroup mRGLdhl;

    @Override
    public void clear() {
        mETBun.setText("");
        mETSrc.setText("");
        mETAlb.setText("");
        mRGLdhl.clearCheck();
    }
    
    @Override
    public void setReportDetail(ReportContent result) {
        ArrayList<LaboratoryItem> items = result.items;
        // Keyed by name. Entries reach result.diseases in HashMap order, not in the order they
        // were put.
        Map<String, String> diseases = new HashMap<String, String>();
        LaboratoryItem item;
        int age = getAge();
        boolean isMen = isMan();
        float min, max;
        
        // BUN
        item = new LaboratoryItem();
        item.englishName = "BUN";
        item.chineseName = "血尿素氮";
        // An empty input adds the item with its names only. Non-numeric text makes
        // Float.parseFloat throw NumberFormatException out of this method.
        if (mETBun.getText().length() != 0) {
            item.value = mETBun.getText().toString();
            item.unit = "mmol/L";
            // The range is the same for all ages and sexes. Exactly 1.8 or 6.8 is NORMAL, because
            // both checks are strict.
            min = 1.8f;
            max = 6.8f;
            float value = Float.parseFloat(mETBun.getText().toString());
            if (value < min) {
                item.healthy = item.LOW;
                diseases.put("肾功能障碍", "-1");
                diseases.put("肝功能衰竭", "-1");
            } else if (value > max) {
                item.healthy = item.HIGH;
                diseases.put("肾炎", "941");
                diseases.put("肾功能障碍", "-1");
            } else {
                item.healthy = item.NORMAL;
            }
        }
        items.add(item);

        // Scr
        item = new LaboratoryItem();
        item.englishName = "Scr";
        item.chineseName = "血肌酐";
        if (mETSrc.getText().length() != 0) {
            item.value = mETSrc.getText().toString();
            item.unit = "μmol/L";
            // Under 4 the range is 26.5–62.0 for both sexes; from 4 on, men get 79.6–132.6 and
            // women 70.7–106.1. A 40-year-old woman with 120 exceeds 106.1 and is HIGH.
            min = age < 4 ? 26.5f : (isMen ? 79.6f : 70.7f);
            max = age < 4 ? 62.0f : (isMen ? 132.6f : 106.1f);
            float value = Float.parseFloat(mETSrc.getText().toString());
            if (value < min) {
                item.healthy = item.LOW;
                diseases.put("进行性肌萎缩", "-1");
            } else if (value > max) {
                item.healthy = item.HIGH;
                diseases.put("肾功能衰竭", "931");
                diseases.put("尿毒症", "739");
            } else {
                item.healthy = item.NORMAL;
            }
        }
        items.add(item);

        // Uric acid
        item = new LaboratoryItem();
        // Sets only the Chinese name and reads its value from mETAlb.
        item.chineseName = "血尿酸";
        if (mETAlb.getText().length() != 0) {
            item.value = mETAlb.getText().toString();
            item.unit = "μmol/L";
            // Four ranges, split at age 60 and by sex. A 65-year-old woman gets 190–434, so 200 is
            // normal and 180 is LOW. No else branch sets NORMAL here; the field's default already
            // holds it.
            min = age < 60 ? (isMen ? 149.0f : 89.0f) : (isMen ? 250.0f
                    : 190.0f);
            max = age < 60 ? (isMen ? 417.0f : 357.0f) : (isMen ? 476.0f
                    : 434.0f);
            float value = Float.parseFloat(mETAlb.getText().toString());
            if (value < min) {
                item.healthy = item.LOW;
                diseases.put("恶性贫血", "189");
            } else if (value > max) {
                item.healthy = item.HIGH;
                diseases.put("痛风", "1028");
            }
        }
        items.add(item);

        // LDH
        item = new LaboratoryItem();
        item.chineseName = "乳酸脱氢酶";
        // getPanss supplies the verdict whether or not a button is chosen. Only the second button
        // adds a disease.
        item.healthy = getPanss(mRGLdhl);
        if (isSecondButtonChecked(mRGLdhl)) {
            diseases.put("体位性蛋白尿", "-1");
        }
        items.add(item);

        // Runs after all four inputs, so each collected finding becomes one DiseaseItem.
        for (Map.Entry<String, String> e : diseases.entrySet()) {
            String name = e.getKey();
            String cyid = e.getValue();
            DiseaseItem d = new DiseaseItem(name, cyid);
            result.diseases.add(d);
        }
    }
}
