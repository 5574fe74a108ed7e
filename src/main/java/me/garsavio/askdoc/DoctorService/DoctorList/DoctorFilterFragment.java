/*
 * Fragment holding a filter bar for the doctor list with four items: clinic, province, expertise
 * and sort. Clicking an item opens a popup, either a drop-down list over a dark background or the
 * expertise window. Choosing an entry updates that item's TextView: the text is what is shown, and
 * the tag holds the value passed on. After each selection the four tags are read back and handed
 * to the listener registered through setListener, so setListener must be called before the user
 * picks anything. mSpinner holds whichever popup was opened last, and the province tag is saved to
 * preferences when the view is destroyed.
 */
package me.garsavio.askdoc.DoctorService.DoctorList;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.garsavio.G7Annotation.Adapter.G7BaseAdapter;
import me.garsavio.G7Annotation.Adapter.G7ViewHolder;
import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Fragment.G7Fragment;
import java.util.Arrays;
import me.garsavio.G7Annotation.Utils.PreferenceUtils;
import me.garsavio.askdoc.DoctorService.ExpertiseWindow;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.ClinicDataManager;
import me.garsavio.model.data.ClinicInfo;

@ContentView(idStr = "fragment_filter")
public class DoctorFilterFragment extends G7Fragment {

    /**
     * Receives the full filter state after a selection. clinicId is null until a clinic has been
     * chosen, and goodAt is null when the expertise filter is cleared.
     */
    public interface FilterItemClickListener {
        public void onClicked(Integer clinicId, String Province, String goodAt, String sortType);
    }

    /**
     * Province names shown in the province list. Index 0 is the nationwide entry used as the
     * default, and getShortProvinceName matches against these by substring.
     */
    private static final String[] PROVINCE = {"全国专家", "北京", "浙江", "江苏", "山东", "广东", "上海", "辽宁", "天津", "重庆", "四川", "河北",
            "河南", "湖北", "湖南", "福建", "吉林", "陕西", "安徽", "黑龙江", "山西", "贵州", "江西", "海南", "西藏", "新疆", "内蒙古", "青海", "甘肃", "宁夏",
            "云南", "广西", "香港", "澳门", "台湾"};

    /**
     * Parallel arrays: list position i shows SORT_NAME[i] and stores SORT_TYPE[i] as the tag, e.g.
     * position 1 shows the second label and sends "grade_3a".
     */
    public static final String[] SORT_NAME = {"智能排序", "三甲医院", "评价最高"};
    public static final String[] SORT_TYPE = {"default", "grade_3a", "user_assess"};

    /**
     * Clinics for the clinic list and for id lookups, with the all-clinics entry placed first in
     * onCreate.
     */
    private ArrayList<ClinicInfo> mClinicInfoList = new ArrayList<ClinicInfo>();
    /**
     * Popup opened by the most recent bar click; the list item handler dismisses it before
     * notifying.
     */
    private PopupWindow mSpinner;
    private FilterItemClickListener mListener;

    @ViewBinding(idStr = "filter_layout_goot_at")
    private ViewGroup mGoodAtLayout;

    @ViewBinding(idStr = "filter_layout_province")
    private ViewGroup mProvinceLayout;

    @ViewBinding(idStr = "filter_tv_clinic")
    private TextView mClinicNameView;

    @ViewBinding(idStr = "filter_tv_province")
    private TextView mProvinceNameView;

    @ViewBinding(idStr = "filter_tv_good_at")
    private TextView mGoodAtNameView;

    @ViewBinding(idStr = "filter_tv_sort")
    private TextView mSortNameView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        mClinicInfoList.addAll(ClinicDataManager.getClinicList());
        // Inserted at index 0 after copying the real clinics, so the all-clinics entry is the
        // first row of the clinic list.
        mClinicInfoList.add(0, ClinicInfo.getAllClinicInfo(getActivity()));

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Persists the province so the register-type list page can restore it on the next visit.
        // getProvince reads the tag, which setProvinceView never leaves empty.
        PreferenceUtils.set(getActivity(), "me.garsavio.model.app.PK.KEY_PROVINCE", getProvince());
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        // Defaults are the nationwide province and the first sort type. The expertise and province
        // items stay hidden until the activity enables them.
        setProvinceView(PROVINCE[0]);
        setSortView(0);
        mGoodAtLayout.setVisibility(View.GONE);
        mProvinceLayout.setVisibility(View.GONE);
    }

    /**
     * init click action of clinic filter,
     * click to show clinic filter list
     * @param view
     */
    @ClickResponder(idStr = "filter_layout_clinic")
    private void onClinicLayoutClicked(View view){
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The item comes from the adapter, so row 0 is the all-clinics entry. Picking a
                // clinic clears any expertise choice, just as choosing an expertise resets the
                // clinic below.
                ClinicInfo info = (ClinicInfo)adapterView.getItemAtPosition(position);
                setClinicView(info.getClinicId());
                setGoodAtView(null);
            }
        };
        onFilterLayoutClicked(mClinicNameView,mClinicInfoList, ClinicInfo.class, ClinicFilterViewHolder.class, onItemClickListener);
    }

    /**
     * init click action of good at filter,
     * click to show expertise window
     * @param view
     */
    @ClickResponder(idStr = "filter_layout_goot_at")
    private void onGoodAtLayoutClicked(View view){
        mSpinner = new ExpertiseWindow(getActivity()) {
            @Override
            protected void onKindSelected(String expertiseValue) {
                // setClinicView(-1) changes the label only if some entry in mClinicInfoList has id
                // -1; otherwise the previous clinic stays shown.
                setClinicView(-1);
                setGoodAtView(expertiseValue);
                // This popup does not go through onFilterLayoutClicked, so it reports the filter
                // state itself.
                mListener.onClicked( (Integer)mClinicNameView.getTag(), (String)mProvinceNameView.getTag() , (String)mGoodAtNameView.getTag(), (String)mSortNameView.getTag() );
            }
        };
        // Restores the black label and down arrow when the window closes; the green, up-arrow
        // style set below marks the item as open.
        mSpinner.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mGoodAtNameView.setTextColor(Color.BLACK);
                mGoodAtNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.black_arrow_down, 0);
            }
        });
        mSpinner.showAsDropDown(view,0,1);

        mGoodAtNameView.setTextColor(getResources().getColor(R.color.text_green_4));
        mGoodAtNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.green_arrow_up, 0);
    }

    /**
     * init click action of province filter,
     * click to show province filter list
     * @param view
     */
    @ClickResponder(idStr = "filter_layout_province")
    private void onProvinceLayoutClicked(View view){
        AdapterView.OnItemClickListener onItemClickListner = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position indexes PROVINCE directly because the adapter was built from the same
                // array in the same order.
                setProvinceView(PROVINCE[position]);
            }
        };
        onFilterLayoutClicked(mProvinceNameView, Arrays.asList(PROVINCE), String.class, ProvinceFilterViewHolder.class, onItemClickListner);
    }

    /**
     * init click action of sort filter,
     * click to show sort type list
     * @param view
     */
    @ClickResponder(idStr="filter_layout_sort")
    private void onSortLayoutClicked(View view){
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                setSortView(position);
            }
        };
        onFilterLayoutClicked(mSortNameView, Arrays.asList(SORT_NAME), String.class, SortFilterViewHolder.class, onItemClickListener);
    }

    /**
     * Shows a drop-down list of the given data under this fragment, with a dark background behind it.
     */
    private <T> void onFilterLayoutClicked(final TextView textView, List l, Class<T> dataClass, Class<? extends G7ViewHolder<T>> viewHolderClass, final AdapterView.OnItemClickListener listener){

        // Registers viewHolderClass for items of dataClass, then adds the whole list as a single
        // group with an empty title.
        G7BaseAdapter l_adapter = new G7BaseAdapter(getActivity());
        l_adapter.setHolderForObject(dataClass, viewHolderClass);
        l_adapter.addGroup(l , "");

        View view = getActivity().getLayoutInflater().inflate(R.layout.filter_spinner, null);
        ListView listView = (ListView)view.findViewById(R.id.filter_spinner_list);
        listView.setAdapter(l_adapter);
        // Wraps the caller's handler in a fixed order: dismiss the popup, let the caller update
        // its TextView and tag, then read all four tags for mListener so it sees the new value.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mSpinner.dismiss();
                listener.onItemClick(adapterView, view, i, l);
                mListener.onClicked((Integer)mClinicNameView.getTag(), (String)mProvinceNameView.getTag(), (String)mGoodAtNameView.getTag(), (String)mSortNameView.getTag());
            }
        });

        // The dark background window opens before the list popup so the list appears above it; the
        // list's dismiss listener closes it again.
        final PopupWindow blackBgWindow = showBlackBg();
        // The width matches this fragment's root view. The final true makes the popup focusable,
        // so touches outside it and the back key close it.
        mSpinner = new PopupWindow(view, getView().getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mSpinner.setOutsideTouchable(true);
        // An empty drawable is set as the background because a PopupWindow needs a background for
        // outside touches to dismiss it.
        mSpinner.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mSpinner.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                textView.setTextColor(Color.BLACK);
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.black_arrow_down, 0);
                blackBgWindow.dismiss();
            }
        });
        textView.setTextColor(getResources().getColor(R.color.text_green_4));
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.green_arrow_up, 0);
        mSpinner.showAsDropDown(getView(), 0, 1);
    }

    public void setClinicView(int clinicId) {
        ClinicInfo clinicInfo = getClinicInfo(clinicId);
        if (clinicInfo != null) {
            mClinicNameView.setText(clinicInfo.getClinicName());
            mClinicNameView.setTag(clinicInfo.getClinicId());
        }
    }

    /**
     * Returns the first PROVINCE entry contained in fullName, or fullName unchanged if none
     * matches; e.g. "浙江省" contains "浙江" and becomes "浙江". Entries are tried in array order.
     */
    public String getShortProvinceName(String fullName) {
        for (int i = 0; i < PROVINCE.length; i++) {
            if (fullName.contains(PROVINCE[i])) {
                fullName = PROVINCE[i];
                break;
            }
        }
        return fullName;
    }

    public void setProvinceView(String provinceName) {
        // A null or empty input falls back to the nationwide entry, so the tag always holds a
        // non-empty name after this call.
        if(TextUtils.isEmpty(provinceName))
            provinceName = PROVINCE[0];
        mProvinceNameView.setText(provinceName);
        mProvinceNameView.setTag(provinceName);
    }

    public void setGoodAtView(String goodAtName) {
        // A non-empty name becomes both label and tag. Otherwise the default prompt is shown and
        // the tag is set to null, which the listener receives as no expertise filter.
        if (!TextUtils.isEmpty(goodAtName)) {
            mGoodAtNameView.setText(goodAtName);
            mGoodAtNameView.setTag(goodAtName);
        } else {
            mGoodAtNameView.setText(getActivity().getString(R.string.consultation_doctor_goot_at));
            mGoodAtNameView.setTag(null);
        }
    }

    private void setSortView(int position){
        // position must be 0 to 2, the bounds shared by SORT_NAME and SORT_TYPE.
        mSortNameView.setText(SORT_NAME[position]);
        mSortNameView.setTag(SORT_TYPE[position]);
    }

    /**
     * A full-screen translucent dark window anchored under the fragment's view. It is returned so
     * the caller can dismiss it together with the list popup.
     */
    private PopupWindow showBlackBg() {
        View view = new View(getActivity());
        view.setBackgroundColor(getResources().getColor(R.color.transparent_dark_bg));
        PopupWindow pw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pw.showAsDropDown(getView(), 0, 1);
        return pw;
    }

    /**
     * Linear search by id that returns the first match, or null; setClinicView treats null as
     * leaving the label unchanged.
     */
    private ClinicInfo getClinicInfo(int clinicId) {
        ClinicInfo returnedInfo = null;
        for (ClinicInfo clinicInfo: mClinicInfoList) {
            if (clinicInfo.getClinicId() == clinicId) {
                returnedInfo = clinicInfo;
                break;
            }
        }
        return returnedInfo;
    }

    public void setListener(FilterItemClickListener listener) {
        this.mListener = listener;
    }

    public void enableGoodAtOption() {
        mGoodAtLayout.setVisibility(View.VISIBLE);
    }

    public void enableProvinceOption() {
        mProvinceLayout.setVisibility(View.VISIBLE);
    }

    public int getClinicId() {
        Object idObject = mClinicNameView.getTag();
        // The tag is set only by setClinicView, so -1 means no clinic has been chosen yet.
        if (idObject instanceof Integer) {
            return (Integer)idObject;
        }
        return -1;
    }

    public String getClinicName()
    {
        // Returns the label text, which is the layout's initial text until a clinic is chosen.
        return mClinicNameView.getText().toString();
    }

    public String getProvince() {
        // Returns the tag, the value passed to the listener, which setProvinceView keeps identical
        // to the label.
        return (String)mProvinceNameView.getTag();
    }
}
