/*
 * Turns the five urine yes/no groups into report rows and suspected diseases. For each group, in
 * fixed order, a row labelled positive or negative is added. A positive group appends its diseases
 * straight to the report's list.
 */
package me.garsavio.knowledge.laboratory.Tests;

import android.widget.RadioGroup;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.knowledge.laboratory.Data.DiseaseItem;
import me.garsavio.knowledge.laboratory.Data.LaboratoryItem;
import me.garsavio.knowledge.laboratory.Data.ReportContent;

@ContentView(idStr = "fragment_urine_rt")
public class UrineRtFragment extends LaboratoryFragment {

    @ViewBinding(idStr = "laboratory_rg_bld")
    private RadioGroup mRGBld;

    @ViewBinding(idStr = "laboratory_rg_leu")
    private RadioGroup mRGLeu;

    @ViewBinding(idStr = "laboratory_rg_pro")
    private RadioGroup mRGPro;

    @ViewBinding(idStr = "laboratory_rg_glu")
    private RadioGroup mRGGlu;

    @ViewBinding(idStr = "laboratory_rg_bil")
    private RadioGroup mRGBil;

    @Override
    public String getName() {
        return "尿常规";
    }

    @Override
    public int getType() {
        return 1;
    }

    /**
     * Unchecking all five groups means a following report labels every row negative and adds no
     * disease, so the base class adds its all-normal placeholder.
     */
    @Override
    public void clear() {
        mRGBld.clearCheck();
        mRGLeu.clearCheck();
        mRGPro.clearCheck();
        mRGGlu.clearCheck();
        mRGBil.clearCheck();
    }

    @Override
    public void setReportDetail(ReportContent reportContent) {
        // "尿隐血" "尿白细胞" "尿蛋白" "尿糖" "尿胆红素"
        ArrayList<LaboratoryItem> itemArrayList = reportContent.items;
        // Diseases go straight into the report's list, in check order and without merging.
        // Positive white cells and positive protein both add 泌尿系统感染 with id "687", so it then
        // appears twice.
        ArrayList<DiseaseItem> diseaseItemArrayList = reportContent.diseases;

        LaboratoryItem item = null;

        // 尿隐血
        item = new LaboratoryItem();
        // Every row is added whether or not its group is checked; an unchecked group reads
        // negative, the same as choosing the first button.
        item.chineseName = "隐血";
        item.healthy = this.getPanss(mRGBld);
        if (this.isSecondButtonChecked(mRGBld)) {
            diseaseItemArrayList.add(new DiseaseItem("泌尿系统结石", "-1"));
            diseaseItemArrayList.add(new DiseaseItem("肾盂肾炎", "944"));
        }
        itemArrayList.add(item);
        // 尿白细胞
        item = new LaboratoryItem();
        item.chineseName = "白细胞";
        item.healthy = this.getPanss(mRGLeu);
        if (this.isSecondButtonChecked(mRGLeu)) {
            diseaseItemArrayList.add(new DiseaseItem("泌尿系统感染", "687"));
            diseaseItemArrayList.add(new DiseaseItem("肾小球肾炎", "-1"));
        }
        itemArrayList.add(item);
        // 尿蛋白
        item = new LaboratoryItem();
        item.chineseName = "尿蛋白";
        item.healthy = this.getPanss(mRGPro);
        if (this.isSecondButtonChecked(mRGPro)) {
            diseaseItemArrayList.add(new DiseaseItem("肾炎", "941"));
            diseaseItemArrayList.add(new DiseaseItem("泌尿系统感染", "687"));
        }
        itemArrayList.add(item);

        // 尿糖
        item = new LaboratoryItem();
        item.chineseName = "尿糖";
        item.healthy = this.getPanss(mRGGlu);
        if (this.isSecondButtonChecked(mRGGlu)) {
            diseaseItemArrayList.add(new DiseaseItem("糖尿病", "1009"));
        }
        itemArrayList.add(item);
        // 尿胆红素
        item = new LaboratoryItem();
        item.chineseName = "胆红素";
        item.healthy = this.getPanss(mRGBil);
        if (this.isSecondButtonChecked(mRGBil)) {
            diseaseItemArrayList.add(new DiseaseItem("阻塞性黄疸", "-1"));
        }
        itemArrayList.add(item);
    }

}
