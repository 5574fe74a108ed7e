/*
 * Turns the four stool yes/no groups into report rows and suspected diseases. A group's second
 * button marks a positive result: the row is labelled positive and its diseases go into a map
 * keyed by disease name. That map is copied into the report's disease list after all four rows are
 * added.
 */
package me.garsavio.knowledge.laboratory.Tests;

import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.knowledge.laboratory.Data.DiseaseItem;
import me.garsavio.knowledge.laboratory.Data.LaboratoryItem;
import me.garsavio.knowledge.laboratory.Data.ReportContent;

@ContentView(idStr = "fragment_stool_rt")
public class StoolRtFragment extends LaboratoryFragment {

    @ViewBinding(idStr = "laboratory_rg_leu")
    private RadioGroup mRGLeu;

    @ViewBinding(idStr = "laboratory_rg_rbc")
    private RadioGroup mRGRbc;

    @ViewBinding(idStr = "laboratory_rg_bld")
    private RadioGroup mRGBld;

    @ViewBinding(idStr = "laboratory_rg_bil")
    private RadioGroup mRGBil;

    @Override
    public String getName() {
        return "便常规";
    }

    @Override
    public int getType() {
        return 2;
    }

    /**
     * Unchecking every group makes each row read negative and raise no disease until the user
     * picks again.
     */
    @Override
    public void clear() {
        mRGLeu.clearCheck();
        mRGRbc.clearCheck();
        mRGBld.clearCheck();
        mRGBil.clearCheck();
    }

    @Override
    public void setReportDetail(ReportContent reportContent) {
        // "粪便白细胞" "粪便红细胞" "粪便潜血" "粪便胆红素"
        ArrayList<LaboratoryItem> itemArrayList = reportContent.items;
        // Keying by name merges repeats: positive white cells and positive red cells both put 肠炎
        // with id "88", and the report lists it once. HashMap order is unspecified, so the disease
        // order may differ from the order of the checks.
        Map<String, String> diseases = new HashMap<String, String>();

        LaboratoryItem item = null;

        // 粪便白细胞
        item = new LaboratoryItem();
        // Rows carry only a Chinese name and a positive/negative label; no English name, value or
        // unit is set. A row is added even when its group is unchecked.
        item.chineseName = "粪便白细胞";
        item.healthy = this.getPanss(mRGLeu);
        if (this.isSecondButtonChecked(mRGLeu)) {
            diseases.put("肠炎", "88");
            diseases.put("细菌性痢疾", "1099");
        }
        itemArrayList.add(item);
        // 粪便红细胞
        item = new LaboratoryItem();
        item.chineseName = "粪便红细胞";
        item.healthy = this.getPanss(mRGRbc);
        if (this.isSecondButtonChecked(mRGRbc)) {
            diseases.put("痢疾", "590");
            diseases.put("肠炎", "88");
            diseases.put("痔疮出血", "-1");
        }
        itemArrayList.add(item);
        // 粪便潜血
        item = new LaboratoryItem();
        item.chineseName = "粪便潜血";
        item.healthy = this.getPanss(mRGBld);
        if (this.isSecondButtonChecked(mRGBld)) {
            diseases.put("消化道溃疡", "-1");
        }
        itemArrayList.add(item);

        // 粪便胆红素
        item = new LaboratoryItem();
        item.chineseName = "粪便胆红素";
        item.healthy = this.getPanss(mRGBil);
        if (this.isSecondButtonChecked(mRGBil)) {
            diseases.put("黄疸", "-1");
        }
        itemArrayList.add(item);

        Set<Map.Entry<String, String>> eSet = diseases.entrySet();
        for (Map.Entry<String, String> entry : eSet) {
            String name = entry.getKey();
            String questionId = entry.getValue();
            DiseaseItem diseaseItem = new DiseaseItem(name, questionId);
            reportContent.diseases.add(diseaseItem);
        }
    }

}
