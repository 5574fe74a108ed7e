/*
 * Binds a list of CoinTask objects to rows of the today-task layout and gives each row a click
 * listener chosen by the task's attribute string. getView inflates or recycles a row and fills in
 * the name and coin count. It then either shows the finished marker or hands the row to setClick,
 * which handles a fixed set of attributes in explicit branches and looks any other attribute up in
 * mLinkMap. Some branches report completion through sendFinishOperation, and a successful report
 * makes the hosting TaskListActivity reload its task info.
 */
package me.garsavio.matdoctor.Modules.CoinModule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Utils.ViewBinder;
import me.garsavio.about.DownloadApps.GoldModuleDownloadAppsActivity;
import me.garsavio.about.Invite.Invite2MakeGoldActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.StartAskActivity;
import me.garsavio.base.activity.account.BindPhoneActivity;
import me.garsavio.ehr.EHRAccount.BasicProfileRecord;
import me.garsavio.ehr.EHRAccount.FillProfilePage0Activity;
import me.garsavio.ehr.EHRDataManager;
import me.garsavio.mediacenter.healthprogram.HealthProgramListActivity;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.CoinTask;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.WebOperationScheduler;
import me.garsavio.model.network.weboperations.SimpleOperation;

/**
 * 任务列表的Adapter
 */
public class TaskListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Used to start activities, build the scheduler and show toasts; sendFinishOperation also
     * casts it to TaskListActivity and FragmentActivity, so the adapter must be built with such an
     * activity or a click throws ClassCastException.
     */
    private Context context;
    /**
     * The caller's list itself is kept, not a copy, so changes to it show after
     * notifyDataSetChanged.
     */
    private ArrayList<CoinTask> data;
    /**
     * Activity classes handed to NV.o for attributes with no dedicated branch in setClick; filled
     * once in the constructor and only read afterwards.
     */
    private HashMap<String, Class<? extends Activity>> mLinkMap;

    public TaskListAdapter(Context context, ArrayList<CoinTask> data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        // Only attributes missed by setClick's explicit branches reach this map, for example
        // SET_IMAGE gives UserInfoActivity and EVALUATE_DOCTOR gives StartAskActivity.
        mLinkMap = new LinkedHashMap<String, Class<? extends Activity>>();
        mLinkMap.put("SUBSCRIBE_HEALTH_PROGRAM", HealthProgramListActivity.class);
        mLinkMap.put("BIND_PHONE", BindPhoneActivity.class);
        mLinkMap.put("SET_IMAGE", UserInfoActivity.class);
        mLinkMap.put("EVALUATE_DOCTOR", StartAskActivity.class);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed
        // before a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row binds the holder's annotated fields once by view id and stores the holder in
        // the tag; a recycled row just reads that holder back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_mytask_today_task, null);
            viewHolder = new ViewHolder();
            ViewBinder.bindView(convertView, viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CoinTask task = (CoinTask) getItem(position);
        // Concatenating with an empty string turns a null name into the text "null" instead of
        // throwing.
        viewHolder.nameView.setText("" + task.name);
        viewHolder.coinNumView.setText("+" + task.coinNum);

        // The row counts as done only when the task is flagged finished and has no finish status;
        // a finished task that still has a status goes through setClick. The listener is cleared
        // because a recycled row may still carry one from another task.
        if (task.isFinished && task.getFinishStatus() == null) {
            viewHolder.finishedView.setVisibility(View.VISIBLE);
            viewHolder.statusView.setVisibility(View.INVISIBLE);
            viewHolder.gotoView.setVisibility(View.INVISIBLE);
            convertView.setOnClickListener(null);
        } else {
            viewHolder.finishedView.setVisibility(View.INVISIBLE);
            // setClick reads the holder back from the row's tag, so it has to run after setTag
            // above.
            setClick(task, convertView);
        }

        return convertView;
    }

    /**
     * Matches task.attribute exactly, so the attribute must not be null. Every branch sets both
     * gotoView and statusView visibility, so a recycled row never keeps the previous task's
     * labels.
     */
    private void setClick(CoinTask task, View taskItem) {
        final ViewHolder viewHolder = (ViewHolder) taskItem.getTag();

        if (task.attribute.equals("INSTALL_APP")) {
            taskItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NV.o(context, GoldModuleDownloadAppsActivity.class);
                }
            });
            viewHolder.gotoView.setVisibility(View.VISIBLE);
            viewHolder.statusView.setVisibility(View.GONE);
        } else if (task.attribute.equals("INVITE_VIP")) {
            // Both flags are read at bind time and captured by the listener, which passes the SMS
            // flag as arg_3 and the WX flag as arg_4.
            final boolean statusWX = task.getFinishStatus().isFinishedWX;
            final boolean statusSMS = task.getFinishStatus().isFinishedSMS;
            taskItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NV.o(context,
                        Invite2MakeGoldActivity.class, "arg_3", statusSMS, "arg_4", statusWX);
                }
            });
            viewHolder.gotoView.setVisibility(View.VISIBLE);
            viewHolder.statusView.setVisibility(View.GONE);
        } else if (task.attribute.equals("SHARE_NEWS")) {
            taskItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoNewsCenter();
                }
            });
            viewHolder.gotoView.setVisibility(View.VISIBLE);
            viewHolder.statusView.setVisibility(View.GONE);
        } else if (task.attribute.equals("READ_PREOFESSADVICE")) {
            taskItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoHealthCenter();
                    isAnyTargetExists();
                }
            });
            viewHolder.gotoView.setVisibility(View.VISIBLE);
            viewHolder.statusView.setVisibility(View.GONE);
        } else if (task.attribute.equals("COMPLETED_EHR")) {
            taskItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When a basic profile record already exists for the current EHR member,
                    // completion is reported at once; otherwise the health center intent is
                    // started and FillProfilePage0Activity is handed to NV.o after it.
                    if (isAnyRecordExists()) {
                        sendFinishOperation("COMPLETED_EHR");
                    } else {
                        gotoHealthCenter();
                        NV.o(context, FillProfilePage0Activity.class);
                    }
                }
            });
            viewHolder.gotoView.setVisibility(View.VISIBLE);
            viewHolder.statusView.setVisibility(View.GONE);
        } else if (task.attribute.equals("RECORD_HEALTHCENTER")) {
            taskItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoHealthCenter();
                    isAnyTargetExists();
                }
            });
            viewHolder.gotoView.setVisibility(View.VISIBLE);
            viewHolder.statusView.setVisibility(View.GONE);
        } else if (task.attribute.equals("GET_HEALTHSCHEME")) {
            taskItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAnyTargetExists())
                        sendFinishOperation("GET_HEALTHSCHEME");
                }
            });
            viewHolder.gotoView.setVisibility(View.VISIBLE);
            viewHolder.statusView.setVisibility(View.GONE);
        } else {
            // Fallback lookup, for example BIND_PHONE gives BindPhoneActivity; an attribute absent
            // from the map leaves the row without a listener and shows the status label in place
            // of the go-to label.
            final Class<? extends Activity> next = mLinkMap.get(task.attribute);
            if (next == null) {
                taskItem.setOnClickListener(null);
                viewHolder.gotoView.setVisibility(View.GONE);
                viewHolder.statusView.setVisibility(View.VISIBLE);
            } else {
                taskItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NV.o(context, next);
                    }
                });
                viewHolder.gotoView.setVisibility(View.VISIBLE);
                viewHolder.statusView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * setPackage limits the implicit intent to activities of this app that handle the news URI.
     */
    private void gotoNewsCenter(){
        Intent i = new Intent();
        i.setData(Uri.parse("garsavio://launch/news"));
        i.setPackage(context.getPackageName());
        context.startActivity(i);
    }

    /**
     * Same pattern as gotoNewsCenter, but with the health URI.
     */
    private void gotoHealthCenter(){
        Intent i = new Intent();
        i.setData(Uri.parse("garsavio://launch/health"));
        i.setPackage(context.getPackageName());
        context.startActivity(i);
    }

    /**
     * Running on UI thread.
     */
    private boolean isAnyTargetExists() {
        return false;
    }

    /**
     * Running on UI thread.
     */
    private boolean isAnyRecordExists() {
        // Queries the EHR database on the calling thread for any BasicProfileRecord whose member
        // column equals the current EHR id.
        EHRDataManager dataMgr = EHRDataManager.getInstance(context);
        return dataMgr.getDatabaseHelper().isAnyRecordExists(BasicProfileRecord.class, "member=" + dataMgr.getCurrentEhrID());
    }

    /**
     * Sends the attribute as the name parameter, so COMPLETED_EHR gives
     * /api/gold/task/local/finish?name=COMPLETED_EHR. On success the hosting activity reloads its
     * task info, which is how the row comes to show as finished.
     */
    private void sendFinishOperation(String attribute) {
        String url = "/api/gold/task/local/finish?name=" + attribute;
        WebOperation.WebOperationCallback callback = new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                ((TaskListActivity) context).loadAndRenderTaskInfo();
            }

            // A failure only shows a toast; the list is not reloaded, so the row keeps its
            // listener and can be tried again.
            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exception) {
                Toast.makeText(context, R.string.error_msg, Toast.LENGTH_SHORT).show();
            }
        };
        SimpleOperation operation = new SimpleOperation(url, CoinTask.class, callback);
        WebOperationScheduler scheduler = new WebOperationScheduler(context);
        scheduler.sendBlockOperation((FragmentActivity) context, operation);
    }

    /**
     * Views of one row, filled by ViewBinder from each annotation's idStr and kept in the row's
     * tag.
     */
    private static class ViewHolder {
        @ViewBinding(idStr = "todaytask_tv_coin_num")
        TextView coinNumView;
        @ViewBinding(idStr = "todaytask_tv_name")
        TextView nameView;
        @ViewBinding(idStr = "todaytask_tv_status")
        TextView statusView;
        @ViewBinding(idStr = "todaytask_tv_goto")
        TextView gotoView;
        @ViewBinding(idStr = "todaytask_iv_finished")
        ImageView finishedView;
    }
}
