/*
 * Loads one disease record from the server and shows it as a title row with department tags,
 * followed by collapsible text sections. initView starts loadData, whose callback passes the
 * parsed DiseaseDetail40 to loadViews. When isVendor360 holds, translate360 rewrites the
 * description first; otherwise showDisease builds the rows directly. showLoading and showError
 * share the empty view, progress bar and tip text, and the error state turns the empty view into a
 * retry button that calls loadData again.
 */
package me.garsavio.knowledge;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;
import me.garsavio.base.activity.CommonWebViewActivity40;
import me.garsavio.base.fragment.CYDoctorNetworkFragment;
import me.garsavio.cyutil.garsavio.LinkedTagSpan;
import me.garsavio.cyutil.garsavio.SpannableUtility;
import me.garsavio.cyutil.os.VendorUtils;
import me.garsavio.knowledge.data.DiseaseDetail40;
import me.garsavio.knowledge.operations.thirdparty.Translate360Operation;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.NetworkConfig;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;

@ContentView(idStr = "fragment_disease_detail_page")
public class DiseaseDetailFragment extends CYDoctorNetworkFragment {

    // 疾病 Detail Base View
    @ViewBinding(idStr = "disease_detail_page_linearlayout_content")
    private View mDiseasePageView;
    @ViewBinding(idStr = "empty_view")
    protected View mEmptyView;
    @ViewBinding(idStr = "loading_progress")
    protected View mProgressView;
    @ViewBinding(idStr = "loading_tip")
    protected TextView mLoadingTip;

    /**
     * Filled from the arguments bundle under z0 and z1, and mId is formatted into the request
     * path.
     */
    @IntentArgs(key = "z0")
    protected String mId;
    @IntentArgs(key = "z1")
    protected String mName;

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        loadData();
    }

    protected void loadData() {
        showLoading(true);
        // Sends a GET request for the disease detail path built from mId and parses the body into
        // DiseaseDetail40; the remaining flag and number are passed to SimpleOperation as they
        // stand.
        new SimpleOperation(String.format(
                "/api/v4/disease_detail/%s/", mId), 
                DiseaseDetail40.class, new String[] {},
                G7HttpMethod.GET, false, 600, new WebOperation.WebOperationCallback() {
                @Override
                public void operationExecutedSuccess(WebOperation op, WebOperation.WebOperationRequestResult result) {
                // A response with no parsed data goes into the failure branch, so the user sees
                // the retry state instead of an empty page.
                if (result == null || result.getData() == null) {
                    operationExecutedFailed(op, null);
                    return;
                }
                // Loading is hidden before rendering, and on the vendor path loadViews shows it
                // again while the translation runs.
                showLoading(false);
                DiseaseDetailFragment.this.loadViews(result.getData());
                }
                @Override
                public void operationExecutedFailed(WebOperation op, Exception e) {
                    showError(true);
                }
        }).sendOperation(getScheduler());

    }

    protected void loadViews(Object obj) {
        DiseaseDetail40 disease = (DiseaseDetail40)obj; 
        if (disease == null) {
            showError(true);
        } else {
            // isVendor360 decides whether the description passes through translate360 before it is
            // displayed.
            if (VendorUtils.isVendor360(this.getAppContext(), NetworkConfig.Vendor)) {
                showLoading(true);
                translate360(disease);

            } else {
                showDisease(disease);

            }
        }
    }

    private void translate360(final DiseaseDetail40 disease) {
        // An empty description leaves nothing to send, so the record is shown at once.
        if (!TextUtils.isEmpty(disease.getDescription())) {
            // The description is given as both constructor arguments of Translate360Operation.
            getScheduler().sendOperation(
                    new Translate360Operation(disease.getDescription(), disease
                            .getDescription(),
                            new WebOperation.WebOperationCallback() {

                        @Override
                        public void operationExecutedSuccess(
                                WebOperation operation,
                                WebOperation.WebOperationRequestResult result) {
                            Translate360Operation.TranslateResult translateResult = (Translate360Operation.TranslateResult) result
                                    .getData();
                            // The translated text replaces the description only when a result
                            // exists and errorNo is 0; any other outcome keeps the original text,
                            // and the page is shown in every case.
                            if (translateResult != null && translateResult.errorNo == 0) {
                                disease.setDescription(translateResult.content);
                            }
                            showDisease(disease);
                            showLoading(false);

                        }

                        @Override
                        public void operationExecutedFailed(
                                WebOperation operation, Exception exception) {
                            // A failed translation still shows the record, with its untranslated
                            // description.
                            showDisease(disease);
                            showLoading(false);

                        }
                    }));
        } else {
            showDisease(disease);
        }
    }
    
    private void showDisease(DiseaseDetail40 disease) {
        ((ViewGroup)mDiseasePageView).removeAllViews();
        // The container is cleared first at the line above, so a retry or repeated call does not
        // stack a second copy of the rows; here departments become a String array.
        ArrayList<String> departsList = disease.getDepartmentsList();
        String[] doctorNames = null;
        // A null department list leaves the array null, and appendDepartmentsField treats that
        // like an empty array by hiding the tag row.
        if (departsList != null) {
            doctorNames = departsList.toArray(new String[departsList.size()]);
        }
        String nameTitle = disease.getName();
        // The alias is added in parentheses only when present, so name "A" with alias "B" gives
        // the title "A(B)".
        if (!TextUtils.isEmpty(disease.getAlias())) {
            nameTitle = String.format("%s(%s)", nameTitle, disease.getAlias());
        }
        appendDepartmentsField((ViewGroup) mDiseasePageView, nameTitle, doctorNames);
        // hide hr when there's no description field
        if (TextUtils.isEmpty(disease.getDescription())) {
            this.mDiseasePageView.findViewById(R.id.knowledge_detail_view_seperator).setVisibility(View.GONE);
        }
        // The description row is always added, with an empty key, so its header is hidden and its
        // text forced open; each later section is added only when its text is non-empty.
        appendExpandableField((ViewGroup) mDiseasePageView, "", disease.getDescription());
        if (!TextUtils.isEmpty(disease.getSymptomDescription())) {
            appendExpandableField((ViewGroup) mDiseasePageView, "症状", disease.getSymptomDescription());
        }
        if (!TextUtils.isEmpty(disease.getExamination())) {
            appendExpandableField((ViewGroup)mDiseasePageView, "检查", disease.getExamination());
        }
        if (!TextUtils.isEmpty(disease.getTreatment())) {
            appendExpandableField((ViewGroup)mDiseasePageView, "治疗", disease.getTreatment());
        }
        if (!TextUtils.isEmpty(disease.getPreventation())) {
            appendExpandableField((ViewGroup) mDiseasePageView, "预防和预后", disease.getPreventation());
        }
        if (!TextUtils.isEmpty(disease.getAttention())) {
            appendExpandableField((ViewGroup) mDiseasePageView, "注意事项", disease.getAttention());
        }
    }
    
    /**
     * Inflates a title row and adds one text view per department to its tag container. Each tag
     * gets a right margin of 6 dp in pixels, and the cast truncates the result: density 1.5 gives
     * 9 px, density 2.0 gives 12 px.
     */
    protected void appendDepartmentsField(ViewGroup parent, String name, String[] doctorNames) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_knowledge_detail_multi_values_field, null);
        parent.addView(view);
        final TextView nameText = (TextView)view.findViewById(R.id.knowledge_detail_textview_key);
        if (nameText != null) {
            nameText.setText(name);
        }
        ViewGroup viewsContainer = (ViewGroup) view.findViewById(R.id.knowledge_detail_multi_values_field);
        if (doctorNames == null || doctorNames.length == 0) {
            viewsContainer.setVisibility(View.GONE);
        } else {
            for (String docName : doctorNames) {
                TextView doctorTextView = (TextView) inflater.inflate(R.layout.view_knowledge_detail_price, null);
                viewsContainer.addView(doctorTextView);
                // The params are read only after addView, because a view inflated with a null
                // parent has no layout params until a container assigns them; the cast relies on
                // that container being a LinearLayout.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) doctorTextView.getLayoutParams();
                lp.setMargins(
                        0, 0,
                        (int) (getResources().getDisplayMetrics().density * 6), 0);               
                doctorTextView.setLayoutParams(lp);
                doctorTextView.setText(docName);
            }
        }

    }
    
    /**
     * Adds one collapsible section: a key header that toggles the value text below it, and a value
     * rendered from HTML with clickable links.
     */
    protected void appendExpandableField(ViewGroup parent, String key, String value) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_disease_detail_expandable_cell, null);
        parent.addView(view);
        TextView keyText = (TextView) view.findViewById(R.id.disease_detail_textview_key);
        if (!TextUtils.isEmpty(key)) {
            keyText.setText(key);
        } else {
            keyText.setVisibility(View.GONE);
        }
        keyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value view is found through the header's parent, so the header and value
                // must share the same direct parent in the cell layout.
                View parent = (View)v.getParent();
                View tv = parent.findViewById(R.id.disease_detail_textview_value);
                // Opening the value sets an up arrow and collapsing it sets a down arrow, so the
                // icon follows the open state.
                if (tv.getVisibility() == View.GONE) {
                    tv.setVisibility(View.VISIBLE);
                    ((TextView)v).setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.icon_arrow_up, 0);
                } else {
                    tv.setVisibility(View.GONE);
                    ((TextView)v).setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.icon_arrow_down, 0);
                }
            }
        });
        keyText = (TextView) view.findViewById(R.id.disease_detail_textview_value);
        if (!TextUtils.isEmpty(value)) {
            // LinkMovementMethod is needed so the URL spans set below react to taps.
            keyText.setMovementMethod(LinkMovementMethod.getInstance());
            if (keyText != null) {
                Spanned spanned = Html.fromHtml(value);
                keyText.setText(SpannableUtility.setURLSpan(spanned, 
                        new LinkedTagSpan.OnLinkedTagClickListener() {
                    @Override
                    public void onClickUrl(String url, String title) {
                        // Only links starting with one fixed prefix open, in
                        // CommonWebViewActivity40 with the URL as z5 and an empty z6; every other
                        // link tap does nothing here.
                        if (url.startsWith("http://m.so.com/")) {
                            NV.o(DiseaseDetailFragment.this, 
                                    CommonWebViewActivity40.class, "z5", url, "z6", "");
                        }
                    }
                }));
            }
        }
        // A section without a key has no header to tap, so its value is forced visible.
        if (TextUtils.isEmpty(key)) {
            keyText.setVisibility(View.VISIBLE);
        }
    }
    /**
     * The loading state shows the empty view with the progress bar and a blank tip, and removes
     * any retry click so a tap cannot start a second load mid-request; hiding only removes the
     * empty view.
     */
    protected void showLoading(boolean show) {
        if (show) {
            mEmptyView.setVisibility(View.VISIBLE);
            mProgressView.setVisibility(View.VISIBLE);
            mLoadingTip.setText("");
            mEmptyView.setOnClickListener(null);
        } else {

            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The error state hides the progress bar, shows the retry text and makes the whole empty view
     * call loadData, which switches back to the loading state.
     */
    protected void showError(boolean show) {
        if (show) {
            mEmptyView.setVisibility(View.VISIBLE);
            mProgressView.setVisibility(View.GONE);
            mLoadingTip.setText(getString(R.string.listview_load_data_failed_and_retry));
            mEmptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadData();
                }
            });
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }
}
