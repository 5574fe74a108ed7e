/*
 * Shows a drug's details. The base activity takes the request path from getURL and the parsed type
 * from getDataClass, and this class fills the name, price, image and text sections in loadViews. A
 * nearby-pharmacy entry is shown or hidden by a boolean resource and opens NearbyPharmacyActivity
 * when tapped. Tapping the price opens the product page in a web view when a product URL exists.
 */
package me.garsavio.knowledge;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.activity.CommonWebViewActivity40;
import me.garsavio.base.image.WebImageView;
import me.garsavio.knowledge.data.DrugDetailInfo;
import me.garsavio.knowledge.nearby.NearbyPharmacyActivity;
import me.garsavio.matdoctor.R;

@ContentView(idStr = "activity_drug_detail_40")
public class DrugDetailActivity40 extends KnowledgeDetailBaseActivity {

    // Drug Detail Base View
    @ViewBinding(idStr = "drug_detail_textview_name")
    private TextView mTitleView;

    @ViewBinding(idStr = "drug_detail_textview_price")
    private TextView mPriceText;

    @ViewBinding(idStr = "drug_detail_webimageview_image")
    private WebImageView mImageView;

    @ViewBinding(idStr = "drug_detail_linearlayout_content")
    private LinearLayout mContentLayout;

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        // The show_nearby boolean resource decides whether the entry is visible, and the click
        // responder stays bound either way.
        if (getResources().getBoolean(R.bool.show_nearby)) {
            findViewById(R.id.drug_detail_textview_nearby_store).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.drug_detail_textview_nearby_store).setVisibility(View.GONE);
        }
    }


    @Override
    protected String getURL() {
        // mId comes from the base activity and fills the path, so id 123 gives
        // "/api/drugdetail/123/".
        return String.format("/api/drugdetail/%s/", this.mId);
    }

    @Override
    protected Class<?> getDataClass() {
        return DrugDetailInfo.class;
    }

    @ClickResponder(idStr = "drug_detail_textview_nearby_store")
    public void viewNearbyStores(View view) {
        NV.o(this, NearbyPharmacyActivity.class);
    }

    @Override
    protected void loadViews(Object obj) {
        // The cast relies on the base passing an object of the type getDataClass declares.
        DrugDetailInfo info = (DrugDetailInfo) obj;
        mTitleView.setText(info.getChineseName());

        if (!TextUtils.isEmpty(info.getPrice())) {
            String price = info.getPrice();
            // " >>" is appended only when a product page exists, so price "12.5" with a URL reads
            // "12.5 >>".
            if (!TextUtils.isEmpty(info.getProductUrl())) {
                price += " >>";
            }
            // The info object is stored as the view's tag and read back in the listener, which
            // opens the product URL in CommonWebViewActivity40 with the Chinese name as z6;
            // without a URL, a tap does nothing.
            mPriceText.setTag(info);
            mPriceText.setText(price);
            mPriceText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DrugDetailInfo info = (DrugDetailInfo) v.getTag();
                    if (!TextUtils.isEmpty(info.getProductUrl())) {
                        NV.o(DrugDetailActivity40.this, 
                                CommonWebViewActivity40.class, "z5", 
                                info.getProductUrl(), "z6", info.getChineseName());
                    }
                }});
            mPriceText.setVisibility(View.VISIBLE);
        } else {
            mPriceText.setVisibility(View.GONE);
        }

        // The image view is shown only when an image URL exists and is otherwise collapsed, so it
        // takes no space.
        if (!TextUtils.isEmpty(info.getImageUrl())) {
            mImageView.setImageURL(info.getImageUrl(), this);
            mImageView.setVisibility(View.VISIBLE);
        } else {
            mImageView.setVisibility(View.GONE);
        }


        // Clearing first keeps a repeated call from duplicating sections; each section is added
        // only when its text is non-empty, in the fixed order below.
        mContentLayout.removeAllViews();
        if (!TextUtils.isEmpty(info.getEffecets())) {
            appendKeyValueField(mContentLayout, "功效主治", info.getEffecets());
        }
        if (!TextUtils.isEmpty(info.getChemicals())) {
            appendKeyValueField(mContentLayout, "化学成分", info.getChemicals());
        }
        if (!TextUtils.isEmpty(info.getPharmacology())) {
            appendKeyValueField(mContentLayout, "药理作用", info.getPharmacology());
        }
        if (!TextUtils.isEmpty(info.getInteraction())) {
            appendKeyValueField(mContentLayout, "药物相互作用", info.getInteraction());
        }
        if (!TextUtils.isEmpty(info.getSideEffect())) {
            appendKeyValueField(mContentLayout, "不良反应", info.getSideEffect());
        }
        if (!TextUtils.isEmpty(info.getContrindiction())) {
            appendKeyValueField(mContentLayout, "禁忌症", info.getContrindiction());
        }
        if (!TextUtils.isEmpty(info.getStorage())) {
            appendKeyValueField(mContentLayout, "贮藏方法", info.getStorage());
        }
        if (!TextUtils.isEmpty(info.getPrecautions())) {
            appendKeyValueField(mContentLayout, "注意事项", info.getPrecautions());
        }
    }
}
