/*
 * Detail page for one checkup item, opened through the registered URL. The API path is built from
 * the inherited mId, and CheckupInfo is named as the data class. loadViews casts the loaded object
 * to CheckupInfo and appends one row to the scroll layout for each non-empty attribute, in a fixed
 * order.
 */
package me.garsavio.knowledge;

import android.text.TextUtils;
import android.widget.LinearLayout;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.knowledge.data.CheckupInfo;

@ContentView(idStr= "activity_common_scroll_view")
@URLRegister(url = "garsavio://knowledge/checkup/detail_40/")
public class CheckupDetailActivity40 extends KnowledgeDetailBaseActivity {

    @ViewBinding(idStr = "scroll_view_linearlayout_content")
    private LinearLayout mContentLayout;

    @Override
    protected String getURL() {
        // Example: an mId of 12 gives "/api/checkup/12/".
        return String.format("/api/checkup/%s/", mId);
    }

    @Override
    protected Class<?> getDataClass() {
        return CheckupInfo.class;
    }

    @Override
    protected void loadViews(Object object) {
        CheckupInfo checkup = (CheckupInfo) object;

        // isEmpty treats null and "" alike, so missing fields add no row. The price row uses the
        // item name as its heading, so no name is shown when there is no price.
        if (!TextUtils.isEmpty(checkup.getPrice())) {
            appendKeyMultiValuesField(mContentLayout, checkup.getName(), new String[]{checkup.getPrice()});
        }

        if (!TextUtils.isEmpty(checkup.getIntroduct())) {
            // Headings are fixed Chinese labels: introduction, normal value, procedure,
            // precautions, clinical significance.
            appendKeyValueField(mContentLayout, "介绍", checkup.getIntroduct());
        }

        if (!TextUtils.isEmpty(checkup.getNormalValue())) {
            appendKeyValueField(mContentLayout, "正常值", checkup.getNormalValue());
        }

        if (!TextUtils.isEmpty(checkup.getProcess())) {
            appendKeyValueField(mContentLayout, "检查过程", checkup.getProcess());
        }

        if (!TextUtils.isEmpty(checkup.getNotice())) {
            appendKeyValueField(mContentLayout, "注意事项", checkup.getNotice());
        }

        if (!TextUtils.isEmpty(checkup.getClinicGuide())) {
            appendKeyValueField(mContentLayout, "临床意义", checkup.getClinicGuide());
        }
    }
}
