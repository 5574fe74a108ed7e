/*
 * Shows the signed-in user's own question thread and lets them write text, voice and image posts,
 * either as a first question or as follow-ups. Each new post goes into mLocalPosts. postContent
 * uploads any media that has no remote URI, then commitProblems picks a network operation from the
 * new-problem flag, mType and mFrom. A CommitProblemCallback then moves the posts it sent into
 * mSyncedPosts, marked as sent or failed. Failed and pending posts are written as a JSON array to
 * SharedPreferences under the problem id, and a later load reads them back once. updateBottomPanel
 * switches between the input bar and a doctor header whose action (assess, thank, referral, VIP)
 * depends on problem status.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import me.garsavio.G7Annotation.Adapter.GroupedAdapter;
import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.LoginRequired;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;
import me.garsavio.G7Annotation.Utils.ClickUtils;
import me.garsavio.G7Annotation.Utils.ViewBinder;
import me.garsavio.askdoc.DoctorService.ServicePay.ClinicAskAppendPayActivity;
import me.garsavio.askdoc.DoctorService.ThankDoctor.ThankDoctorActivity;
import me.garsavio.askdoc.DoctorService.vip.VipPayActivity;
import me.garsavio.base.activity.ConfirmPhotoActivity;
import me.garsavio.base.image.RoundedImageView;
import me.garsavio.base.sns.SNSDialogFragment;
import me.garsavio.base.view.GarsavioActionBar;
import me.garsavio.cyutil.file.FileUtils;
import me.garsavio.cyutil.image.ImageUtils;
import me.garsavio.cyutil.os.AppUtils;
import me.garsavio.cyutil.os.MashupAppUtils;
import me.garsavio.ehr.EHRCenterFamilyFrament;
import me.garsavio.ehr.EHRConstants;
import me.garsavio.ehr.EHRDataManager;
import me.garsavio.ehr.EHRRecord.RecordsChart;
import me.garsavio.knowledge.Level2SearchResultActivity;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.GarsavioApp;
import me.garsavio.model.app.RequestCode;
import me.garsavio.model.data.DoctorDetail;
import me.garsavio.model.data.LocalProblemPost;
import me.garsavio.model.data.PatientProfileInfo;
import me.garsavio.model.data.ProblemDetail;
import me.garsavio.model.data.ProblemPost;
import me.garsavio.model.data.RemoteProblemPost;
import me.garsavio.model.data.UserProblem.ProblemStatus;
import me.garsavio.model.data.askdoctor.CreateFreeProblemResult;
import me.garsavio.model.data.usercenter.VipIntro;
import me.garsavio.model.datamanager.DataManager;
import me.garsavio.model.datamanager.PatientProfileManager;
import me.garsavio.model.network.GarsavioMediaUploaderNew;
import me.garsavio.model.network.EmptyWebOperationCallback;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.AppendProblemOperation;
import me.garsavio.model.network.weboperations.ChangeProblemDocTypeOperation;
import me.garsavio.model.network.weboperations.CreateFreeProblemOperation;
import me.garsavio.model.network.weboperations.CreateNewProblemOperation;
import me.garsavio.model.network.weboperations.GetDoctorDetailOperation;
import me.garsavio.model.network.weboperations.GetProblemDetailOperation;
import me.garsavio.model.network.weboperations.MatGetQuestionHistoryOperation;
import me.garsavio.model.network.weboperations.MatMonitoredObjectOperation;
import me.garsavio.model.network.weboperations.MatOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;
import me.garsavio.model.user.User;
import me.garsavio.widget.dialog.AlertDialogFragment;
import me.garsavio.widget.dialog.ChoiceDialogFragment;
import me.garsavio.widget.dialog.EmptyAlertDialogFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的提问详情页 (361).
 */
@ContentView(idStr = "activity_my_problem_detail_361")
@LoginRequired
@URLRegister(url = "garsavio://problem/mine/")
public class MineProblemDetailActivity361 extends ProblemDetailActivity361 {

    /**
     * Minimum length of the first text post of a new problem, enforced by checkFirstTextPost with
     * >=; for example a 9-character text is refused with a toast and a 10-character text is sent.
     */
    public static final int CONTENT_LENGTH_THRESHOLD = 10;
    /**
     * Ids for the legacy showDialog(int) path; onCreateDialog builds each dialog by id and
     * onPrepareDialog refreshes the patient one.
     */
    private static final int DIALOG_CHOOSE_IMAGE_SOURCE = 824;
    private static final int DIALOG_CHOOSE_PATIENT = 823;
    private static final int DIALOG_SELECT_PHOTO_TYPE = 826;
    protected static final String DIALOG_TAG_CHOOSE_PHOTO = "choose_photo";
    private static final String DIALOG_UPLOADING = "uploading";
    /**
     * Group tags that updateContentList uses to find and remove its own trailing groups before
     * adding them again; both titles are equal strings, so only the tag tells the groups apart.
     */
    private static final int LOCAL_GROUP_ID = 1;
    private static final String LOCAL_POST_TITLE = "刚刚";
    private static final int SYNCED_GROUP_ID = 2;
    private static final String SYNC_POST_TITLE = "刚刚";

    /**
     * The preferences file name is the class simple name plus a suffix; inside it each key is a
     * problem id and each value a JSON array of posts written by saveUnpostProblem.
     */
    private static final String SHARE_PREF_PREFIX = MineProblemDetailActivity361.class.getSimpleName();
    private static final String SHARE_PREF_UNPOST_PROBLEMS = SHARE_PREF_PREFIX + "_unpost_problems";

    // Views
    @ViewBinding(idStr = "myproblem_layout_bottom_bar")
    protected FrameLayout mBottomFrame;

    /**
     * Reset to "n" at create time and after a payment result of 1; commitProblems sends nothing
     * for a new problem while this is empty, and the create and change callbacks set mNeedToPay
     * when it is anything other than "n".
     */
    protected String mDoctorType = "";

    @ViewBinding(idStr = "input_bottom_bar_fragment")
    protected InputBottomBarFragment mInputBottomBarFragment;

    // extra type
    @IntentArgs(key = "z4")
    protected int mType = 1;

    /**
     * Shown after a patient is chosen for an existing problem or after a new patient is added; its
     * click handler posts the patient's gender and age as text.
     */
    @ViewBinding(idStr = "myproblem_button_patient_profile_ok")
    private Button mSubmitProfileBtn;

    // 选中病例
    private PatientProfileInfo mSelectedPatient;

    /**
     * When 0, loading, appending, sharing and analysis address the problem by mCYQuestionID
     * instead of getProblemId(), and isNewProblem can only be true in this case.
     */
    @IntentArgs(key = "k1")
    protected int mFrom = 1;

    @IntentArgs(key = "cyQuestionId")
    protected String mCYQuestionID = null;

    /**
     * Holds the doctor name, avatar, promotion text and one action button; updateBottomPanel shows
     * it in place of the input bar for closed, dead or over-limit problems that have a doctor
     * reply.
     */
    @ViewBinding(idStr = "myproblem_layout_doc_header")
    protected View mDocHeaderView;

    /**
     * Looked up from mDocHeaderView at the end of onContinueCreate and used by updateBottomPanel
     * and the setDocHeader helpers.
     */
    private TextView mTvName;
    private RoundedImageView mRivAvatar;
    private TextView mTvPromotion;
    private TextView mTvStatus;
    /**
     * Set true by the create and change-doctor-type callbacks when mDoctorType is not "n", and set
     * false after a successful REQCODE_APPEND_PAY result.
     */
    private boolean mNeedToPay = false;

    /**
     * Set once in onContinueCreate, true only for STATUS_INITIAL, and cleared by
     * CreateNewProblemCallback; commitProblems reads this flag, while the rest of the class calls
     * isNewProblem(), which is derived from the ids.
     */
    private boolean mIsNewProblem = false; // 是否新问题
    /**
     * showCommitProblemResult stores the commit result and refreshes the bottom panel only while
     * this is false.
     */
    private boolean mIsPhoneProblem = false; // 是否电话问题
    /**
     * Every element is cast to LocalProblemPost when posting and saving. Each commit takes out the
     * posts it sent, whether it succeeds or fails.
     */
    protected ArrayList<ProblemPost> mLocalPosts = new ArrayList<>(); // 未提交的帖子. 包括文本,语音和图片
    /**
     * Set by the CommitProblemCallback constructor and cleared in both of its outcomes;
     * postContent starts no upload or commit while it is true, and the callback sends any
     * remaining mLocalPosts when it returns.
     */
    protected boolean mIsCommitting = false; // 有提交在途, 新帖子等它返回后再发
    /**
     * Posts already sent or failed in this session, shown as the SYNCED_GROUP_ID group; a failed
     * one carries isSynchronized false, which is what saveUnpostProblem keeps from this list.
     */
    protected ArrayList<ProblemPost> mSyncedPosts = new ArrayList<>();

    /**
     * Post id given to each post built in finishAddText, finishAddAudio and finishAddImage, then
     * incremented, so each post added in one activity instance gets a distinct id starting at 0.
     */
    private int mLocalPostId; // 未提交帖子的id. 自增

    /**
     * Hidden at create time and again by setPatientProfile while the patient list is loading;
     * parseProblemDetail shows it only when the loaded problem has neither patient meta nor a
     * doctor reply.
     */
    @ViewBinding(idStr = "myproblem_layout_patient_profile")
    protected View mProfileLayout = null;

    /**
     * The last values passed to showCommitProblemResult, kept so that a successful
     * REQCODE_APPEND_PAY result can replay them after payment.
     */
    private int mCommitChannelId;
    private String mCommitChannelName;
    private String mCommitChannelType;
    private String mCommitResponse;
    private String mCommitError;

    // 检验报告照片Title
    private String mImageTitle;
    /**
     * Copied from each loaded ProblemDetail in parseProblemDetail.
     */
    private String mInteractiveString;

    /**
     * Set by takePhoto before the camera is launched; onActivityResult falls back to it when the
     * camera result carries no data Uri, and it stays null if the temp file could not be created.
     */
    private Uri mPhotoUri = null; // 照相时存放图像文件的Uri

    // 指标
    @ViewBinding(idStr = "input_bottom_bar_ll_dimensions")
    public LinearLayout mDimensionLayout;
    /**
     * Shown only for mType 0 after the monitored object loads; its checked state is passed to the
     * follow-up CreateFreeProblemOperation in commitProblems.
     */
    @ViewBinding(idStr = "input_bottom_bar_cb_showHealthDataToDoctor")
    public CheckBox mShowHealthDataCB;
    /**
     * Tag of the chart dialog opened from a dimension tile; onPause dismisses it by this tag.
     */
    private final String dimensionDialog = "dimensionDialog";
    /**
     * Loaded in onContinueCreate from the warning and mark bubble icons.
     */
    private Drawable mDrawableWarning;
    private Drawable mDrawableMark;
    /**
     * Read from extra "z7" in parseExtras; when present, onContinueCreate puts it in the input box
     * and removes any saved unposted posts for this problem.
     */
    private String mSearchKey;

    /**
     * Puts the assess button on the action bar and builds the overflow menu, then hides the assess
     * button; parseProblemDetail shows it again only when the loaded problem needs assessment. The
     * share entry is added only when R.bool.enable_share is true.
     */
    private void updateOverflowDlg() {
        getCYSupportActionBar().setNaviBtnWithBackground(R.drawable.button_bkg_cyan, getString(R.string.problemcomment_title),
                new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        gotoAssessActivity();
                    }
                });
        ArrayList<GarsavioActionBar.OverFlowMenuItem> items = new ArrayList<GarsavioActionBar.OverFlowMenuItem>();
        items.add(new GarsavioActionBar.OverFlowMenuItem("相关问题", new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                analysisProblem();

            }
        }));
        if (getResources().getBoolean(R.bool.enable_share))
            items.add(new GarsavioActionBar.OverFlowMenuItem("分享", new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    shareProblem();
                }
            }));
        getCYSupportActionBar().setOverflowMenuItems(items);
        getCYSupportActionBar().showNaviBtn(false);
    }

    @Override
    public void onContinueCreate(Bundle savedInstanceState) {
        // The base class runs first; mCommonListView, mAdapter and the problem id and status used
        // below are not set in this class.
        super.onContinueCreate(savedInstanceState);
        // Fills the @ViewBinding fields, so it has to come before the first use of mProfileLayout,
        // mInputBottomBarFragment or mDocHeaderView below.
        ViewBinder.bindView(this, this);
        ClickUtils.p(this, this);

        // A non-empty doctor type lets commitProblems go ahead for a new problem.
        mDoctorType = "n";

        mDrawableWarning = getResources().getDrawable(R.drawable.myproblem_icon_bubble_warning);
        mDrawableMark = getResources().getDrawable(R.drawable.myproblem_icon_bubble_mark);

        // The patient row stays hidden until parseProblemDetail or setPatientProfile decides to
        // show it.
        mProfileLayout.setVisibility(View.GONE);

        initInputBottomBar();

        // A long press opens the copy, resend and delete menu built in mOnItemLongClickListener.
        mCommonListView.getListView().setOnItemLongClickListener(mOnItemLongClickListener);

        // Touching the list closes the input bar's detail panel; returning false leaves scrolling
        // and item clicks to the list.
        mCommonListView.getListView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mInputBottomBarFragment.isShowDetailPanel() && event.getAction() == MotionEvent.ACTION_DOWN) {
                    mInputBottomBarFragment.hideDetailPanel();
                }
                return false;
            }
        });

        // A search key prefills the input and drops any saved unposted posts for this problem id,
        // so none of them are restored below.
        if (mSearchKey != null) {
            mInputBottomBarFragment.setEditText(mSearchKey);
            clearUnpostProblem(getProblemId());
        } else {
            mInputBottomBarFragment.setEditText("");
        }

        // Any status other than STATUS_INITIAL or STATUS_EMPTY means the problem already exists
        // and loadDataList will fetch it; the other two statuses get an editable bar with refresh
        // turned off, because loadDataList does not load those statuses. mIsNewProblem is true
        // only for STATUS_INITIAL.
        if (getProblemStatus() != ProblemStatus.STATUS_INITIAL
                && getProblemStatus() != ProblemStatus.STATUS_EMPTY) {
            mInputBottomBarFragment.updateEditMode(false);
            mIsNewProblem = false;
        } else {
            mCommonListView.getListView().setRefreshEnabled(false);
            updateBottomPanel();
            mInputBottomBarFragment.updateEditMode(true);
            updateContentList();
            if (getProblemStatus() == ProblemStatus.STATUS_EMPTY) {
                mIsNewProblem = false;
            } else {
                mIsNewProblem = true;
            }
        }
        ((ProblemDetailPostsAdapter361) mAdapter)
                .setOnWariningButtonClickListener(new ProblemDetailPostsAdapter361.OnWaringButtonClickListener() {
                    // The adapter stores the post in the warning button's tag; a button without a
                    // tag does nothing.
                    @Override
                    public void onClick(View v) {
                        Object t = v.getTag();
                        if (t != null) {
                            showRepostDialog((ProblemPost) t);
                        }
                    }
                });
        updateOverflowDlg();

        // The title follows isNewProblem(), which depends on the ids and mFrom, not on
        // mIsNewProblem.
        if (isNewProblem()) {
            setTitle("提出问题");
        } else {
            setTitle("提问详情");
        }

        // loadUnpostProblem also deletes what it reads, so the restored posts show this toast
        // once; they land in the synced group, where the long-press menu and warning button offer
        // resend or delete.
        if (isNewProblem()) {
            ArrayList<ProblemPost> unPostProblems = loadUnpostProblem();
            if (!unPostProblems.isEmpty()) {
                showToast("上次问题未成功，可以进行重发或删除");
                mSyncedPosts.addAll(unPostProblems);
                updateContentList();
            }
        }
        // These header views are looked up last; updateBottomPanel and the setDocHeader helpers
        // write to them.
        mTvName = (TextView) mDocHeaderView.findViewById(R.id.myproblem_doc_header_tv_name);
        mRivAvatar = (RoundedImageView) mDocHeaderView.findViewById(R.id.myproblem_doc_header_iv_avatar);
        mTvPromotion = (TextView) mDocHeaderView.findViewById(R.id.myproblem_doc_header_tv_promotion);
        mTvStatus = (TextView) mDocHeaderView.findViewById(R.id.myproblem_doc_header_tv_action);
    }

    protected void initInputBottomBar() {
        // The header and the input bar both start hidden; updateBottomPanel shows one of them once
        // the status is known.
        mDocHeaderView.setVisibility(View.GONE);
        mInputBottomBarFragment.hide();
        mInputBottomBarFragment.setOnSendButtonClickListener(new InputBottomBarFragment.OnSendTextButtonClickListener() {
            @Override
            public void onClick(View editContentView, View buttonView) {
                EditText editText = (EditText) editContentView;
                // Empty text is ignored. A throwaway post is built only for the length check with
                // the current mLocalPostId, and finishAddText builds the real one and advances the
                // id.
                String text = editText.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    // 首次提问保证至少10个字
                    ProblemPost post = LocalProblemPost.LocaltProblemTextPost(text, mLocalPostId);
                    if (checkFirstTextPost(post)) {
                        finishAddText(text);
                        AppUtils.hideSoftInput(MineProblemDetailActivity361.this);
                        // The box is cleared only when the text was accepted, so a text that is
                        // too short stays for editing.
                        editText.setText("");
                        editText.clearFocus();
                    } else {
                        showToast(R.string.myproblem_alert_content_too_short);
                    }
                }
            }
        });

        mInputBottomBarFragment.setOnShareButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareProblem();
            }
        });
        mInputBottomBarFragment.setThankDocButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Thanking needs a doctor reply; the request code REQCODE_THANK_DOCTOR makes
                // onActivityResult reload the list afterwards.
                if (!hasDoctorReply()) {
                    showToast("你的问题还未收到医生答复，等会再去送吧");
                } else {
                    NV.or(MineProblemDetailActivity361.this, RequestCode.REQCODE_THANK_DOCTOR,
                            ThankDoctorActivity.class, "f4",
                            mProblemDetail.getDoctorId(), "f1", mProblemDetail.getProblemId());
                }
            }
        });
        mInputBottomBarFragment.setOnAnalysisButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                analysisProblem();
            }
        });
        // The recording indicator is drawn into this container from the activity layout.
        mInputBottomBarFragment.setIndicatorView((ViewGroup) findViewById(R.id.myproblem_layout_indicator));
        mInputBottomBarFragment.setRecordListener(new InputBottomBarFragment.OnRecordFinishedListener() {
            @Override
            public void onFinishedRecord(String localPath, int length) {
                // On a new problem a recording with a length below 5, for example 4, has its file
                // deleted and no post is added; at 5 or more, or on an existing problem, it
                // becomes an audio post.
                if (isNewProblem() && length < 5) {
                    showToast("首次提问语音长度需要至少5秒");
                    File file = new File(localPath);
                    file.delete();
                } else {
                    finishAddAudio(localPath, length);
                }

            }
        });
        mInputBottomBarFragment.setPictureButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAddImage();
            }
        });

    }

    @Override
    protected String getShareTextPrefix() {
        return getString(R.string.myproblem_share_prefix);
    }

    public String mObjectID;

    @Override
    public void onResume() {
        super.onResume();
        // The monitored object is queried again on each resume when extra "objectID" gave an id.
        // The first returned object becomes mSelectedPatient, an empty list leaves the current
        // patient as it is, and for mType 0 the health-data checkbox and the dimension bar are
        // shown and rebuilt.
        if (!TextUtils.isEmpty(mObjectID)) {
            getScheduler().sendOperation(
                    new MatOperation(this,
                            "MSG_QUERY_MONITORED_OBJECT_REQ",
                            new Object[] { "objects", mObjectID },
                            true,
                            false,
                            EHRCenterFamilyFrament.QueryObjects.class,
                            new WebOperation.WebOperationCallback() {

                                @Override
                                public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                                    EHRCenterFamilyFrament.QueryObjects response = (EHRCenterFamilyFrament.QueryObjects) result.getData();
                                    MatMonitoredObjectOperation.MATMonitoredObject object = response.objects.isEmpty() ? null : response.objects.get(0);
                                    if (object != null)
                                        mSelectedPatient = object.toPatientProfileInfo();
                                    if (mType == 0) {
                                        mShowHealthDataCB.setVisibility(View.VISIBLE);
                                        mDimensionLayout.setVisibility(View.VISIBLE);
                                        refreshDimensionLayout();
                                    }
                                }

                                @Override
                                public void operationExecutedFailed(WebOperation operation, Exception exception) {
                                    showToast(exception != null ? exception.toString() : getString(R.string.default_network_error));
                                }
                            }));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the chart dialog opened from a dimension tile when the activity is paused.
        dismissDialog(dimensionDialog);
    }

    /**
     * 专题库的header与footer --> 参考资料
     */
    private View mReferenceView = null;

    /**
     * 刷新维度视图
     */
    private void refreshDimensionLayout() {

        // The bar is built only for mType 0 with a selected patient, and is hidden in every other
        // case.
        if (mType == 0 && mSelectedPatient != null) {
            // The patient's dimensions become indexes into typeInfos; the tracked types come first
            // as coloured, clickable tiles and all others follow in grey. Each index has to be
            // within typeInfos, or the lookup throws.
            ArrayList<Integer> list = MatMonitoredObjectOperation.MATMonitoredObject.getDimensionIntList(mSelectedPatient.dimensions);
            EHRConstants.EHRTypeInfo[] typeInfos = EHRConstants.getEHRTypeInfos();
            mDimensionLayout.removeAllViews();
            mDimensionLayout.setVisibility(View.VISIBLE);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // widthPixels is an int, so the division truncates before the float: a 1080-pixel-wide
            // screen gives (1080 - 100) / 5 = 196 pixels per tile.
            float dimensionWidth = (dm.widthPixels - 100) / 5;
            for (int typeIndex : list) {
                mDimensionLayout.addView(createTextView(true, typeInfos[typeIndex], dimensionWidth));
            }
            for (int i = 0; i < typeInfos.length; i++) {
                if (!list.contains(i)) {
                    mDimensionLayout.addView(createTextView(false, typeInfos[i], dimensionWidth));
                }
            }
        } else {
            mDimensionLayout.setVisibility(View.GONE);
        }
    }

    private TextView createTextView(boolean clickable, EHRConstants.EHRTypeInfo typeInfo, float dimensionWidth) {
        // The inflated layout wraps the TextView; removing all of its children detaches the
        // TextView, which has to have no parent before mDimensionLayout.addView accepts it.
        View view = getLayoutInflater().inflate(R.layout.activity_dimension_textview, null);
        TextView tv = (TextView) view.findViewById(R.id.start_ask_tv_dimension);
        ((LinearLayout) view).removeAllViews(); // 消除上次渲染
        tv.invalidate();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv.getLayoutParams();
        // Only the width is changed; the other layout params come from the inflated layout.
        params.width = (int) dimensionWidth;
        tv.setLayoutParams(params);
        tv.setText(typeInfo.typeName);
        if (clickable) {
            tv.setBackgroundColor(typeInfo.themeColor);
            tv.setClickable(true);
            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The loading dialog is tagged "updateRomoteData" so that both callback
                    // outcomes can dismiss it.
                    showDialog("数据获取中", "updateRomoteData");
                    WebOperation.WebOperationCallback callback = new WebOperation.WebOperationCallback() {

                        @Override
                        public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                            dismissDialog("updateRomoteData");
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            lp.gravity = Gravity.CENTER_HORIZONTAL;
                            lp.topMargin = 10;
                            // Once the records are fetched, a chart for this type is built without
                            // its description and filled with default data for the selected
                            // patient, then shown as dimensionDialog inside a cancelable empty
                            // dialog.
                            RecordsChart datachart = RecordsChart.createDataChart(typeInfo.typeID, getApplicationContext());
                            datachart.setLayoutParams(lp);
                            datachart.setBackgroundColor(Color.WHITE);
                            datachart.setDisplayDescription(false);
                            datachart.updateWithDefaultDatas(mSelectedPatient.getPatientId());
                            showDialog(new EmptyAlertDialogFragment().setCanCancel(true).setLinearLayoutChild(datachart),
                                    dimensionDialog);
                        }

                        @Override
                        public void operationExecutedFailed(WebOperation operation, Exception exception) {
                            dismissDialog("updateRomoteData");
                            // The failure toast shows the exception text, or a fixed message when
                            // the exception is null.
                            showToast(exception != null ? exception.toString() : "数据获取失败");
                        }
                    };
                    updateRomoteData(typeInfo.ehrToolName, callback);
                }
            });
        } else {
            tv.setBackgroundColor(getResources().getColor(R.color.text_gray_1));
            tv.setClickable(false);
        }
        return tv;
    }

    private void updateRomoteData(String dimension, WebOperation.WebOperationCallback callback) {
        // Nothing is fetched without a selected patient, and the callback is then not called.
        // Records are requested for the given dimension up to the current time in milliseconds.
        if (mSelectedPatient != null) {
            EHRDataManager manager = EHRDataManager.getInstance(this);
            manager.fetchEHRRecordsByDimension(dimension, mSelectedPatient.getPatientId(),
                    System.currentTimeMillis(), callback);
        }
    }

    protected View getReferenceView() {
        // The footer view is inflated once and reused, because setAdapter adds it as a list header
        // and showReferenceView toggles a child inside it.
        if (mReferenceView == null) {
            mReferenceView = getLayoutInflater().inflate(R.layout.view_my_problem_reference_footer, null);
        }
        return mReferenceView;
    }

    public void showReferenceView(boolean show) {
        if (mReferenceView == null) {
            getReferenceView();
        }
        // The inner reference block is shown only when the thread has a doctor reply, as
        // updateContentList passes hasDoctorReply().
        mReferenceView.findViewById(R.id.my_problem_footer_layout_reference).setVisibility(
                show ? View.VISIBLE : View.GONE);
    }

    @ClickResponder(idStr = "myproblem_button_patient_profile_ok")
    protected void onSubmitProfile(View v) {
        // The button hides on each click. Gender and age are posted only for an existing problem
        // that already shows posts, and mSelectedPatient has to be set by then.
        mSubmitProfileBtn.setVisibility(View.GONE);
        if (!isNewProblem() && getProblemStatus() != ProblemStatus.STATUS_EMPTY
                && getProblemStatus() != ProblemStatus.STATUS_INITIAL && mAdapter.getCount() != 0) {
            String text = mSelectedPatient.getGender() + ",  " + mSelectedPatient.getPatientAge();
            finishAddText(text);
            mProfileLayout.setVisibility(View.GONE);
        }
    }

    private boolean checkFirstTextPost(ProblemPost post) {
        // The check passes unless this is a new problem in STATUS_INITIAL or STATUS_EMPTY; in that
        // case the text needs at least CONTENT_LENGTH_THRESHOLD characters. Follow-ups of any
        // length pass.
        return !(isNewProblem() && (getProblemStatus() == ProblemStatus.STATUS_INITIAL || getProblemStatus() == ProblemStatus.STATUS_EMPTY)) || post.getContent().length() >= CONTENT_LENGTH_THRESHOLD;
    }

    @Override
    protected void parseExtras() {
        super.parseExtras();
        Bundle extras = getIntent().getExtras();
        // With no extras the status is left unchanged; with extras a missing "h0" means
        // STATUS_INITIAL. isMember calls this method again for STATUS_INITIAL problems.
        if (extras != null) {
            if (extras.containsKey("h0"))
                setProblemStatus(extras.getInt("h0"));
            else
                setProblemStatus(ProblemStatus.STATUS_INITIAL);

            if (extras.containsKey("objectID"))
                mObjectID = extras.getString("objectID");

            mSearchKey = extras.getString("z7");

        }
    }

    @Override
    protected void updateBottomPanel() {

        // The frame fades in only on the first call that finds it not visible; later calls leave
        // it alone.
        if (mBottomFrame.getVisibility() != View.VISIBLE) {
            mBottomFrame.setVisibility(View.VISIBLE);
            mBottomFrame.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        }

        // needShowDoctorHeader reads mProblemDetail, so the problem detail has to be set before
        // this runs. Without a doctor reply the input bar is always shown.
        if (!needShowDoctorHeader()) {
            mDocHeaderView.setVisibility(View.GONE);
            mInputBottomBarFragment.show();
        } else {
            mRivAvatar.setImageURL(mProblemDetail.getDoctorImageUrl(), this);
            mRivAvatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NV.o(MineProblemDetailActivity361.this,
                            ClinicDoctorHomeActivity.class, "f4",
                            mProblemDetail.getDoctorId(), "f5",
                            mProblemDetail.getDoctorName());
                }
            });

            // With a doctor reply, the header replaces the input bar only for a closed or dead
            // problem, or when the base class has set an exceed-free-limit text; STATUS_INITIAL
            // and all other cases keep the input bar.
            if (getProblemStatus() == ProblemStatus.STATUS_INITIAL) {
                mDocHeaderView.setVisibility(View.GONE);
                mInputBottomBarFragment.show();
            } else if (getProblemStatus() == ProblemStatus.STATUS_CLOSED) {
                mDocHeaderView.setVisibility(View.VISIBLE);
                mInputBottomBarFragment.hide();

                mTvName.setText(R.string.myproblem_status_close);
                // An interact status of 0 asks for an assessment, 1 shows the doctor's promotion
                // with a thank button, and 2 offers a referral; any other value leaves the
                // promotion text and the button as they were.
                if (mProblemDetail.getInteractStatus() == 0) {
                    mTvPromotion.setText(R.string.myproblem_status_seek_score);
                    setDocHeaderAssess(mTvStatus);
                } else if (mProblemDetail.getInteractStatus() == 1) {
                    mTvPromotion.setText(mProblemDetail.getDoctor().mPromotion);
                    setDocHeaderThanks(mTvStatus);
                } else if (mProblemDetail.getInteractStatus() == 2) {
                    mTvPromotion.setText(R.string.myproblem_status_referral_tip);
                    setDocHeaderReferral(mTvStatus);
                }
            } else if (getProblemStatus() == ProblemStatus.STATUS_DEAD) {
                mDocHeaderView.setVisibility(View.VISIBLE);
                mInputBottomBarFragment.hide();
                mTvName.setText(R.string.myproblem_status_close);
                mTvPromotion.setText(R.string.myproblem_status_referral_tip);
                setDocHeaderReferral(mTvStatus);
            } else if (!TextUtils.isEmpty(mExceedFreeLimitStr)) {
                mDocHeaderView.setVisibility(View.VISIBLE);
                mInputBottomBarFragment.hide();
                mTvName.setText(R.string.myproblem_status_question_limit);
                mTvPromotion.setText(R.string.myproblem_status_vip_tip);
                setDocHeaderBuyVip(mTvStatus);
            } else {
                mDocHeaderView.setVisibility(View.GONE);
                mInputBottomBarFragment.show();
            }
        }

        // This runs after the branches above and hides the input bar for closed, assessed and
        // MAT-needs-assess problems whatever was decided before.
        int status = getProblemStatus();
        if (status == ProblemStatus.STATUS_CLOSED || status == ProblemStatus.STATUS_ASSESSED
                || status == ProblemStatus.STATUS_MAT_NEED_ASSESSED) {
            mInputBottomBarFragment.hide();
        }
    }

    @Override
    protected void loadDataList(boolean loadingMore, boolean refresh) {
        // No problem exists on the server yet for STATUS_INITIAL or STATUS_EMPTY, so no load is
        // started for them.
        if (getProblemStatus() != ProblemStatus.STATUS_INITIAL && getProblemStatus() != ProblemStatus.STATUS_EMPTY) {
            super.loadDataList(loadingMore, refresh);
        }
    }

    @Override
    protected WebOperation getLoadDataWebOperation(int offset, int limit) {
        // mType 0 loads the MAT question history by problem id. Any other type loads the problem
        // detail, keyed by mCYQuestionID when mFrom is 0.
        return mType == 0 ? new MatGetQuestionHistoryOperation(getProblemId(),
                ProblemDetail.class, getWebOperationCallback())
                : new GetProblemDetailOperation(mFrom == 0 ? mCYQuestionID : getProblemId(), getWebOperationCallback());
    }

    // 加载数据后对bottom pannel进行更新
    @Override
    protected void parseProblemDetail(ProblemDetail result) {
        // After the base parse, the synced group is replaced by the saved unposted posts. Reading
        // also deletes them from the preferences, so they stay only in memory until the next
        // saveUnpostProblem.
        super.parseProblemDetail(result);
        mSyncedPosts = loadUnpostProblem();
        mInteractiveString = result.getInteractiveString();
        // The patient row is offered only while the problem has no patient meta and no doctor
        // reply.
        if ((result.hasPatientMeta() || hasDoctorReply()))
            mProfileLayout.setVisibility(View.GONE);
        else
            mProfileLayout.setVisibility(View.VISIBLE);

        mInputBottomBarFragment.updateEditMode(false);

        // A problem that needs assessing swaps the overflow menu for the assess button set up in
        // updateOverflowDlg.
        if (result.isNeedAssess()) {
            getCYSupportActionBar().showNaviBtn(true);
            getCYSupportActionBar().showOverflowBtn(false);
        } else {
            getCYSupportActionBar().showNaviBtn(false);
            getCYSupportActionBar().showOverflowBtn(true);

        }

    }

    @Override
    protected void setAdapter(GroupedAdapter<ProblemPost> adapter) {
        // The reference footer is added as a list header before the adapter is set.
        View referenceView = getReferenceView();
        mCommonListView.getListView().addHeaderView(referenceView);
        super.setAdapter(adapter);
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View content, int position, long id) {
                // The item is looked up at position minus 2, and only a ProblemPost opens its
                // viewer.
                Object obj = adapterView.getItemAtPosition(position - 2);
                if (obj != null && obj instanceof ProblemPost) {
                    viewProblemPost((ProblemPost) obj, content);
                }
            }
        };
    }

    @Override
    protected void updateContentList() {
        // The base class rebuilds the groups first; this class then adds the synced and local
        // groups at the end.
        super.updateContentList();

        // 清除
        ProblemDetailPostsAdapter361 adapter = (ProblemDetailPostsAdapter361) mAdapter;
        // Two passes remove up to two trailing groups tagged SYNCED_GROUP_ID or LOCAL_GROUP_ID.
        // For groups [server, synced, local], pass one removes local and pass two removes synced;
        // the passes stop removing at the first trailing group with another tag.
        for (int i = 0; i < 2; i++) {
            int groups = adapter.getGroupCount();
            if (groups > 0) {
                Object tag = adapter.getGroupTag(groups - 1);
                if (tag != null && tag instanceof Integer) {
                    Integer t = (Integer) tag;
                    if (t.intValue() == SYNCED_GROUP_ID || t.intValue() == LOCAL_GROUP_ID) {
                        adapter.removeGroupAt(groups - 1);
                    }
                }
            }
        }

        // The synced group is added before the local one, so pending posts always show last. Empty
        // lists add no group.
        if (mSyncedPosts.size() > 0) {
            adapter.addGroup(SYNC_POST_TITLE, "", mSyncedPosts, Integer.valueOf(SYNCED_GROUP_ID));
        }

        if (mLocalPosts.size() > 0) {
            adapter.addGroup(LOCAL_POST_TITLE, "", mLocalPosts, Integer.valueOf(LOCAL_GROUP_ID));
        }

        // The adapter is set again and the list scrolls to the last item, which keeps the newest
        // post in view after each change.
        if (adapter.getCount() > 0) {
            mCommonListView.getListView().setAdapter(mAdapter);
            mCommonListView.getListView().setSelection(adapter.getCount() - 1);
        }

        showReferenceView(hasDoctorReply());
    }

    @Override
    public void onBackPressed() {
        // The status-changed flag is ORed with the current status into the result code.
        if (isProblemStatusChanged())
            setResult(RESULT_STATUS_CHANGED_FLAG | getProblemStatus());
        // Only a pending post with content type 67 stops the back press. Button 1 finishes the
        // activity and drops the post; any other button closes the dialog and the user stays.
        if (mLocalPosts.size() > 0) {
            for (ProblemPost post : mLocalPosts) {
                if (post.getContentType() == 67) {
                    final AlertDialogFragment dialogFragment = new AlertDialogFragment();
                    dialogFragment.setTitle(getString(R.string.myproblem_has_unsent_post_title))
                            .setMessage(getString(R.string.myproblem_has_unsent_post_msg))
                            .setButtons(getString(R.string.myproblem_stay_here), getString(R.string.myproblem_drop_post))
                            .setOnButtonClickListener(new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 1) {
                                        finish();
                                    } else {
                                        dialogFragment.dismiss();
                                    }
                                }
                            });
                    showDialog(dialogFragment, "");
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    protected boolean isNewProblem() {
        // This is true only while the problem has no id, mFrom is 0 and there is no mCYQuestionID;
        // CreateNewProblemCallback sets the id, which makes it false.
        return TextUtils.isEmpty(getProblemId()) && mFrom == 0 && TextUtils.isEmpty(mCYQuestionID);
    }

    @ClickResponder(idStr = "myproblem_layout_patient_profile")
    protected void onProfileLayoutClick(View v) {
        // With saved patients the chooser dialog opens; with none the add-patient screen opens
        // with REQCODE_ADD_PATIENT, and onActivityResult picks up the new patient from that
        // result.
        final ArrayList<PatientProfileInfo> patientList = PatientProfileManager
                .getInstance().getLocalData();
        if (patientList.size() > 0)
            showDialog(DIALOG_CHOOSE_PATIENT);
        else {
            NV.or(this, RequestCode.REQCODE_ADD_PATIENT, PatientProfileEditActivity40.class);
        }
    }

    public void finishAddText(String content) {
        LocalProblemPost post = LocalProblemPost.LocaltProblemTextPost(content, mLocalPostId);
        // Pending posts carry isSynchronized true. Only the failure paths set it false, and
        // saveUnpostProblem keeps only the false ones from the synced group.
        post.setSynchronized(true);
        mLocalPostId++;
        mLocalPosts.add(post);
        updateContentList();

        // postContent sends every pending post, not just this one.
        postContent();

    }

    public void startAddImage() {

        final ChoiceDialogFragment dialogFragment = new ChoiceDialogFragment();
        dialogFragment
                .setTitle("上传照片")
                .setMessage("您上传的照片只有解答您问题的医生可见")
                .setMessageDrawableLeft(getResources().getDrawable(R.drawable.myproblem_icon_safe))
                .addButton(R.drawable.myproblem_dialog_icon_camera, "拍照")
                .addButton(R.drawable.myproblem_dialog_icon_album, "从相册中选取")
                .setOnButtonClickListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Button 0 opens the camera and button 1 the gallery; both results come
                        // back through onActivityResult and pass ConfirmPhotoActivity before a
                        // post is made.
                        switch (which) {
                            case 0: // 拍照
                                takePhoto();
                                break;
                            case 1: // 手机选取
                                selectPhoto();
                                break;
                        }
                    }
                });
        showDialog(dialogFragment, DIALOG_TAG_CHOOSE_PHOTO);
    }

    protected void takePhoto() {
        // If the temp file cannot be created the exception is dropped and the camera is launched
        // with a null Uri.
        mPhotoUri = null;
        try {
            mPhotoUri = Uri.fromFile(FileUtils.getTempImageFile());
        } catch (Exception e) {
        }
        MashupAppUtils.takePhoto(this, RequestCode.REQCODE_TAKE_PHOTO, mPhotoUri);
    }

    protected void selectPhoto() {
        MashupAppUtils.choosePhoto(this, RequestCode.REQCODE_GALLERY);
    }

    private void finishAddAudio(String path, int length) {
        // The length is written as plain decimal digits, so a 12 becomes "12", and it serves as
        // the audio post's title.
        String title = String.format(Locale.CHINA, "%d", length);
        LocalProblemPost post = LocalProblemPost.LocalProblemAudioPost(title, path, mLocalPostId);
        post.setSynchronized(true);
        mLocalPostId++;
        mLocalPosts.add(post);
        updateContentList();
        postContent();
    }

    private void finishAddImage(Uri uri) {
        // The title is mImageTitle, which only the photo-type dialog sets, so it can be null. The
        // path is resolved from the confirmed Uri.
        LocalProblemPost post = LocalProblemPost.LocalProblemImagePost(mImageTitle, ImageUtils.getPath(this, uri),
                mLocalPostId);
        post.setSynchronized(true);
        mLocalPostId++;
        mLocalPosts.add(post);
        updateContentList();
        // On a new or STATUS_EMPTY problem the image only waits in mLocalPosts; it goes out with
        // the next text or audio post, because postContent sends all pending posts.
        if (isNewProblem() || getProblemStatus() == ProblemStatus.STATUS_EMPTY)
            return;
        postContent();
    }

    @Override
    protected Dialog onCreateDialog(final int dialogId) {
        Dialog dialog = null;
        switch (dialogId) {
            case DIALOG_CHOOSE_PATIENT:
                // The patient chooser lists the locally stored patients. Picking one stores it,
                // rebuilds the dimension bar for mType 0 and shows the name, and offers the submit
                // button on an existing problem.
                SelectPatientInfoDialog commonDia = new SelectPatientInfoDialog(MineProblemDetailActivity361.this,
                        R.style.cyDialogTheme);
                commonDia.setPatientProfileInfoList((Collection<PatientProfileInfo>) PatientProfileManager
                        .getInstance().getLocalData());
                commonDia.setCancelable(true);
                commonDia.setOnSelectPatientListener(new SelectPatientInfoDialog.OnSelectPatientListener() {
                    @Override
                    public void onSelectPatient(PatientProfileInfo patientProfileInfo) {
                        mSelectedPatient = patientProfileInfo;
                        if (mType == 0) {
                            refreshDimensionLayout();
                        }
                        showPatientInfo();
                        if (getProblemStatus() != ProblemStatus.STATUS_INITIAL && getProblemStatus() != ProblemStatus.STATUS_EMPTY) {
                            mSubmitProfileBtn.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAddNewPatient() {
                        NV.or(MineProblemDetailActivity361.this, RequestCode.REQCODE_ADD_PATIENT, PatientProfileEditActivity40.class);
                    }
                });
                dialog = commonDia;
                // The dialog is pinned to the top with its y offset at the vertical middle of the
                // patient row in window coordinates: a row at y 300 with height 80 gives y 340.
                Window dialogWindow = commonDia.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                dialogWindow.setGravity(Gravity.TOP);
                int[] location = new int[2];
                mProfileLayout.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
                lp.y = location[1] + mProfileLayout.getHeight() / 2;
                dialogWindow.setAttributes(lp);
                break;
            case DIALOG_CHOOSE_IMAGE_SOURCE:
                // Item 0 opens the camera and item 1 the gallery, following the order of
                // R.array.image_select_items.
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.choose_image)
                        .setItems(getResources().getStringArray(R.array.image_select_items),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case 0:
                                                takePhoto();
                                                break;
                                            case 1:
                                                selectPhoto();
                                                break;
                                        }
                                    }
                                }).setCancelable(true).create();
                break;

            case DIALOG_SELECT_PHOTO_TYPE:
                dialog = new SelectPhotoTypeDialog(MineProblemDetailActivity361.this, R.style.cyDialogTheme,
                        new SelectPhotoTypeDialog.SelectPhotoTypeListener() {
                            @Override
                            public void onSelectPhotoType(String photoType) {
                                // The chosen photo type becomes the title of the next image post.
                                // A device without a camera goes straight to the gallery.
                                mImageTitle = photoType;
                                if (GarsavioApp.HasCamera) {
                                    showDialog(DIALOG_CHOOSE_IMAGE_SOURCE);
                                } else {
                                    selectPhoto();
                                }
                            }
                        });
                break;
            default:
                dialog = super.onCreateDialog(dialogId);
        }
        return dialog;

    }

    @Override
    public void onPrepareDialog(int dialogId, Dialog dialog) {
        // The patient list is set again each time the chooser is shown, because onCreateDialog
        // builds it only once per id and patients may have been added since.
        if (dialogId == DIALOG_CHOOSE_PATIENT) {
            SelectPatientInfoDialog patientDialog = (SelectPatientInfoDialog) dialog;
            patientDialog.setPatientProfileInfoList((Collection<PatientProfileInfo>) PatientProfileManager
                    .getInstance().getLocalData());
        } else {
            super.onPrepareDialog(dialogId, dialog);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == RequestCode.REQCODE_GALLERY) {
            // A gallery result has to carry data; its Uri goes to ConfirmPhotoActivity, which
            // answers with REQCODE_CONFIRM_PHOTO.
            Uri uri = data.getData();
            Intent cropImage = NV.buildIntent(this, ConfirmPhotoActivity.class);
            cropImage.setData(uri);
            startActivityForResult(cropImage, RequestCode.REQCODE_CONFIRM_PHOTO);
        } else if (resultCode == RESULT_OK && requestCode == RequestCode.REQCODE_TAKE_PHOTO) {
            // Some camera apps return no data or no Uri, so the file Uri given in takePhoto is
            // used instead.
            Uri uri = null;
            if (data != null)
                uri = data.getData();
            if (uri == null)
                uri = mPhotoUri;
            Intent cropImage = NV.buildIntent(this, ConfirmPhotoActivity.class);
            cropImage.setData(uri);
            startActivityForResult(cropImage, RequestCode.REQCODE_CONFIRM_PHOTO);
        } else if (resultCode == RESULT_OK && requestCode == RequestCode.REQCODE_CONFIRM_PHOTO) {
            Uri uri = data.getData();
            // A null or empty confirmed Uri means the image was not saved, and no post is made.
            if (uri == null || uri.equals(Uri.EMPTY)) {
                showToast(R.string.save_image_fail);
            } else {
                finishAddImage(uri);
            }
        } else if (resultCode == RESULT_OK && requestCode == RequestCode.REQCODE_ADD_PATIENT) {
            // The new patient comes back under extra "m8"; it is selected, shown with the submit
            // button, and setPatientProfile shows the patient row again.
            mSelectedPatient = (PatientProfileInfo) data
                    .getSerializableExtra("m8");
            if (mType == 0) {
                refreshDimensionLayout();
            }
            showPatientInfo();
            mSubmitProfileBtn.setVisibility(View.VISIBLE);
            setPatientProfile();

        } else if (requestCode == RequestCode.REQCODE_APPEND_PAY) {
            // A paid result clears the free-limit text and replays the stored commit result, and
            // updateBottomPanel then drops the VIP header. A result code of 1 switches to doctor
            // type "n" and commits the pending posts again.
            if (resultCode == RESULT_OK) {
                mExceedFreeLimitStr = null;
                mNeedToPay = false;
                showCommitProblemResult(mCommitResponse, mCommitError, mCommitChannelId, mCommitChannelName,
                        mCommitChannelType);
            } else if (resultCode == 1) {
                mDoctorType = "n";
                commitProblems();
            }
        } else if (requestCode == RequestCode.REQCODE_APPEND_PAY) {
            if (resultCode == RESULT_OK) {
                loadDataList(false, false);
            }
        } else if (requestCode == RequestCode.REQCODE_ASSESS) {
            // Coming back from the assess or thank screen reloads the thread with refresh,
            // whatever the result code.
            loadDataList(false, true);
        } else if (requestCode == RequestCode.REQCODE_THANK_DOCTOR) {
            loadDataList(false, true);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private android.widget.AdapterView.OnItemLongClickListener mOnItemLongClickListener = new android.widget.AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Header views shift list positions, so the header count is subtracted before the item
            // lookup.
            int headerCnt = mCommonListView.getListView().getHeaderViewsCount();
            Object item = parent.getItemAtPosition(position - headerCnt);
            if (item instanceof ProblemPost) {
                final ChoiceDialogFragment dialogFragment = new ChoiceDialogFragment();
                final ProblemPost post = (ProblemPost) item;
                // Copy is offered for content type 49, and resend and delete for removable posts.
                // With no buttons the press is not consumed and no menu opens.
                if (post.getContentType() == 49)
                    dialogFragment.addButton(R.drawable.myproblem_dialog_icon_copy, getString(R.string.myproblem_copy));
                if (post.removable()) {
                    dialogFragment.addButton(R.drawable.myproblem_dialog_icon_resend, getString(R.string.myproblem_resend));
                    dialogFragment.addButton(R.drawable.myproblem_dialog_icon_delete, getString(R.string.myproblem_delete));
                }
                if (dialogFragment.getButtonTitles().size() == 0)
                    return false;
                dialogFragment.setOnButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (post.getContentType() == 49
                                || post.getContentType() == 119
                                || post.getContentType() == 67) {

                        }
                        // The action is picked by comparing the tapped button's title with the
                        // string resources, not by its index.
                        String itemStr = dialogFragment.getButtonTitles().get(which);
                        if (itemStr.equals(getString(R.string.myproblem_copy))) { // 复制
                            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            // The copied text is the post's plain content.
                            cm.setText(getPlainContent(post));

                        } else if (itemStr.equals(getString(R.string.myproblem_resend))) { // 重新发送
                            Repost(post);

                        } else if (itemStr.equals(getString(R.string.myproblem_delete))) { // 删除
                            // Delete removes the post from the synced group only and rewrites the
                            // saved store, so it does not come back on the next load.
                            mSyncedPosts.remove(post);
                            updateContentList();
                            saveUnpostProblem();
                        } else if (itemStr.equals(getString(R.string.cancel))) { // 取消
                            dialog.cancel();
                        }
                    }
                });
                dialogFragment.setTitle(getString(R.string.myproblem_msg_operation));
                showDialog(dialogFragment, "");
                return true;
            }
            return false;
        }
    };

    protected void postContent() { // 发送消息
        // The send step runs on the main looper 20 ms later, after the current handler returns.
        new Handler(getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                ArrayList<GarsavioMediaUploaderNew.ToUploadTask> uploadsList = new ArrayList<GarsavioMediaUploaderNew.ToUploadTask>();
                for (int i = 0; i < mLocalPosts.size(); i++) {
                    LocalProblemPost post = (LocalProblemPost) mLocalPosts.get(i);
                    // Every pending post is set to status 49 before sending. Only posts of type
                    // 119 or 67 that have a local media path and no remote URI are uploaded, so a
                    // resent post whose upload had already succeeded is not uploaded again.
                    post.setStatus(49);
                    if ((post.getContentType() == 119 || post.getContentType() == 67)
                            && TextUtils.isEmpty(post.getRemoteURI()) && !TextUtils.isEmpty(post.getMediaURI()))
                        uploadsList.add(new GarsavioMediaUploaderNew.ToUploadTask(post.getMediaURI(), post.getContentType()));
                }

                // With nothing to upload, the commit happens right away. Otherwise it runs after a
                // successful upload. While an earlier commit is in flight, the posts wait for it.
                if (!mIsCommitting && uploadsList.size() > 0) {
                    // uploadMedia calls commitProblems only after a successful upload.
                    uploadMedia(uploadsList);
                } else if (!mIsCommitting) {
                    commitProblems();
                }
                // The list is refreshed whichever branch ran, so the new statuses show at once.
                updateContentList();
            }
        }, 20);
    }

    @Deprecated
    private boolean isContentValid() {
        // For STATUS_INITIAL the content is valid if any post is of type 119 or 67, or if the
        // other posts together have more than CONTENT_LENGTH_THRESHOLD characters: 10 fails and 11
        // passes. Every other status passes.
        if (getProblemStatus() == ProblemStatus.STATUS_INITIAL) {
            boolean hasMedia = false;
            int contentLen = 0;
            for (int i = 0; i < mLocalPosts.size(); i++) {
                LocalProblemPost post = (LocalProblemPost) mLocalPosts.get(i);
                if (post.getContentType() == 119
                        || post.getContentType() == 67) {
                    hasMedia = true;
                } else {
                    contentLen += post.getContent().length();
                }
            }
            return contentLen > CONTENT_LENGTH_THRESHOLD || hasMedia;
        } else {
            return true;
        }
    }

    private void uploadMedia(List<GarsavioMediaUploaderNew.ToUploadTask> uploadsList) {
        // A modal uploading dialog stays until the uploader calls back.
        showDialog(R.string.uploading_hint, DIALOG_UPLOADING);
        GarsavioMediaUploaderNew.MediaUploadListener listener = new GarsavioMediaUploaderNew.MediaUploadListener() {

            @Override
            public void onUploadReturn(Collection<GarsavioMediaUploaderNew.ToUploadTask> tasks, Exception e) {
                dismissDialog(DIALOG_UPLOADING);
                // Uploaded URLs are copied onto every pending post with the same content type and
                // media path, on failure too, so a partial upload is not lost.
                for (GarsavioMediaUploaderNew.ToUploadTask task : tasks) {
                    for (ProblemPost p : mLocalPosts) {
                        LocalProblemPost post = (LocalProblemPost) p;
                        if (post.getContentType() == task.contentType && task.path.equals(post.getMediaURI())) {
                            post.setRemoteURI(task.uploadedUrl);
                        }
                    }
                }
                // On failure the pending posts move to the synced group as failed, unsynchronized
                // posts, added once, and mLocalPosts is emptied. An IOException gets its own
                // message.
                if (e != null) {
                    if (e instanceof java.io.IOException) {
                        showToast("上传失败，可能是您的SD卡存在问题");
                    } else {
                        showToast("上传失败");
                    }
                    for (ProblemPost post : mLocalPosts) {
                        ((LocalProblemPost) post).setSynchronized(false);
                        post.setStatus(119);
                        if (!mSyncedPosts.contains(post)) {
                            mSyncedPosts.add(post);
                        }
                    }
                    mLocalPosts.clear();
                    updateContentList();
                } else {
                    // Commit only after a successful upload, so each media post has its remote URI
                    // by then.
                    commitProblems();
                }

            }

        };
        GarsavioMediaUploaderNew.uploadMedia(uploadsList, listener, this);
    }

    protected void commitProblems() {
        // For a new problem: with no id yet the problem is created with the selected patient, and
        // with an id only the doctor type is changed. Nothing is sent while mDoctorType is empty.
        if (mIsNewProblem) {
            if (!TextUtils.isEmpty(mDoctorType)) {
                if (TextUtils.isEmpty(getProblemId())) {
                    // 网络请求
                    if (mSelectedPatient == null) {
                        showToast("监控对象不存在，无法追问");
                    } else {
                        WebOperation.WebOperationCallback callback = new CreateNewProblemCallback();
                        getScheduler().sendOperation(
                                new CreateFreeProblemOperation(mSelectedPatient, mLocalPosts, false, callback));
                    }

                } else {
                    WebOperation.WebOperationCallback callback = new ChangeDocTypeCallback();
                    getScheduler().sendOperation(new ChangeProblemDocTypeOperation(getProblemId(), mDoctorType, callback));
                }
            }

        } else {

            // For follow-ups, mType 0 needs a selected patient and sends the health-data checkbox
            // state. Other types append by mCYQuestionID when mFrom is 0, and by problem id
            // otherwise.
            if (mType == 0) {
                if (mSelectedPatient == null) {
                    showToast("监控对象不存在，无法追问");
                } else {
                    WebOperation.WebOperationCallback callback = new MatAppendProblemCallback();
                    getScheduler().sendOperation(
                            new CreateFreeProblemOperation(getProblemId(), mSelectedPatient, mLocalPosts, mShowHealthDataCB.isChecked(), callback));
                }
            } else {
                WebOperation.WebOperationCallback callback = new AppendProblemCallback();
                getScheduler().sendOperation(
                        new AppendProblemOperation(mFrom == 0 ? mCYQuestionID : getProblemId(), mLocalPosts, mSelectedPatient, callback)
                );
            }

        }
    }

    private void showCommitProblemResult(String response) {
        // The single text goes in as the error argument, with a null response and channel id -1.
        showCommitProblemResult(null, response, -1, null, null);
    }

    @Deprecated
    private void showCommitProblemResult(String response, String error, final int channelId,
            final String channelName, final String channelType) {
        // The values are kept for a replay after payment, and the bottom panel is refreshed so it
        // picks up state such as mExceedFreeLimitStr.
        if (!mIsPhoneProblem) {
            mCommitResponse = response;
            mCommitError = error;
            mCommitChannelId = channelId;
            mCommitChannelName = channelName;
            mCommitChannelType = channelType;
            updateBottomPanel();
        }
    }

    @Deprecated
    private void gotoPayForBetterDoctor(String type) {
        // Passes the problem id, the number 6 and the given type with REQCODE_ADD_PAY.
        // onActivityResult in this class has no branch for that code, so the result goes to the
        // base class.
        NV.or(this, RequestCode.REQCODE_ADD_PAY, ClinicAskAppendPayActivity.class, "f1", getProblemId(),
                "g9", Integer.valueOf(6),
                "z4", type);
    }

    private void setPatientProfile() {
        final ArrayList<PatientProfileInfo> patientList = PatientProfileManager
                .getInstance().getLocalData();
        // A null local list means patients are not loaded yet: the row is hidden and the remote
        // list is fetched, stored and checked again. A failed fetch or a null result leaves the
        // row hidden.
        if (patientList == null) {
            mProfileLayout.setVisibility(View.GONE);
            PatientProfileManager.getInstance().getRemoteData(this, new DataManager.OnGetRemoteDataListener() {
                @Override
                public void onGetRemoteDataFinish(Object result, Exception exception) {
                    if (exception == null && result != null) {
                        ArrayList<PatientProfileInfo> infos = (ArrayList<PatientProfileInfo>) result;
                        PatientProfileManager.getInstance().setPatientProfiles(infos);
                        setPatientProfile();
                    }
                }
            });
        } else {
            mProfileLayout.setVisibility(View.VISIBLE);
            // An empty list turns the row into an add-patient prompt; otherwise its text is left
            // as it is.
            if (patientList.size() == 0) {
                ((TextView) mProfileLayout.findViewById(R.id.myproblem_textview_patient_profile))
                        .setText(R.string.add_patient);
            }
        }
    }

    // 显示提问人
    private void showPatientInfo() {
        // Shows name, gender and age joined by commas; does nothing while no patient is selected.
        if (mSelectedPatient != null) {
            ((TextView) mProfileLayout.findViewById(R.id.myproblem_textview_patient_profile))
                    .setText(mSelectedPatient.getPatientName() + ",  " + mSelectedPatient.getGender() + ",  "
                            + mSelectedPatient.getPatientAge());
        }
    }

    private JSONObject localPost2JSONObject(LocalProblemPost post) throws JSONException {
        // jsonObject2LocalPost reads these same keys back. With org.json, putting a null value
        // removes the key, so null strings come back as empty strings.
        JSONObject jo = new JSONObject();
        jo.put("content", post.getContent());
        jo.put("user_type", post.getUserType());
        jo.put("content_type", post.getContentType());
        jo.put("media_uri", post.getMediaURI());
        jo.put("formatted_content", post.getFormattedContent());
        jo.put("status", post.getStatus());
        jo.put("post_id", post.getPostId());
        jo.put("remote_uri", post.getRemoteURI());
        jo.put("is_synchronized", post.isSynchronized());
        return jo;
    }

    private LocalProblemPost jsonObject2LocalPost(JSONObject jo) throws JSONException {
        LocalProblemPost lp = new LocalProblemPost();
        // user_type, content_type, post_id and is_synchronized are required and throw
        // JSONException when missing, which makes loadUnpostProblem skip that entry. The string
        // keys default to "" and status defaults to 0.
        lp.setContent(jo.optString("content"));
        lp.setUserType(jo.getInt("user_type"));
        lp.setContentType(jo.getInt("content_type"));
        lp.setMediaURI(jo.optString("media_uri"));
        lp.setFormattedContent(jo.optString("formatted_content"));
        lp.setStatus(jo.optInt("status"));
        lp.setPostId(jo.getInt("post_id"));
        lp.setRemoteURI(jo.optString("remote_uri"));
        lp.setSynchronized(jo.getBoolean("is_synchronized"));
        return lp;
    }

    private ArrayList<ProblemPost> loadUnpostProblem() {
        ArrayList<ProblemPost> posts = new ArrayList<>();
        SharedPreferences sp = getSharedPreferences(SHARE_PREF_UNPOST_PROBLEMS, MODE_PRIVATE);
        // The saved posts are read once: the entry is deleted as soon as it is found, before
        // parsing, so even an unparsable entry is gone afterwards.
        String str = sp.getString(getProblemId(), null);
        if (str != null) {
            sp.edit().remove(getProblemId()).commit();
        } else {
            return posts;
        }
        JSONArray ja = null;
        try {
            // A value that is not a JSON array gives an empty list, and an element that fails to
            // convert is skipped while the others load.
            ja = new JSONArray(str);
        } catch (JSONException e1) {
            e1.printStackTrace();
            return posts;
        }
        for (int i = 0; i < ja.length(); i++) {
            try {
                JSONObject jo = ja.getJSONObject(i);
                LocalProblemPost post = jsonObject2LocalPost(jo);
                posts.add(post);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return posts;
    }

    private void saveUnpostProblem() {
        JSONArray ja = new JSONArray();
        // From the synced group only failed local posts, with isSynchronized false, are saved;
        // from mLocalPosts every pending post is saved, since a commit may still be in flight.
        for (ProblemPost post : mSyncedPosts) {
            if (post instanceof LocalProblemPost && !((LocalProblemPost) post).isSynchronized()) {
                LocalProblemPost localPost = (LocalProblemPost) post;
                try {
                    JSONObject jo = localPost2JSONObject(localPost);
                    ja.put(jo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        for (ProblemPost post : mLocalPosts) {
            LocalProblemPost localPost = (LocalProblemPost) post;
            try {
                JSONObject jo = localPost2JSONObject(localPost);
                ja.put(jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        SharedPreferences sp = getSharedPreferences(SHARE_PREF_UNPOST_PROBLEMS, MODE_PRIVATE);
        // The entry for the current problem id is overwritten each time, with an empty array when
        // nothing is pending or failed.
        sp.edit().putString(getProblemId(), ja.toString()).commit();
    }

    private void clearUnpostProblem(String problemId) {
        SharedPreferences sp = getSharedPreferences(SHARE_PREF_UNPOST_PROBLEMS, MODE_PRIVATE);
        // Removes the saved entry for the given id; other problems' entries stay.
        sp.edit().remove(problemId).commit();
    }

    /**
     * 重新发送：the failed local post leaves the synced group and is sent again with the pending
     * posts. If it fails again, the upload or commit failure puts it back.
     */
    private void Repost(ProblemPost post) {
        // The post is reset to synchronized and status 49 before it joins the pending list, so it
        // looks like a fresh post until the commit returns.
        LocalProblemPost localPost = (LocalProblemPost) post;
        mSyncedPosts.remove(localPost);
        localPost.setSynchronized(true);
        localPost.setStatus(49);
        mLocalPosts.add(localPost);
        updateContentList();
        postContent();
    }

    private void showRepostDialog(final ProblemPost post) {
        // A local post gets a resend confirmation, where button 0 resends and any other closes; a
        // remote post opens in the viewer.
        if (post instanceof LocalProblemPost) {
            final AlertDialogFragment dialogFragment = new AlertDialogFragment();
            dialogFragment
                    .setTitle(getString(R.string.myproblem_resend))
                    .setMessage(getString(R.string.myproblem_confirm_resend))
                    .setButtons(getString(R.string.myproblem_resend), getString(R.string.cancel))
                    .setOnButtonClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) { // 重新发送
                                if (post.getContentType() == 49
                                        || post.getContentType() == 119
                                        || post.getContentType() == 67) {

                                }
                                Repost(post);
                            } else { // 取消
                                dialogFragment.dismiss();
                            }
                        }
                    }).show(getSupportFragmentManager(), "");
        } else if (post instanceof RemoteProblemPost) {
            viewProblemPost(post);
        }
    }

    private void shareProblem() {
        // The share text is the prefix plus the problem title, or the prefix alone before the
        // detail is loaded. The URL ends with mCYQuestionID when mFrom is 0 and with the problem
        // id otherwise.
        String title = "";
        if (mProblemDetail != null) {
            title = mProblemDetail.getProblemTitle();
        }
        String shareText = getShareTextPrefix() + title;
        String shareUrl = getString(R.string.problem_share_url)
                + (mFrom == 0 ? mCYQuestionID : getProblemId());
        // The SMS share gets "text url" as one string, and the session share gets the title, text,
        // an empty third argument and the URL.
        SNSDialogFragment dialogFragment = new SNSDialogFragment(this).addSMSshare(shareText + " " + shareUrl)
                .addWXSessionSharePlatform(title, shareText, "", shareUrl);
        showDialog(dialogFragment, "");

    }

    private void analysisProblem() {
        // Nothing happens without a problem id. A problem without a loaded title gets a toast;
        // otherwise the related-content search opens for the same id that sharing uses.
        if (!TextUtils.isEmpty(getProblemId())) {
            if (mProblemDetail == null || TextUtils.isEmpty(mProblemDetail.getProblemTitle())) {
                showToast("请先描述您的问题，再做智能分析");
            } else {
                NV.o(this, Level2SearchResultActivity.class, "z0", mFrom == 0 ? mCYQuestionID : getProblemId(), "z1", "", "z4", "related_content", "k1", 10);
            }
        }
    }

    private void setDocHeaderReferral(TextView textView) {
        textView.setText(R.string.ask_referral);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundResource(R.drawable.button_bkg_cyan);
        textView.setClickable(true);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The referral button opens the doctor ask screen for the same doctor, with extra
                // "z4" set to true.
                NV.o(MineProblemDetailActivity361.this, ClinicDoctorAskActivity.class,
                        "z4", Boolean.valueOf(true),
                        "f4", mProblemDetail.getDoctorId(),
                        "f5", mProblemDetail.getDoctorName());
            }
        });
    }

    private void setDocHeaderThanks(TextView textView) {
        textView.setText(R.string.thank_doctor_activity_title);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(getResources().getColor(R.color.input_bottombar_thank_bg));
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.problem_header_thank_doc, 0, 0, 0);
        textView.setClickable(true);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The thank button passes REQCODE_THANK_DOCTOR like the bottom-bar thank button,
                // so onActivityResult reloads the thread afterwards.
                NV.or(MineProblemDetailActivity361.this, RequestCode.REQCODE_THANK_DOCTOR,
                        ThankDoctorActivity.class, "f4",
                        mProblemDetail.getDoctorId(), "f1", mProblemDetail.getProblemId());
            }
        });

    }

    private void setDocHeaderAssess(TextView textView) {
        textView.setText(R.string.myproblem_assess);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(getResources().getColor(R.color.input_bottombar_assess_bg));
        // Clears any drawable left by setDocHeaderThanks, because the same TextView is reused for
        // every header state.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        textView.setClickable(true);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoAssessActivity();
            }
        });

    }

    protected void gotoAssessActivity() {
        // Does nothing before the detail is loaded. When mFrom is not 0 and the detail has a
        // doctor, its doctor fields are used directly. Otherwise the doctor detail is fetched
        // first behind a blocking dialog, and the problem is passed by mCYQuestionID when the
        // detail has one.
        if (mProblemDetail == null)
            return;
        if (mFrom != 0 && mProblemDetail.getDoctor() != null) {
            NV.or(MineProblemDetailActivity361.this, RequestCode.REQCODE_ASSESS,
                    ProblemAssessActivity.class, "f4",
                    mProblemDetail.getDoctorId(), "f1",
                    mProblemDetail.getProblemId(), "f5",
                    mProblemDetail.getDoctorName(), "g0",
                    mProblemDetail.getDoctorTitle(), "g8",
                    mProblemDetail.getDoctorImageUrl(), "z13",
                    mProblemDetail.getDoctor().mGoodAt);
        } else {
            getScheduler().sendBlockOperation(this,
                    new GetDoctorDetailOperation(mProblemDetail.getDoctorId(), new WebOperation.WebOperationCallback() {

                        @Override
                        public void operationExecutedSuccess(WebOperation op,
                                WebOperation.WebOperationRequestResult result) {
                            DoctorDetail doc = (DoctorDetail) result.getData();
                            NV.or(MineProblemDetailActivity361.this,
                                    RequestCode.REQCODE_ASSESS, ProblemAssessActivity.class, "f4",
                                    mProblemDetail.getDoctorId(),
                                    "f1",
                                    !TextUtils.isEmpty(mProblemDetail.mCYQuestionID) ? mProblemDetail.mCYQuestionID
                                            : mProblemDetail.getProblemId(),
                                    "f5", doc.getDoctorName(),
                                    "g0", doc.getDoctorTitle(),
                                    "g8", doc.getDoctorImage(),
                                    "z13",
                                    doc.getSpeciality());

                        }

                        @Override
                        public void operationExecutedFailed(WebOperation webOperation, Exception e) {
                            showToast(e != null ? e.toString() : "医生信息查询失败");
                        }
                    }), "医生信息查询中");
        }
    }

    private boolean hasDoctorReply() {
        // A doctor reply is judged only by whether the base class has a doctor id.
        return !TextUtils.isEmpty(getDoctorId());
    }

    private boolean needShowDoctorHeader() {
        // Needs mProblemDetail to be non-null. The header appears only when both the detail and
        // the base class have a doctor id and the problem is not assessed.
        return !TextUtils.isEmpty(mProblemDetail.getDoctorId()) && hasDoctorReply()
                && ProblemStatus.STATUS_ASSESSED != mProblemDetail.getProblemStatus();
    }

    private void setDocHeaderBuyVip(TextView textView) {
        textView.setText(R.string.sign_up_vip);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundResource(R.drawable.button_bkg_cyan);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        textView.setClickable(true);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchAndUpdateVipIntro();
            }
        });
    }

    protected void fetchAndUpdateVipIntro() {
        // Fetches the VIP payment info with a GET behind a blocking dialog and opens
        // VipPayActivity with REQCODE_APPEND_PAY, so a paid result replays the stored commit
        // result in onActivityResult. Failures are handled by EmptyWebOperationCallback.
        SimpleOperation sor = new SimpleOperation("/api/vip/payment_info/", VipIntro.class,
                new String[0], G7HttpMethod.GET, new EmptyWebOperationCallback(getApplication()) {

            @Override
            public void operationExecutedSuccess(WebOperation operation,
                    WebOperation.WebOperationRequestResult result) {
                VipIntro vipInfo = (VipIntro) result.getData();
                NV.or(MineProblemDetailActivity361.this, RequestCode.REQCODE_APPEND_PAY,
                        VipPayActivity.class, "vip1", vipInfo,
                        "vip_use_phone", Boolean.valueOf(true), "z4", Integer.valueOf(1));

            }

            @Override
            public void operationExecutedFailed(WebOperation op, Exception ex) {
                super.operationExecutedFailed(op, ex);
            }

        });
        getScheduler().sendBlockOperation(this, sor, getString(R.string.submitting));

    }

    public abstract class CommitProblemCallback implements WebOperation.WebOperationCallback {
        // The posts this commit sends. Posts added while it is in flight are sent once it returns.
        private final ArrayList<ProblemPost> mCommittedPosts = new ArrayList<>(mLocalPosts);

        public CommitProblemCallback() {
            // The snapshot field initializer runs before this body, so the posts and the flag are
            // both taken at construction, right before the operation is sent.
            mIsCommitting = true;
        }

        @Override
        public void operationExecutedSuccess(WebOperation op, WebOperation.WebOperationRequestResult result) {
            // Resent posts are already in the synced group, so they are removed first and added
            // again once, marked synchronized with status 65.
            mSyncedPosts.removeAll(mCommittedPosts);
            for (ProblemPost post : mCommittedPosts) {
                ((LocalProblemPost) post).setSynchronized(true);
                post.setStatus(65);
            }
            mSyncedPosts.addAll(mCommittedPosts);
            mLocalPosts.removeAll(mCommittedPosts);
            mIsCommitting = false;
            // The first-post toast is checked before processResponseData, which can move a new
            // problem to STATUS_NEW.
            if (getProblemStatus() == ProblemStatus.STATUS_INITIAL || getProblemStatus() == ProblemStatus.STATUS_EMPTY) {
                showToast(R.string.myproblem_first_post_toast);
            }
            User user = User.getUser(MineProblemDetailActivity361.this);
            user.appendProblem(); // 追问更新user中的数据
            // The subclass handles the result before the store is rewritten and the list reloads,
            // so CreateNewProblemCallback's new problem id is the key that saveUnpostProblem
            // writes.
            processResponseData(result.getData());
            saveUnpostProblem();
            loadDataList(false, true);
            // Posts added while this commit was in flight are sent now.
            if (mLocalPosts.size() > 0) {
                postContent();
            }
        }

        @Override
        public void operationExecutedFailed(WebOperation op, Exception ex) {
            // On failure every post this commit sent becomes a failed, unsynchronized post in the
            // synced group, added once, and the store is rewritten.
            for (ProblemPost post : mCommittedPosts) {
                ((LocalProblemPost) post).setSynchronized(false);
                // Status 119 marks the failed post, and its warning button offers a resend through
                // showRepostDialog.
                post.setStatus(119);
                if (!mSyncedPosts.contains(post)) {
                    mSyncedPosts.add(post);
                }
                if (post.getContentType() == 119 || post.getContentType() != 67) {

                }
            }
            // Only the posts this commit sent leave the pending list; newer ones are sent by the
            // postContent call below.
            mLocalPosts.removeAll(mCommittedPosts);
            mIsCommitting = false;
            updateContentList();
            saveUnpostProblem();
            if (mLocalPosts.size() > 0) {
                postContent();
            }
        }

        /**
         * Called on success with the operation's result data, before the store is rewritten and
         * the list reloads.
         */
        protected abstract void processResponseData(Object data);

    }

    public class CreateNewProblemCallback extends CommitProblemCallback {
        @Override
        protected void processResponseData(Object data) {
            // The user loses the free flag and a local "first_problem" broadcast is sent. The
            // saved posts are cleared under the old empty id before setProblemId, then the id and
            // STATUS_NEW are set and mIsNewProblem is cleared, so later commits append.
            User user = User.getUser(MineProblemDetailActivity361.this);
            user.setHasFree(false);
            Intent intent = new Intent();
            intent.setAction("first_problem");
            LocalBroadcastManager.getInstance(MineProblemDetailActivity361.this).sendBroadcast(intent);
            clearUnpostProblem(getProblemId()); // 问题创建成功, 清空unpost
            CreateFreeProblemResult itemData = (CreateFreeProblemResult) data;
            setProblemId(itemData.problemId);
            mIsNewProblem = false;
            setProblemStatus(ProblemStatus.STATUS_NEW);
            if (!mDoctorType.equals("n")) {
                mNeedToPay = true;
            }
            showCommitProblemResult(itemData.response, "", itemData.channelInfoId, itemData.channelInfoName,
                    itemData.channelInfoType);
        }
    }

    public class ChangeDocTypeCallback extends CommitProblemCallback {
        @Override
        protected void processResponseData(Object data) {
            // The result is read as a CreateNewProblemOperation result; payment is flagged for any
            // doctor type other than "n".
            CreateNewProblemOperation.CreateProblemResult itemData = (CreateNewProblemOperation.CreateProblemResult) data;
            if (!mDoctorType.equals("n")) {
                mNeedToPay = true;
            }
            showCommitProblemResult(itemData.response, "", itemData.channelInfoId, itemData.channelInfoName,
                    itemData.channelInfoType);
        }
    }

    public class AppendProblemCallback extends CommitProblemCallback {
        @Override
        protected void processResponseData(Object data) {
            // The exceed-limit text goes to showCommitProblemResult. The status becomes STATUS_NEW
            // only when the thread has a doctor reply.
            AppendProblemOperation.AppendProblemResult result = (AppendProblemOperation.AppendProblemResult) data;
            showCommitProblemResult(result.exceed_limit_string);
            if (hasDoctorReply())
                setProblemStatus(ProblemStatus.STATUS_NEW);
        }
    }

    public class MatAppendProblemCallback extends CommitProblemCallback {
        @Override
        protected void processResponseData(Object data) {
            MatOperation.MatResonseJsonObject itemData = (MatOperation.MatResonseJsonObject) data;
            // The status moves to STATUS_NEW only if the response JSON has a "questionID" string
            // and the thread has a doctor reply; otherwise it is left as it was.
            String responseJson = itemData.responseJsonStr;
            try {
                new JSONObject(responseJson).getString("questionID");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            if (hasDoctorReply())
                setProblemStatus(ProblemStatus.STATUS_NEW);
        }
    }

    @Override
    protected boolean isMember() {
        // Extras are parsed again for STATUS_INITIAL problems. Membership holds for a VIP user,
        // for a user with a free question, or for an existing problem without an exceed-limit
        // text.
        if (getProblemStatus() == ProblemStatus.STATUS_INITIAL)
            parseExtras();
        User user = User.getUser(this);
        return user.isVip() || user.isHasFree()
                || (getProblemStatus() != ProblemStatus.STATUS_INITIAL && TextUtils.isEmpty(mExceedFreeLimitStr));

    }
}
