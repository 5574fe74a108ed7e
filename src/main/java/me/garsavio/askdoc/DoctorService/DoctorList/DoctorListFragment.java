/*
 * Loads a paged list of doctors from the server and shows each one as a row, choosing between an
 * expertise search and the general doctor list request. getLoadDataWebOperation builds each page's
 * request from the filter fields, filled from intent arguments or the setters, so a filter change
 * takes effect on the next request built. getWebOperationCallback wraps the base class callback:
 * for the general list it unwraps the parsed result into its doctors list for the base class, then
 * passes the whole result to onOperationExecutedSuccess. Row taps open a doctor screen chosen by
 * mType through a static listener that DoctorSearchFragment also uses.
 */
package me.garsavio.askdoc.DoctorService.DoctorList;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import me.garsavio.G7Annotation.Adapter.G7BaseAdapter;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.askdoc.DoctorService.AddReg.AddRegDocHomeActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.ClinicDoctorAskActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.ClinicDoctorHomeActivity;
import me.garsavio.askdoc.DoctorService.FamilyDoctor.FamilyDocHomeActivity;
import me.garsavio.askdoc.DoctorService.GetDocListByExpertiseOperation;
import me.garsavio.base.fragment.RemoteDataList2Fragment;
import me.garsavio.model.data.clinic.ClinicDoctorDetail;
import me.garsavio.model.network.EmptyWebOperationCallback;
import me.garsavio.model.network.WebOperation;

public class DoctorListFragment extends RemoteDataList2Fragment {

    /**
     * Read from intent key "z4"; besides picking the server type filter and the screen a tap
     * opens, an empty value is what allows the expertise request to be used.
     */
    @IntentArgs(key = "z4")
    protected String mType;// 为register、volunteer、family_doc时为挂号、义诊、签约
    /**
     * -1 means no clinic filter; GetDoctorListOperation leaves out clinic_no for this value.
     */
    protected int mClinicId = -1;
    protected String mProvince;
    protected String mSort;
    protected String mGoodAt;

    /**
     * Holder class used for every doctor row, from intent key "view_holder_class"; subclasses such
     * as FamilyDoctorListViewHolder or VolunteerDoctorListViewHolder show extra price sections on
     * top of the base row.
     */
    @IntentArgs(key = "view_holder_class")
    private Class<? extends DoctorListViewHolder> mViewHolderClass = DoctorListViewHolder.class;

    public DoctorListFragment() {
        super();
    }

    /**
     * The expertise list is used only with no type and a non-empty goodAt text; when a type is
     * set, mGoodAt is ignored and the general list is requested.
     */
    private boolean isGoodAtList() {
        return TextUtils.isEmpty(mType) && !TextUtils.isEmpty(mGoodAt);
    }

    @Override
    protected WebOperation getLoadDataWebOperation(int start, int count) {
        // Turns the row offset into a 1-based page number, e.g. start 0 and count 20 give page 1,
        // start 40 gives page 3; this assumes start is a multiple of count.
        int page = start / count + 1;

        WebOperation op = null;
        if (isGoodAtList()) {
            // The expertise request carries only page, expertise text and sort; clinic, province
            // and type are not sent.
            op = new GetDocListByExpertiseOperation(page, mGoodAt, mSort, getWebOperationCallback(start));
        } else {
            op = new GetDoctorListOperation(mClinicId, mProvince, mSort, mType, page, getWebOperationCallback(start));
        }
        return op;
    }

    @Override
    protected WebOperation.WebOperationCallback getWebOperationCallback(int start) {
        final WebOperation.WebOperationCallback defaultCallback = super.getWebOperationCallback(start);
        return new EmptyWebOperationCallback(getActivity()) {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                // The two requests parse into different result shapes, so the same test as in
                // getLoadDataWebOperation decides how to unwrap; the expertise result goes to the
                // base callback unchanged.
                if (isGoodAtList()) {
                    defaultCallback.operationExecutedSuccess(operation, result);
                } else {
                    // GetDoctorListOperation parses into GetDoctorListResult, so only its doctors
                    // list is rewrapped for the base class, whose adapter maps ClinicDoctorDetail
                    // items to rows.
                    GetDoctorListResult listResult = (GetDoctorListResult) result.getData();
                    defaultCallback.operationExecutedSuccess(operation,
                            new WebOperation.WebOperationRequestResult(listResult.doctors));
                    // Runs after the base class has handled the doctors list, giving subclasses
                    // the full result, including province.
                    DoctorListFragment.this.onOperationExecutedSuccess(listResult);
                }
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception error) {
                defaultCallback.operationExecutedFailed(operation, error);
            }

        };
    }

    /**
     * Empty hook for subclasses that need more than the doctors list; it is called only for
     * general list responses, never for expertise ones.
     */
    protected void onOperationExecutedSuccess(GetDoctorListResult result) {
        // for subclass override;
    }

    @Override
    protected G7BaseAdapter getListAdapter() {
        G7BaseAdapter adapter = new G7BaseAdapter(getActivity());
        // Every ClinicDoctorDetail item in this adapter is drawn with the configured holder class.
        adapter.setHolderForObject(ClinicDoctorDetail.class, mViewHolderClass);
        return adapter;
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return getOnItemClickListener(getActivity(), mType);
    }

    public static AdapterView.OnItemClickListener getOnItemClickListener(final Context context, final String type) {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                // Each branch passes the doctor's id and name under keys "f4" and "f5" and brings
                // an existing instance of the target screen to the front; a type matching none of
                // the branches makes the tap do nothing.
                ClinicDoctorDetail detail = (ClinicDoctorDetail) ((Adapter) adapterView.getAdapter()).getItem(position - 1);
                if (TextUtils.isEmpty(type)) {
                    NV.of(context, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, ClinicDoctorHomeActivity.class,
                            "f4", detail.mDoctorId,
                            "f5", detail.mDoctorName);
                } else if ("register".equals(type)) {
                    NV.of(context, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, AddRegDocHomeActivity.class,
                            "f4", detail.mDoctorId,
                            "f5", detail.mDoctorName);
                } else if ("family_doc".equals(type)) {
                    NV.of(context, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, FamilyDocHomeActivity.class,
                            "f4", detail.mDoctorId,
                            "f5", detail.mDoctorName);
                } else if ("volunteer".equals(type)) {
                    NV.of(context, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, ClinicDoctorAskActivity.class,
                            "f4", detail.mDoctorId,
                            "f5", detail.mDoctorName);
                }
            }
        };
    }

    public void setClinicId(int clinicId) {
        this.mClinicId = clinicId;
    }

    public void setProvince(String province) {
        this.mProvince = province;
    }

    public void setSort(String sort) {
        this.mSort = sort;
    }

    public void setGoodAt(String goodAt) {
        this.mGoodAt = goodAt;
    }

    /**
     * Exposes the configured row holder class, which defaults to DoctorListViewHolder when no
     * intent argument supplied one.
     */
    public Class<? extends DoctorListViewHolder> getViewHolderClass() {
        return mViewHolderClass;
    }
}
