/*
 * Lists the logged-in user's monitored family members and keeps the local EHR database in step
 * with the server. onResume clears the current member ID. It then either queries the server for
 * the member list or, when logged out, shows the guide panel and may show the guide dialog. A
 * successful query is stored in mFamilies and passed to refreshFamilyProfile, which writes each
 * profile and its tracked dimensions to the database, broadcasts completion and hands the same
 * list object to the adapter. Because the adapter and mFamilies.objects share that list, click,
 * long-click and delete code index it by list position, and removals show up after
 * notifyDataSetChanged.
 */
package me.garsavio.ehr;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Utils.ViewBinder;
import me.garsavio.base.activity.account.GarsavioLoginActivity40;
import me.garsavio.base.fragment.CYDoctorNetworkFragment;
import me.garsavio.base.fragment.GarsavioLoadingFragment;
import me.garsavio.base.image.WebImageView;
import me.garsavio.base.statistics.UsageInfoUploadService;
import me.garsavio.ehr.Database.EHRDatabaseHelper;
import me.garsavio.ehr.EHRAccount.BasicProfileRecord;
import me.garsavio.ehr.EHRAccount.FillProfilePage0Activity;
import me.garsavio.ehr.EHRDevices.WarnUtil;
import me.garsavio.ehr.EHRTool.BodyTemperature.BodyTemperatureRecord;
import me.garsavio.ehr.EHRTool.HealthTool;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.GarsavioIntent;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.WebOperationScheduler;
import me.garsavio.model.network.weboperations.MatMonitoredObjectOperation;
import me.garsavio.model.network.weboperations.MatOperation;
import me.garsavio.model.user.User;
import me.garsavio.widget.dialog.AlertDialogFragment;

/**
 * 家庭成员列表 Fragment
 */
@ContentView(idStr = "fragment_ehr_center_families")
public class EHRCenterFamilyFrament extends CYDoctorNetworkFragment {

    /**
     * Holds the last server result; its objects list is null until the first successful query, and
     * after refreshFamilyProfile it is the same list the adapter reads.
     */
    private QueryObjects mFamilies = new QueryObjects();
    private EHRFamilyAdapter mAdapter;

    @ViewBinding(idStr = "ehr_cenetr_family_lv")
    private ListView mFamilyLV;
    @ViewBinding(idStr = "ehr_cneter_guide")
    private LinearLayout mGuide;
    @ViewBinding(idStr = "ehr_guide_iv_close")
    private ImageView mGuideClose;

    @ViewBinding(idStr = "fragment_loading")
    private GarsavioLoadingFragment loadingFragment;

    /**
     * 指示页中"添加家庭成员"按钮的响应动作
     */
    @ClickResponder(idStr = "ehr_guide_btn_add")
    private void onAddBtnClick(View v) {
        UsageInfoUploadService.recordUsageInfo("ehr_scheme_ad", "add", "添加家庭成员");
        // Records the usage event first, then picks the destination class by login state: the
        // profile page when logged in, the login activity otherwise.
        if (User.getUser(v.getContext()).isLoggedIn()) {
            NV.o(this, FillProfilePage0Activity.class);
        } else {
            NV.o(getActivity(), GarsavioLoginActivity40.class);
        }
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        //隐藏指示页的关闭按钮
        mGuideClose.setVisibility(View.GONE);

        // The adapter starts with an empty list, so getCount is 0 until data arrives; setFamilies
        // later swaps in the server list.
        mAdapter = new EHRFamilyAdapter(getAppContext());
        mFamilyLV.setAdapter(mAdapter);
    }

    /**
     * 刷新，查询所有的家庭成员
     * 登录则显示列表
     * 未登录则显示首次用户的指示页，可以点击登录
     */
    @Override
    public void onResume() {
        super.onResume();
        // -1 clears any member chosen earlier; onClickItem sets a real ID before navigating, so
        // returning here resets it.
        EHRDataManager.getInstance(getAppContext()).setCurrentEhrID(-1);

        if (User.getUser(getAppContext()).isLoggedIn()) {
            // The loading view stays up until one of the two callbacks hides it.
            loadingFragment.show();

            WebOperation.WebOperationCallback callback = new WebOperation.WebOperationCallback() {
                @Override
                public void operationExecutedSuccess(WebOperation op, WebOperation.WebOperationRequestResult result) {
                    loadingFragment.hide();
                    // The cast holds because QueryObjects is passed to the operation below as the
                    // response type.
                    mFamilies = (QueryObjects) result.getData();

                    refreshFamilyProfile(mFamilies.objects);
                }

                @Override
                public void operationExecutedFailed(WebOperation operation, Exception exception) {
                    loadingFragment.hide();
                    showToast(exception.toString());
                    // On failure the list is hidden and the guide panel shown, so an error looks
                    // like the empty state apart from the toast.
                    mFamilyLV.setVisibility(View.GONE);
                    mGuide.setVisibility(View.VISIBLE);
                }
            };

            WebOperationScheduler scheduler = new WebOperationScheduler(getAppContext());
            // Request name followed by key/value argument pairs, here key "objects" with an empty
            // value; the reply is parsed into QueryObjects and delivered to callback.
            scheduler.sendOperation(new MatOperation(getAppContext(),
                    "MSG_QUERY_MONITORED_OBJECT_REQ",
                    new Object[]{"objects", ""},
                    true, false,
                    QueryObjects.class, callback));

        } else {
            // Logged out: no request is made; the guide panel is shown and the guide dialog check
            // runs.
            loadingFragment.hide();
            mGuide.setVisibility(View.VISIBLE);
            checkToShowGuide();
        }
    }

    /**
     * 刷新Family页面
     */
    private void refreshFamilyProfile(List<MatMonitoredObjectOperation.MATMonitoredObject> families) {
        // A null list leaves the current screen untouched; an empty list falls through to the
        // guide branch below.
        if (families == null) {
            return;
        }

        // Size is read from mFamilies.objects, which is the same list as families when called from
        // the success callback.
        if (mFamilies.objects.size() > 0) {
            mGuide.setVisibility(View.GONE);
            mFamilyLV.setVisibility(View.VISIBLE);
            EHRDataManager ehrMgr = EHRDataManager.getInstance(getAppContext());
            EHRDatabaseHelper dbHelper = ehrMgr.getDatabaseHelper();
            for (MatMonitoredObjectOperation.MATMonitoredObject object : families) {
                // Per member: save the profile keyed by member ID, delete its HealthTool rows,
                // call initHealthToolRecords, then set tracking flags, so the flag updates act on
                // the rows present after that call.
                BasicProfileRecord profile = BasicProfileRecord.parseBasicProfileRecord(object);
                //将数据保存到数据库
                dbHelper.updateOrAddRecord(profile, "member=?", new String[]{Integer.toString(object.objectID)});
                dbHelper.deleteRecord(HealthTool.class, "member=?",
                        new String[]{Integer.toString(profile.mMemberID)});
                dbHelper.updateOrAddRecord(profile, "member=?", new String[]{Integer.toString(profile.getMemberID())});
                ehrMgr.initHealthToolRecords(profile.mMemberID);

                SQLiteDatabase database = dbHelper.getWritableDatabase();
                // Both flag updates commit together in one transaction, so the reset to 0 and the
                // marking to 1 are written as a unit.
                database.beginTransaction();
                //flag = 0 ,即更新之前的要删除的dimension设置为不追踪
                database.execSQL("update " + HealthTool.class.getSimpleName() + " set flag=0 where member="
                        + profile.mMemberID);
                //对从服务器端获取的dimension将其设置成追踪的状态，即flag = 1
                ArrayList<String> items = profile.getDimensionList();
                // A null dimension list leaves every tool of the member at flag 0. Example:
                // dimensions [A, B] give flag 1 to rows of type A and type B and leave all other
                // types at 0; each type is bound as a parameter.
                if (items != null) {
                    for (String string : items) {
                        database.execSQL("update " + HealthTool.class.getSimpleName() + " set flag=1 where member="
                                + profile.mMemberID + " and type=?", new Object[]{string});
                    }
                }
                database.setTransactionSuccessful();
                database.endTransaction();
            }
            // Sent once, after every member is saved, so receivers that read the database see the
            // complete set.
            LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(
                    new Intent(GarsavioIntent.GET_EHR_PROFILES_FINISHED));

            // Gives the adapter the same list object, so later removals in removeFamily change
            // what the adapter shows.
            mAdapter.setFamilies(families);
            mAdapter.notifyDataSetChanged();
        } else {
            // The server returned an empty list: show the guide panel instead of the list.
            mFamilyLV.setVisibility(View.GONE);
            mGuide.setVisibility(View.VISIBLE);
        }
    }


    private void checkToShowGuide() {
        EHRGuideDialog.checkToShow(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the guide dialog, identified by its class name, when the fragment leaves the
        // foreground.
        dismissDialog(EHRGuideDialog.class.getName());
    }

    /**
     * Binds monitored members to list rows; row positions equal list indexes, and getItemId
     * returns the position itself.
     */
    private class EHRFamilyAdapter extends BaseAdapter {
        private List<MatMonitoredObjectOperation.MATMonitoredObject> mFamilies;
        private Context mContext;
        EHRDataManager mEhrMgr;

        public EHRFamilyAdapter(Context context, List<MatMonitoredObjectOperation.MATMonitoredObject> families) {
            mFamilies = families;
            mContext = context;
            mEhrMgr = EHRDataManager.getInstance(context);
        }

        public EHRFamilyAdapter(Context context) {
            // Starts with an empty list so the ListView can be set up before the first query
            // finishes.
            this(context, new ArrayList<>());
        }

        @Override
        public int getCount() {
            return mFamilies.size();
        }

        @Override
        public MatMonitoredObjectOperation.MATMonitoredObject getItem(int position) {
            return mFamilies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Holder pattern: a new row is inflated and bound once, and recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                convertView = ((LayoutInflater) mContext.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cell_ehr_center_families, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final MatMonitoredObjectOperation.MATMonitoredObject item = getItem(position);
            if (item != null) {
                // Age is computed against the current time on every bind, and together with sex it
                // picks the default photo resource.
                int ageInt = item.getAgeInYear(new Date().getTime());
                viewHolder.familyAge.setText(Integer.toString(ageInt));
                int resId = MatMonitoredObjectOperation.MATMonitoredObject
                        .getDefaultPhotoByAge(ageInt, "1".equals(item.sex));
                viewHolder.familyPhoto.setDefaultResourceId(resId);
                viewHolder.familyPhoto.setImageURL(item.objectPhoto, mContext);
                viewHolder.familyName.setText(item.objectName);
                // Sex "1" shows the male icon; any other value, including null, shows the female
                // icon.
                viewHolder.familyGender.setImageResource("1".equals(item.sex) ?
                        R.drawable.ehr_user_gender_male : R.drawable.ehr_user_gender_female);

                String askHistory = item.getDimensionDescStr();
                SpannableStringBuilder sb = new SpannableStringBuilder("关注维度: " + askHistory);
                ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.text_gray_2));
                // The span starts at the colon and runs to the end. Example: "关注维度: 体温" has ':' at
                // index 4, so ": 体温" is gray and the label before it keeps the default color.
                sb.setSpan(fcs, sb.toString().indexOf(':'), sb.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.familyAskHistory.setText(sb);

                // Listeners are set again on every bind, so a recycled row reports its current
                // position, not the one it was created for.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EHRCenterFamilyFrament.this.onClickItem(position);
                    }
                });
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return EHRCenterFamilyFrament.this.onLongClickItem(position);
                    }
                });

                // init warning flag
                BodyTemperatureRecord record = mEhrMgr.obtainOne(BodyTemperatureRecord.class, item.objectID, System.currentTimeMillis());
                // The warning shows only when a temperature record is found for this member and
                // WarnUtil.compareTo returns nonzero for it; otherwise it is hidden, which also
                // clears a warning left on a recycled row.
                if (record != null) {
                    if (WarnUtil.compareTo(record.temperature) != 0) {
                        viewHolder.matWarning.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.matWarning.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.matWarning.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        public List<MatMonitoredObjectOperation.MATMonitoredObject> getFamilies() {
            return mFamilies;
        }

        public void setFamilies(List<MatMonitoredObjectOperation.MATMonitoredObject> families) {
            this.mFamilies = families;
        }
    }

    /**
     * The fields are filled by ViewBinder from the idStr annotations when the constructor runs.
     */
    private class ViewHolder {
        @ViewBinding(idStr = "ehr_family_age_tv")
        public TextView familyAge;
        @ViewBinding(idStr = "ehr_family_photo_iv")
        public WebImageView familyPhoto;
        @ViewBinding(idStr = "ehr_family_name_tv")
        public TextView familyName;
        @ViewBinding(idStr = "ehr_family_gender_iv")
        public ImageView familyGender;
        @ViewBinding(idStr = "ehr_family_askhistory_tv")
        public TextView familyAskHistory;
        @ViewBinding(idStr = "ehr_family_warning")
        public TextView matWarning;

        public ViewHolder(View parent) {
            ViewBinder.bindView(parent, this);
        }

    }

    public void onClickItem(int position) {
        // position indexes mFamilies.objects, the list the adapter also shows, so the clicked row
        // and the chosen member match.
        MatMonitoredObjectOperation.MATMonitoredObject object = mFamilies.objects.get(position);
        int objectID = object.objectID;
        EHRDataManager ehrMgr = EHRDataManager.getInstance(getAppContext());
        // Stored as the current member before navigating; onResume resets it to -1 when this list
        // is shown again.
        ehrMgr.setCurrentEhrID(objectID);

        //跳转到健康数据页面
        NV.of(getAppContext(), Intent.FLAG_ACTIVITY_NEW_TASK, EHRCenterActivity.class,
                "objectID", objectID);
    }

    public boolean onLongClickItem(final int position) {
        // Cancelable confirmation dialog with delete and cancel buttons.
        final AlertDialogFragment dialogFragment
                = new AlertDialogFragment().setTitle("确定删除").setCanCancel(true).setMessage("确定删除此关注对象?").setButtons("删除", "取消");
        dialogFragment.setOnButtonClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only which == 0 deletes; any other value just closes the dialog.
                if (which == 0) {
                    deleteObjects(position);
                }
                dialogFragment.dismiss();
            }
        });
        showDialog(dialogFragment);
        //返回值：是否消费了长按事件，返回true不会再触发onClick
        return true;
    }

    public void deleteObjects(final int position) {
        // Positions past the end are ignored, which covers a list that shrank after the dialog was
        // opened.
        if (position < mFamilies.objects.size()) {
            // The ID is read now because the position may point to a different member by the time
            // the server answers.
            int objectID = mFamilies.objects.get(position).objectID;
            MatOperation operation =
                    new MatOperation(getAppContext(),
                            "MSG_DELETE_MONITORED_OBJECT_REQ", new Object[]{
                                    "objectID", objectID
                            }, new WebOperation.WebOperationCallback[]{new WebOperation.WebOperationCallback() {
                        @Override
                        public void operationExecutedFailed(WebOperation operation, Exception exception) {
                            showToast(exception.toString());
                        }

                        @Override
                        public void operationExecutedSuccess(final WebOperation op, final WebOperation.WebOperationRequestResult result) {
                            // Removal goes by ID rather than position, since indexes may have
                            // shifted while the request ran; the lookup yields null when the ID is
                            // already gone.
                            final MatMonitoredObjectOperation.MATMonitoredObject data = removeFamily(objectID);
                            EHRDataManager ehrMgr = EHRDataManager.getInstance(getAppContext());
                            // The member's local health-tool rows and basic profile are deleted
                            // only after the server confirms.
                            ehrMgr.getDatabaseHelper().deleteRecord(HealthTool.class, "member=?",
                                    new String[]{Integer.toString(objectID)});
                            ehrMgr.getDatabaseHelper().deleteRecord(BasicProfileRecord.class, "member=?",
                                    new String[]{Integer.toString(objectID)});
                            // Re-sets the same list and refreshes the rows; an emptied list
                            // switches to the guide panel.
                            if (mFamilies.objects.size() > 0) {
                                mGuide.setVisibility(View.GONE);
                                mFamilyLV.setVisibility(View.VISIBLE);
                                mAdapter.setFamilies(mFamilies.objects);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                mFamilyLV.setVisibility(View.GONE);
                                mGuide.setVisibility(View.VISIBLE);
                            }
                        }


                    }});
            // Sent through the fragment's scheduler; on failure nothing changes locally and only a
            // toast is shown.
            operation.sendOperation(getScheduler());
        }
    }

    private MatMonitoredObjectOperation.MATMonitoredObject removeFamily(int objectID) {
        // Linear search by ID that stops at the first match, so duplicate IDs lose one entry per
        // call.
        for (int i = 0; i < mFamilies.objects.size(); i++) {
            if (mFamilies.objects.get(i).objectID == objectID) {
                return mFamilies.objects.remove(i);
            }
        }
        return null;
    }

    /**
     * Response type for the member query: the JSON key "objects" fills the objects list.
     */
    public static class QueryObjects extends MatOperation.MatResonseJsonObject {
        @JSONDict(key = {"objects"})
        public ArrayList<MatMonitoredObjectOperation.MATMonitoredObject> objects;
    }
}
