/*
 * Drug search list that puts promoted drugs from locally cached launch data above the list as
 * header rows. A title header comes first, then one row per promoted drug. Tapping such a row runs
 * startQuery with that drug's name, which opens Level2SearchResultActivity. Other taps go to the
 * base SearchListFragment, and getAdapter offsets the adapter by the header count.
 */
package me.garsavio.knowledge;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import me.garsavio.G7Annotation.Adapter.HomoCellAdapter;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.adapter.HomoCellAdapterWithOffset;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.DrugAdInfo;
import me.garsavio.model.data.DrugPromotion;
import me.garsavio.model.data.LaunchData;
import me.garsavio.model.datamanager.LaunchRequestManager;

public class DrugsListFragment extends SearchListFragment {

    /**
     * Holds the number of promoted drug rows among the headers; it stays 0 when there is no launch
     * data or promotion, which turns off the promotion branch in onItemClick.
     */
    protected int mAdNum = 0;

    @Override
    protected int getRawResource() {
        return R.raw.simple_drug;
    }

    @Override
    protected void startQuery(String query) {
        NV.o(this, Level2SearchResultActivity.class, 
                "z4", "self_drug", "z7", query, "k1", Integer.valueOf(5), "z1", query);
    }

    @Override
    protected void initView(View view) {
        // Headers are added before super.initView so they already exist for whatever it sets up,
        // and getAdapter reads getHeaderViewsCount at the moment it is called.
        getAd();
        super.initView(view);
    }

    private void getAd() {
        mListView.setHeaderDividersEnabled(false);
        mAdNum = 0;
        LaunchData localData = LaunchRequestManager.getInstance(getActivity()).getLocalData();
        if (localData != null) {
            DrugPromotion df = localData.getDrugPromotion();
            if (df != null) {
                List<DrugAdInfo> drugList = df.getDrugList();
                mAdNum = drugList.size();
                if (mAdNum > 0) {
                    String title = df.getTitle();
                    addAdTitle(title);
                    // Every row except the last draws a divider: with 3 drugs, rows 0 and 1 show
                    // it and row 2 hides it.
                    for (int i = 0; i < mAdNum; i++) {
                        addAdItem(drugList.get(i).getName(), i < mAdNum -1);
                    }

                }
            }
        }
    }

    private void addAdTitle(String title) {

        TextView adTitleView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.view_drug_list_ad_title, null);
        adTitleView.setText(title);
        // The title header is added with no data and as not selectable, so it can't be clicked.
        mListView.addHeaderView(adTitleView, null, false);
    }

    private void addAdItem(String name, boolean drawDivider) {
        LinearLayout item = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.cell_drug_list_ad, null);
        ((TextView) item.findViewById(R.id.cell_symptoms_list)).setText(name);
        item.findViewById(R.id.cell_drug_list_ad_divider).setVisibility(drawDivider ? View.VISIBLE : View.GONE);
        mListView.addHeaderView(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position 0 is the title header and positions 1 to mAdNum are drug rows: with 3 drugs,
        // positions 1 to 3 start a search and position 4 onward goes to the base handler.
        if (mAdNum > 0 && position > 0 && position < mAdNum + 1) {
            TextView tv = ((TextView) view.findViewById(R.id.cell_symptoms_list));
            if (tv != null) {
                String name = tv.getText().toString(); 
                startQuery(name);
            }
        } else {
            super.onItemClick(parent, view, position, id);
        }

    }

    @Override
    protected HomoCellAdapter<HealthItem> getAdapter() {
        return new HomoCellAdapterWithOffset<HealthItem>(getActivity(),
                new KnowledgeItemViewSetter(), mListView.getHeaderViewsCount()) {
            @Override
            protected View getTitleView(String title, View convertView, ViewGroup parent) {
                View v = super.getTitleView(title, convertView, parent);
                v.setBackgroundResource(R.drawable.list_header_background);
                return v; 
            }
        };
    } 
}
