/*
 * Lists the current record's health tools and lets the user add or remove each one, then saves the
 * result when leaving. Creation loads every HealthTool from EHRDataManager into
 * mHealthToolSelections and builds a row only for types found in sName2HealthToolItemsMap. A tap
 * on a row button reaches onClick through the row's tag and a weak listener. The server add or
 * delete call runs first; only on success is the tool's flag flipped, written to the database and
 * redrawn. Back saves all selections, rebuilds the profile record's dimension list and uploads it,
 * and leaves the screen only after that upload succeeds.
 */
package me.garsavio.ehr.EHRTool;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import me.garsavio.G7Annotation.Adapter.G7BaseAdapter;
import me.garsavio.G7Annotation.Adapter.G7ViewHolder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.base.activity.CYSupportActivity;
import me.garsavio.ehr.Database.DatabasePersistableData;
import me.garsavio.ehr.EHRAccount.BasicProfileRecord;
import me.garsavio.ehr.EHRDataManager;
import me.garsavio.ehr.EHRDevices.DeviceManager;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.mat.MatDevice;
import me.garsavio.model.network.WebOperation;
import me.garsavio.widget.dialog.AlertDialogFragment;

@ContentView(idStr = "activity_ehr_healthtoolselect")
public class EHRToolsSelectActivity extends CYSupportActivity
    implements View.OnClickListener {

  @ViewBinding(idStr = "activity_ehr_healthtoolsselect_listview")
  ListView mListView;

  /**
   * Display name and icon for each tool, keyed by the HealthTool.type value; a type missing from
   * this map gets no row.
   */
  public static HashMap<String, HealthToolItem> sName2HealthToolItemsMap;
  /**
   * Holds every loaded tool, including those without a row; these are the same objects referenced
   * by the row data, so flag changes made on click are seen by onBackPressed.
   */
  List<HealthTool> mHealthToolSelections;
  /**
   * Profile record for the current EHR id; its dimensionList is rebuilt from the selected tool
   * types on back.
   */
  private BasicProfileRecord mEditingRecord;

  static {
    sName2HealthToolItemsMap = new HashMap<String, HealthToolItem>();
    sName2HealthToolItemsMap.put("wendu",new HealthToolItem("基础体温",R.drawable.icon_ehr_tool_body_temerature));
    sName2HealthToolItemsMap.put("xueya",new HealthToolItem("血压",R.drawable.icon_ehr_tool_blood_pressure));
    sName2HealthToolItemsMap.put("xuetang", new HealthToolItem("血糖", R.drawable.icon_ehr_tool_glucose));
    sName2HealthToolItemsMap.put("xinglv", new HealthToolItem("心率", R.drawable.icon_ehr_tool_heart_rate));
    sName2HealthToolItemsMap.put("taixing", new HealthToolItem("胎心",R.drawable.icon_ehr_tool_fetal_heart));
  }

  @Override
  protected void onContinueCreate(Bundle savedInstanceState) {
    super.onContinueCreate(savedInstanceState);
    setTitle("健康工具");
    G7BaseAdapter adapter = new G7BaseAdapter(this.getApplicationContext());
    // Registers the view holder for the data class, so each HealthToolViewHolderData added below
    // is drawn by HealthToolSelectionViewHolder.
    adapter.setHolderForObject(HealthToolViewHolderData.class, HealthToolSelectionViewHolder.class);

    mHealthToolSelections = new LinkedList<HealthTool>();

    // Fetches the profile record for the current EHR id, creating one stamped with the current
    // time if none exists.
    mEditingRecord = (BasicProfileRecord) EHRDataManager.getInstance(EHRToolsSelectActivity.this.getApplicationContext()).obtainOrCreateOne(BasicProfileRecord.class, EHRDataManager.getInstance(EHRToolsSelectActivity.this.getApplicationContext()).getCurrentEhrID(), System.currentTimeMillis());

    EHRDataManager ehrDataManager = EHRDataManager.getInstance(getApplicationContext());
    List<? extends DatabasePersistableData> healthTools = ehrDataManager.getHealthTools();
    for (DatabasePersistableData healthTool : healthTools) {
      // The cast requires getHealthTools to return only HealthTool instances, or a
      // ClassCastException ends creation.
      HealthTool tool = (HealthTool) healthTool;
      mHealthToolSelections.add(tool);

      HealthToolViewHolderData vhData = new HealthToolViewHolderData();
      vhData.toolItem = sName2HealthToolItemsMap.get(tool.type);
      // Tools with an unknown type stay in mHealthToolSelections but get no row, so they cannot be
      // toggled here.
      if (vhData.toolItem!=null) {
        vhData.toolSelection=tool;
        // Held weakly so rows do not keep the activity alive; a cleared reference makes the button
        // tap do nothing.
        vhData.onClickListener=new WeakReference<View.OnClickListener>(this);
        adapter.addItems(vhData);
      }
    }

    mListView.setAdapter(adapter);
  }

  public static class HealthToolItem {
    public String name;
    public int iconResID;

    public HealthToolItem (String name, int iconResID) {
      this.name = name;
      this.iconResID = iconResID;
    }
  }

  public static class HealthToolViewHolderData {
    public HealthToolItem toolItem;
    public HealthTool toolSelection;

    public WeakReference<View.OnClickListener> onClickListener;
  }

  @Override
  public void onClick(View v) {
    // The tag is the row's data object, set on the button container in setData.
    final HealthToolViewHolderData item=(HealthToolViewHolderData)v.getTag();
    Log.e("EHR", "Clicked: " + item.toolItem.name);

    // Removing a selected tool asks for confirmation first, while adding an unselected tool
    // updates at once; only which == 0, the OK button listed first in setButtons, runs the update.
    if (item.toolSelection.isSelected == 1) {
      AlertDialogFragment alertDialog = new AlertDialogFragment();
      alertDialog.setTitle("您确定不再使用" + item.toolItem.name + "工具吗？");
      alertDialog.setButtons(getString(R.string.ok), getString(R.string.cancel));
      alertDialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          if (which == 0)
            updateDatabaseAndList(item);
        }
      });
      alertDialog.show(getSupportFragmentManager(), "");

    } else {
      updateDatabaseAndList(item);
    }

  }

  /**
   * Sends the add or delete for the tool's type to the server and changes local state only on
   * success; on failure the flag stays unchanged and the exception text is shown.
   */
  private void updateDatabaseAndList(final HealthToolViewHolderData item) {
    final EHRDataManager ehrMgr = EHRDataManager.getInstance(this.getApplicationContext());

    // 发送服务器请求
    MatDevice matDevice = new MatDevice();
    matDevice.deviceName = item.toolSelection.type;
    matDevice.deviceType = MatDevice.getDeviceTypeByDimension(item.toolSelection.type);
    matDevice.objectID = ehrMgr.getCurrentEhrID();

    DeviceManager dm = new DeviceManager(this);
    // The "saving" tag ties this progress dialog to the dismissDialog calls in both callbacks.
    this.showDialog("保存中", "saving");
    // Flag 0 means the tool is not yet added, so it is added; any other value takes the delete
    // path.
    if (item.toolSelection.isSelected == 0) {
      dm.queryOrAddDevice(matDevice, false, EHRToolsSelectActivity.this, new WebOperation.WebOperationCallback() {
        @Override
        public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
          EHRToolsSelectActivity.this.dismissDialog("saving");
          // 更新数据库
          item.toolSelection.isSelected = 1 - item.toolSelection.isSelected;
          // The row is matched by member (the current EHR id) and type, so one tool type is
          // updated per record.
          ehrMgr.getDatabaseHelper().updateRecord(item.toolSelection, "member=? AND type=?", new String[] { Long.toString(ehrMgr.getCurrentEhrID()), item.toolSelection.type });

          // 更新表格
          G7BaseAdapter adapter = (G7BaseAdapter) mListView.getAdapter();
          // Redrawing runs setData again, which switches the button to its selected or unselected
          // look.
          adapter.notifyDataSetChanged();
        }

        @Override
        public void operationExecutedFailed(WebOperation operation, Exception exception) {
          EHRToolsSelectActivity.this.dismissDialog("saving");
          EHRToolsSelectActivity.this.showToast(exception.toString());
        }
      });
    } else {
      // Mirrors the add path: after the server delete succeeds, the same flip turns flag 1 into 0.
      dm.queryAndDeleteDevice(matDevice, false, EHRToolsSelectActivity.this, new WebOperation.WebOperationCallback() {
        @Override
        public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
          EHRToolsSelectActivity.this.dismissDialog("saving");
          // 更新数据库
          item.toolSelection.isSelected = 1 - item.toolSelection.isSelected; //  互斥
          ehrMgr.getDatabaseHelper().updateRecord(item.toolSelection, "member=? AND type=?", new String[] { Long.toString(ehrMgr.getCurrentEhrID()), item.toolSelection.type });

          // 更新表格
          G7BaseAdapter adapter = (G7BaseAdapter) mListView.getAdapter();
          adapter.notifyDataSetChanged();
        }

        @Override
        public void operationExecutedFailed(WebOperation operation, Exception exception) {
          EHRToolsSelectActivity.this.dismissDialog("saving");
          EHRToolsSelectActivity.this.showToast(exception.toString());
        }
      });
    }

  }

  public static class HealthToolSelectionViewHolder extends G7ViewHolder<HealthToolViewHolderData> {

    @Override
    public int getViewLayout(HealthToolViewHolderData obj) {
      return R.layout.cell_healthtool_select;
    }

    // 界面控件
    @ViewBinding(idStr = "cell_healthtool_select_iv_icon")
    ImageView mIvIcon;

    @ViewBinding(idStr = "cell_healthtool_select_tv_name")
    TextView mTxtName;

    @ViewBinding(idStr = "cell_healthtool_select_rr_buttoncontainer", click = "onEditActionButtonClicked")
    View mButtonContainer;

    @ViewBinding(idStr = "cell_healthtool_select_iv_actionicon")
    ImageView mIvActionIcon;

    @ViewBinding(idStr = "cell_healthtool_select_tv_action")
    TextView mTxtAction;

    /**
     * Forwards the tap, with the tagged container view, to the activity's onClick.
     */
    public void onEditActionButtonClicked(View view) {
      HealthToolViewHolderData data = (HealthToolViewHolderData) view.getTag();
      View.OnClickListener listener = data.onClickListener.get();
      if (listener != null)
        listener.onClick(view);
    }

    @Override
    protected void setData(Context context, HealthToolViewHolderData obj) {
      mTxtName.setText(obj.toolItem.name);
      mIvIcon.setImageResource(obj.toolItem.iconResID);
      mButtonContainer.setTag(obj);

      // Flag 1 gives the filled cyan button with the selected icon; any other value gives the
      // outlined button with the add icon.
      if (1 == obj.toolSelection.isSelected) {
        mButtonContainer.setBackgroundResource(R.drawable.button_bkg_cyan);
        mIvActionIcon.setImageResource(R.drawable.icon_ehr_tool_selected);
        mTxtAction.setTextColor(context.getResources().getColor(R.color.text_white));
        mTxtAction.setText("已添加");
      } else {
        mButtonContainer.setBackgroundResource(R.drawable.button_bkg_white_with_cyan_stroke);
        mIvActionIcon.setImageResource(R.drawable.icon_ehr_tool_add);
        mTxtAction.setTextColor(context.getResources().getColor(R.color.text_cyan));
        mTxtAction.setText("添加");
      }
    }

  }

  /**
   * Writes every tool's flag back to the database, collects the types with flag 1, stores them on
   * the profile record locally and then uploads the profile. Leaving waits for the callback: on
   * failure a toast is shown and the activity stays open so back can be retried.
   */
  @Override
  public void onBackPressed() {
    showDialog("保存中", "saving");
    EHRDataManager ehrDataManager = EHRDataManager.getInstance(this.getApplicationContext());
    ArrayList<String> dimensionList = new ArrayList<String>();
    for (HealthTool selection : mHealthToolSelections) {
      ehrDataManager.getDatabaseHelper().updateRecord(selection, "member=? AND type=?", new String[] { Long.toString(ehrDataManager.getCurrentEhrID()), selection.type});
      if (selection.isSelected == 1) {
        // With three of five tools selected, dimensionList holds those three types in loading
        // order.
        dimensionList.add(selection.type);
      }
    }
    mEditingRecord.dimensionList = mEditingRecord.parseDimensionList(dimensionList);
    // The record is saved locally before the upload, so a failed upload still leaves the new
    // dimension list in the database.
    ehrDataManager.getDatabaseHelper().updateOrAddRecord(mEditingRecord);

    ehrDataManager.modifyBasicEHRProfile(mEditingRecord,new WebOperation.WebOperationCallback() {

      @Override
      public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
        EHRToolsSelectActivity.this.dismissDialog("saving");
        // Calls the superclass method directly, because calling this class's onBackPressed would
        // start the save again.
        EHRToolsSelectActivity.super.onBackPressed();
      }

      @Override
      public void operationExecutedFailed(WebOperation operation, Exception exception) {
        EHRToolsSelectActivity.this.dismissDialog("saving");
        EHRToolsSelectActivity.this.showToast(exception.toString());
      }
    });
  }
}
