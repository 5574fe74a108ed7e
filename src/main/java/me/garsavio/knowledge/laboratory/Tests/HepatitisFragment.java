/*
 * Reads five hepatitis B marker selections from radio groups and appends one LaboratoryItem per
 * marker, taking each verdict from getPanss. It also packs the selections into a five-bit code,
 * pos. A switch on that code picks fixed interpretation texts and appends them straight to
 * result.diseases, so unlike the other tests no map removes duplicates. Combinations that the
 * switch does not list fall to one generic entry.
 */
package me.garsavio.knowledge.laboratory.Tests;

import android.widget.RadioGroup;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.knowledge.laboratory.Data.DiseaseItem;
import me.garsavio.knowledge.laboratory.Data.LaboratoryItem;
import me.garsavio.knowledge.laboratory.Data.ReportContent;

@ContentView(idStr = "fragment_hepatitis")
public class HepatitisFragment extends LaboratoryFragment {

    public String getName() {
        return "乙肝五项";
    }

    public int getType() {
        return 3;
    }

    @ViewBinding(idStr = "laboratory_rg_hbsag")
    private RadioGroup mRGHbsag;

    @ViewBinding(idStr = "laboratory_rg_hbsab")
    private RadioGroup mRGHbsab;

    @ViewBinding(idStr = "laboratory_rg_hbeag")
    private RadioGroup mRGHbeag;

    @ViewBinding(idStr = "laboratory_rg_hbeab")
    private RadioGroup mRGHbeab;

    @ViewBinding(idStr = "laboratory_rg_hbcab")
    private RadioGroup mRGHbcab;

    @Override
    public void clear() {
        mRGHbsag.clearCheck();
        mRGHbsab.clearCheck();
        mRGHbeag.clearCheck();
        mRGHbeab.clearCheck();
        mRGHbcab.clearCheck();
    }

    @Override
    public void setReportDetail(ReportContent result) {
        // Items are appended to the report's existing list, five per call, in the fixed order
        // HBsAg, HBsAb, HBeAg, HBeAb, HBcAb.
        ArrayList<LaboratoryItem> items = result.items;
        ArrayList<DiseaseItem> diseases = result.diseases;
        LaboratoryItem item;
        // Starts at zero and each marker adds at most its own distinct bit, so the final value
        // lies in 0x00–0x1F.
        int pos = 0;
        // HBsAg
        item = new LaboratoryItem();
        item.englishName = "HBsAg";
        item.chineseName = "乙肝表面抗原";
        // HBsAg is the only marker skipped when its group has no selection. In that case its item
        // keeps the default NORMAL verdict and adds no bit. The other four call getPanss and
        // isSecondButtonChecked whatever the selection.
        if (mRGHbsag.getCheckedRadioButtonId() != -1) {
            item.healthy = getPanss(mRGHbsag);
            // HBsAg adds bit 0x10 whenever isFirstButtonChecked is false. The other four markers
            // add their bit only when isSecondButtonChecked is true.
            pos += isFirstButtonChecked(mRGHbsag) ? 0x00 : 0x10;
        }
        items.add(item);

        // HBsAb
        item = new LaboratoryItem();
        item.englishName = "HBsAb";
        item.chineseName = "乙肝表面抗体";
        item.healthy = getPanss(mRGHbsab);
        // HBsAb alone gives pos 0x08, and HBsAb with HBcAb gives 0x09.
        pos += isSecondButtonChecked(mRGHbsab) ? 0x08 : 0x00;
        items.add(item);

        // HBeAg
        item = new LaboratoryItem();
        item.englishName = "HBeAg";
        item.chineseName = "乙肝e抗原";
        item.healthy = getPanss(mRGHbeag);
        pos += isSecondButtonChecked(mRGHbeag) ? 0x04 : 0x00;
        items.add(item);

        // HBeAb
        item = new LaboratoryItem();
        item.englishName = "HBeAb";
        item.chineseName = "乙肝e抗体";
        item.healthy = getPanss(mRGHbeab);
        pos += isSecondButtonChecked(mRGHbeab) ? 0x02 : 0x00;
        items.add(item);

        item = new LaboratoryItem();
        item.englishName = "HBcAb";
        item.chineseName = "乙肝核心抗体";
        item.healthy = getPanss(mRGHbcab);
        // Lowest bit. HBsAb, HBeAb and HBcAb together give 0x08 + 0x02 + 0x01 = 0x0B.
        pos += isSecondButtonChecked(mRGHbcab) ? 0x01 : 0x00;
        items.add(item);

        // pos holds one bit per marker: HBsAg, HBsAb, HBeAg, HBeAb, HBcAb (high to low)
        String title = "";
        // For example, HBsAg, HBeAg and HBcAb give 0x10 + 0x04 + 0x01 = 0x15. HBsAg, HBeAb and
        // HBcAb give 0x13.
        switch (pos) {
            // Only this case and the default use id "-2"; the listed combinations use an empty id.
            case 0x00:
                title = "未感染过HBV";
                diseases.add(new DiseaseItem(title, "-2"));
                break;
            // One case can append several DiseaseItems. Each becomes a separate entry in
            // result.diseases, in the order written.
            case 0x01:
                title = "既往感染，但未能测出抗-HBs";
                diseases.add(new DiseaseItem(title, ""));
                title = "恢复期HBsAg已消失，抗-HBs尚未出现";
                diseases.add(new DiseaseItem(title, ""));
                title = "无症状HBsAg携带者";
                diseases.add(new DiseaseItem(title, ""));
                break;
            // 0x03 is HBeAb with HBcAb (0x02 + 0x01).
            case 0x03:
                title = "急性HBV感染恢复期";
                diseases.add(new DiseaseItem(title, ""));
                title = "少数标本仍有传染性";
                diseases.add(new DiseaseItem(title, ""));
                break;
            case 0x08:
                title = "对HBV有免疫力";
                diseases.add(new DiseaseItem(title, ""));
                title = "既往感染";
                diseases.add(new DiseaseItem(title, ""));
                title = "假阳性";
                diseases.add(new DiseaseItem(title, ""));
                break;
            case 0x09:
                title = "HBV感染，恢复期";
                diseases.add(new DiseaseItem(title, ""));
                title = "HBV变异存在，需要继续治疗";
                diseases.add(new DiseaseItem(title, ""));
                break;
            case 0x0B:
                title = "急性HBV感染后康复";
                diseases.add(new DiseaseItem(title, ""));
                break;
            // 0x11 is HBsAg with HBcAb (0x10 + 0x01).
            case 0x11:
                title = "急性HBV感染";
                diseases.add(new DiseaseItem(title, ""));
                title = "慢性HBsAg携带者";
                diseases.add(new DiseaseItem(title, ""));
                title = "传染性减弱";
                diseases.add(new DiseaseItem(title, ""));
                break;
            case 0x13:
                title = "俗称小三阳";
                diseases.add(new DiseaseItem(title, ""));
                title = "急性HBV感染恢复期";
                diseases.add(new DiseaseItem(title, ""));
                title = "慢性HBsAg携带者";
                diseases.add(new DiseaseItem(title, ""));
                title = "传染性减弱";
                diseases.add(new DiseaseItem(title, ""));
                break;
            case 0x15:
                title = "俗称大三阳";
                diseases.add(new DiseaseItem(title, ""));
                title = "急性或慢性HBV感染";
                diseases.add(new DiseaseItem(title, ""));
                title = "HBV复制，传染性强";
                diseases.add(new DiseaseItem(title, ""));
                break;
            // Any of the 32 combinations not listed above lands here, for example 0x02 with only
            // HBeAb set.
            default:
                title = "您的输入在临床研究中较为少见，建议咨询医生";
                diseases.add(new DiseaseItem(title, "-2"));
        }
    }
}
