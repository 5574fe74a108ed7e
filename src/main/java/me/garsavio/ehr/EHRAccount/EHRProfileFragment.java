/*
 * Shows the current health record's basic profile and lets the user edit the relation name,
 * gender, drinking, smoking, avatar, age, height and weight. onResume loads or creates a
 * BasicProfileRecord for the current EHR id and keeps it in mEditingRecord. Each click handler
 * opens a dialog, writes the choice into that shared record, then calls save() and
 * updateViewByRecord. save() writes the record to the local database and then sends it to the
 * server. A new avatar takes an extra step: the picked photo is cropped, scaled and uploaded, and
 * the URL the server returns is stored before saving.
 */
package me.garsavio.ehr.EHRAccount;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Utils.TimeUtils;
import me.garsavio.base.dialog.ChoosePhotoDialogFragment;
import me.garsavio.base.fragment.CYDoctorFragment;
import me.garsavio.base.image.WebImageView;
import me.garsavio.base.statistics.UsageInfoUploadService;
import me.garsavio.cyutil.image.ImageUtils;
import me.garsavio.ehr.EHRDataManager;
import me.garsavio.ehr.EHRTool.EHRToolsSelectActivity;
import me.garsavio.ehr.EHRWidget.NumberPickerDialog;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.WebOperationScheduler;
import me.garsavio.model.network.weboperations.MatMonitoredObjectOperation;
import me.garsavio.model.network.weboperations.MatOperation;
import me.garsavio.model.network.weboperations.MatUploadImageOperation;
import me.garsavio.widget.dialog.AlertDialogFragment;
import me.garsavio.widget.dialog.ChoiceDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康档案
 *
 */
@ContentView(idStr = "fragment_ehr_health_profile")
@SuppressLint("ValidFragment")
public class EHRProfileFragment extends CYDoctorFragment {
    
	@ViewBinding(idStr = "fragment_ehr_health_profile_iv_avatar")
    WebImageView mAvatarView;
    
    @ViewBinding(idStr = "fragment_ehr_health_profile_tv_age")
    TextView mTxtAge;
    
    @ViewBinding(idStr = "fragment_ehr_health_profile_tv_dimension")
    TextView mTxtDimension;
    
    @ViewBinding(idStr = "fragment_ehr_health_profile_tv_relation")
    TextView mTxtRelation;
    
    @ViewBinding(idStr = "fragment_ehr_health_profile_tv_gender")
    TextView mTxtGender;

    
    /**
     * Null until onResume fills it. Each handler writes into this same object and assumes onResume
     * has already run, since only save() checks it for null.
     */
    protected BasicProfileRecord mEditingRecord = null;
    
    
    
    
    @ClickResponder(idStr = "fragment_ehr_health_profile_rl_relation")
    protected void onRelationCellClicked(View view){
        // Shows an editable dialog. On confirm, the trimmed text is stored as both objectName and
        // relation. Empty input is ignored without feedback, so nothing is saved.
        final AlertDialogFragment dialogFragment = new AlertDialogFragment()
        .setButtons("确定").setCanCancel(true).setEditable(true);
        dialogFragment.setOnButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = dialogFragment.getEditText().trim();
                if (!TextUtils.isEmpty(text)) {
                    // length() counts UTF-16 chars, so 7 Chinese characters pass and 8 show the
                    // "too long" toast, leaving the record unchanged.
                    if(text.length() < 8) {
                        mEditingRecord.objectName = text;
                        mEditingRecord.relation = text;
                        save();
                        
                        updateViewByRecord(mEditingRecord);
                    }
                    else {
                        showToast("称呼过长");
                    }
                }

            }
        });
        showDialog(dialogFragment, "");
    }

    @ClickResponder(idStr = "fragment_ehr_health_profile_rl_gender")
    protected void onGenderCellClicked(View view){
        ChoiceDialogFragment dialog = new ChoiceDialogFragment();
        dialog.addButton(R.drawable.icon_boy, getString(R.string.male));
        dialog.addButton(R.drawable.icon_girl, getString(R.string.female));
        dialog.setTitle("您的性别？");
        dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                // Button index 0 (male) stores 1 and index 1 (female) stores 2. Because
                // updateViewByRecord shows male only for 1, any other stored value displays as
                // female.
                switch (which) {
                case 0:
                    mEditingRecord.genderIsMale = 1;
                    break;

                case 1:
                    mEditingRecord.genderIsMale = 2;
                    break;
                }
                save();
                updateViewByRecord(mEditingRecord);
            }
        });
        showDialog(dialog, DIALOG_GENDER);
    }

    @ClickResponder(idStr = "fragment_ehr_health_profile_rl_drink")
    protected void onDrinkCellClicked(View view){
        ChoiceDialogFragment dialog = new ChoiceDialogFragment();
        dialog.addButton(0, "是");
        dialog.addButton(0, "否");
        dialog.setTitle("您是否喝酒？");
        dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface di, int which) {
                // 1 means yes and 0 means no. An index outside the switch leaves the old value but
                // still saves and refreshes.
                switch (which) {
                case 0:
                    mEditingRecord.drink = 1;
                    break;

                case 1:
                    mEditingRecord.drink = 0;
                    break;
                }
                save();
                updateViewByRecord(mEditingRecord);
            }
        });
        showDialog(dialog, "");
    }

    @ClickResponder(idStr = "fragment_ehr_health_profile_rl_smoke")
    protected void onSmokeCellClicked(View view){
        ChoiceDialogFragment dialog = new ChoiceDialogFragment();
        dialog.addButton(0, "是");
        dialog.addButton(0, "否");
        dialog.setTitle("您是否抽烟？");
        dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface di, int which) {
                // Same 1/0 encoding as drink: index 0 ("是") stores 1 and index 1 stores 0.
                switch (which) {
                case 0:
                    mEditingRecord.smoke = 1;
                    break;

                case 1:
                    mEditingRecord.smoke = 0;
                    break;
                }
                save();
                updateViewByRecord(mEditingRecord);
            }
        });
        showDialog(dialog, "");
    }

    @ClickResponder(idStr = "fragment_ehr_health_profile_rl_avatar")
    protected void onAvatarCellClicked(View view){
        //从本地设备照片
        ChoosePhotoDialogFragment dialogFragment = ChoosePhotoDialogFragment.getNewInstance();
        // The callback receives the local file path of the chosen photo, which is what gets scaled
        // and uploaded.
        dialogFragment.setPhotoCompletedCallback(new ChoosePhotoDialogFragment.PhotoCompletedCallBack(){
            @Override
            protected void onSuccess(Uri imageUri, String localImagePath){
                // 上传图片并设置为头像
                uploadAndModifyPhoto(localImagePath);
            }

        });
        // Asks the picker for a crop with a 1:1 aspect ratio before the callback fires.
        dialogFragment.setNeedCrop(true, 1, 1);
        dialogFragment.setTitle("");
        showDialog(dialogFragment,"upload_icon");
    }

    /** 上传来自手机照片并设置为头像 */
    private void uploadAndModifyPhoto(String localImagePath){
        // Scales to 200x200 before upload. An empty result skips the upload entirely, with no
        // message to the user.
        String uploadedPath = ImageUtils.scaleImageTo(localImagePath, 200, 200);
        if(!TextUtils.isEmpty(uploadedPath)){
            EHRDataManager ehrMgr = EHRDataManager.getInstance(getAppContext());
            WebOperationScheduler sche = new WebOperationScheduler(this.getAppContext());
            // Uploads asynchronously, tagged as an object photo for the current EHR id. The record
            // changes only in the success callback.
            sche.sendOperation(new MatUploadImageOperation(MatUploadImageOperation.OBJECT_PHOTO, uploadedPath, ehrMgr.getCurrentEhrID(), new WebOperation.WebOperationCallback(){

				@Override
				public void operationExecutedSuccess(WebOperation op, WebOperation.WebOperationRequestResult result) {
					MatOperation.MatResonseJsonObject jsonObj = (MatOperation.MatResonseJsonObject)result.getData();
					// Stays empty if the body has no "url" key or fails to parse. modifyPhoto
					// still runs, storing an empty photo, which makes updateViewByRecord fall back
					// to the default avatar.
					String photoUrl = "";
					try {
						photoUrl = new JSONObject(jsonObj.responseJsonStr).optString("url", "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
                    // 修改档案头像
                    modifyPhoto(photoUrl);
				}

				@Override
				public void operationExecutedFailed(WebOperation op, Exception error) {
					showToast(error.toString());
				}
            	
            }));
        }
    }


    /**
     * Sets the view directly instead of calling updateViewByRecord, then persists the record both
     * locally and remotely through save().
     */
    private void modifyPhoto(String photoUrl){
        // 修改本地
        this.mEditingRecord.photo = photoUrl;

        mAvatarView.setImageURL(photoUrl, getActivity());

        // 保存至本地并同步至服务器
        save();
    }

    @ClickResponder(idStr = "fragment_ehr_health_profile_rl_age")
    protected void onAgeCellClicked(View view){
        // Picker bounds are "199" and "000", and it starts at the age computed from birth at the
        // current time.
        NumberPickerDialog dialog = new NumberPickerDialog(getActivity(), "199", "000",String.format("%d", mEditingRecord.getAgeInYear(System.currentTimeMillis()))){
            @Override
            public void onOk(String age) {
                super.onOk(age);
                Date nowDate = new Date();
                // The picked string goes through float and is truncated, so "025" becomes 25.
                int agei = (int) Float.valueOf(age).floatValue();
                // Age is stored indirectly as a birth time: now minus that many years, keeping
                // today's month, day and time. Date.getYear() counts from 1900, so a getYear() of
                // 120 with age 30 passes 90. getAgeInYear later turns birth back into the shown
                // age.
                mEditingRecord.birth = TimeUtils.getUTCOfLocalDateTime(nowDate.getYear() - agei, nowDate.getMonth(), nowDate.getDate(), nowDate.getHours(), nowDate.getMinutes(), nowDate.getSeconds(), 0);
                save();
                updateViewByRecord(mEditingRecord);
            }
        };
        dialog.setTitle(getString(R.string.age));
        dialog.show();
    }

    @ClickResponder(idStr = "fragment_ehr_health_profile_rl_dimension")
    protected void onDimensionClicked(View view){
    	
    	
    	// Records a usage event and opens the tool selection screen. The record is not touched
    	// here.
    	UsageInfoUploadService.recordUsageInfo("ehr_dashboard", "tool_select", "选择健康工具");
    	NV.o(getActivity(), EHRToolsSelectActivity.class);
    }

    @ClickResponder(idStr = "fragment_ehr_health_profile_rl_height")
    protected void onHeightCellClicked(View view){
        // Range "000" to "299". The start value is zero-padded to three digits, e.g. 5 gives "005"
        // and 170 gives "170".
        NumberPickerDialog dialog = new NumberPickerDialog(getActivity(), "299", "000",String.format("%03d", mEditingRecord.height)){
            @Override
            public void onOk(String height) {
                super.onOk(height);
                // Parsed as float and truncated to a whole centimetre.
                mEditingRecord.height = (int) Float.valueOf(height).floatValue();
                save();
                updateViewByRecord(mEditingRecord);
            }
        };
        dialog.setTitle(getString(R.string.height) + "(cm)");
        dialog.show();
    }

    @ClickResponder(idStr = "fragment_ehr_health_profile_rl_weight")
    protected void onWeightCellClicked(View view){
        // Start value has one decimal, e.g. 65 gives "65.0". Width 3 adds no padding because the
        // text is already longer.
        NumberPickerDialog dialog = new NumberPickerDialog(getActivity(), "299.9", "000.0",String.format("%03.1f", (mEditingRecord.weight))){
            @Override
            public void onOk(String weight) {
                super.onOk(weight);
                mEditingRecord.weight = Float.valueOf(weight);
                save();
                updateViewByRecord(mEditingRecord);
            }
        };
        dialog.setTitle(getString(R.string.weight) + "(kg)");
        dialog.show();
    }
    
    
    
    /**
     * Does nothing while the record is null. The local write happens before the network call and
     * does not depend on its outcome, so a failed upload leaves the edit stored locally and only
     * shows the exception text.
     */
    public void save(){
        if (mEditingRecord != null) {
            EHRDataManager ehrMgr = EHRDataManager.getInstance(getAppContext());
            ehrMgr.getDatabaseHelper().updateOrAddRecord(mEditingRecord);
            
            ehrMgr.modifyBasicEHRProfile(mEditingRecord, new WebOperation.WebOperationCallback(){

				@Override
				public void operationExecutedSuccess(
						WebOperation operation,
						WebOperation.WebOperationRequestResult result) {
					
			         Log.e("EHRDatabase", "mEditingRecord.age = " + mEditingRecord.getAgeInYear(System.currentTimeMillis()));
				}

				@Override
				public void operationExecutedFailed(
						WebOperation operation, Exception exception) {
					showToast(exception.toString());
				}
				
				
            	
            });
        }
    }
    
    
    
    public static final int MIN_HEIGHT = 50;
    public static final int MAX_HEIGHT = 250;
    public static final int DEFAULT_HEIGHT = 178;
    
    private static final String DIALOG_GENDER = "gender";
    private static final String DIALOG_HEIGHT = "height";
    
    private static final String PATTERN_HEIGHT = "%d cm";
    private static final String PATTERN_WEIGHT = "%.1f kg";
	
	
	
	
	@Override
	protected void initView(View fragmentView) {
		super.initView(fragmentView);
		
		
	}

	
	@Override
    public void onResume() {
    	super.onResume();
    	
    	EHRDataManager ehrMgr = EHRDataManager.getInstance(getAppContext());
    	
    	// Fetched again on every resume, so the record is reloaded after returning from screens
    	// opened here, such as tool selection.
    	mEditingRecord = (BasicProfileRecord) ehrMgr.obtainOrCreateOne(BasicProfileRecord.class, ehrMgr.getCurrentEhrID(), System.currentTimeMillis());
    	updateViewByRecord(mEditingRecord);
    }

    /**
     * Sets an age- and gender-based default avatar first and replaces it only when photo is
     * non-empty. Gender counts as male only when the value is 1.
     */
    protected void updateViewByRecord(BasicProfileRecord record){
        //设置默认缺省头像
        mAvatarView.setImageResource(MatMonitoredObjectOperation.MATMonitoredObject.getDefaultPhotoByAge(record.getAgeInYear(System.currentTimeMillis()), ((record.genderIsMale == 1) ? true : false)));
        //若有设置头像，则显示该头像
        if (!TextUtils.isEmpty(record.photo)){
            mAvatarView.setImageURL(record.photo, getActivity());
        }
        mTxtGender.setText(record.genderIsMale == 1 ? R.string.male : R.string.female);
        mTxtAge.setText(String.format("%d", record.getAgeInYear(System.currentTimeMillis())));
        mTxtRelation.setText(record.objectName);
        mTxtDimension.setText(record.getDimensionDescStr());
    }
}
