/*
 * Shows a weight-loss program ranking fetched in one server request and marks the user's own row.
 * It lays the screen out either as a final result, with before/after photos, a share-comparison
 * option and a restart button, or as an in-progress ranking, with an icon layout and a short-lived
 * rank-change splash. Photos picked through ChoosePhotoDialogFragment are first uploaded by
 * GarsavioMediaUploader; their URLs are then sent with LoseWeightModInfoOperation, after which the
 * list reloads. Sharing takes two steps: a share operation fetches a link, and only its success
 * opens the social-share dialog. The load callback stores mRankingResult, which sharing reads, and
 * an icon upload stores mIconUrl, which the post-photo update sends along.
 */
package me.garsavio.mediacenter.healthprogram.loseweight;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import me.garsavio.G7Annotation.Adapter.GroupedAdapter;
import me.garsavio.G7Annotation.Adapter.HomoCellAdapter;
import me.garsavio.G7Annotation.Annotation.BroadcastResponder;
import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Service.SV;
import me.garsavio.base.dialog.ChoosePhotoDialogFragment;
import me.garsavio.base.fragment.RemoteDataListFragment;
import me.garsavio.base.image.WebImageView;
import me.garsavio.base.sns.SNSDialogFragment;
import me.garsavio.base.sns.SinaWeiboSharePlatform;
import me.garsavio.cyutil.image.ImageUtils;
import me.garsavio.cyutil.os.DeviceUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.mediacenter.healthprogram.data.HealthPlanLocalPushManager;
import me.garsavio.mediacenter.healthprogram.data.HealthProgram;
import me.garsavio.mediacenter.healthprogram.loseweight.operations.LoseWeightModInfoOperation;
import me.garsavio.mediacenter.healthprogram.loseweight.operations.LoseWeightRankingListOperation;
import me.garsavio.mediacenter.healthprogram.loseweight.operations.LoseWeightRankingListOperation.LoseWeightRankingItem;
import me.garsavio.mediacenter.healthprogram.loseweight.operations.LoseWeightRankingListOperation.LoseWeightRankingResult;
import me.garsavio.mediacenter.healthprogram.loseweight.operations.LoseWeightRankingShareOperation;
import me.garsavio.mediacenter.healthprogram.loseweight.operations.LoseWeightRankingShareOperation.LoseWeightRankingShareResult;
import me.garsavio.mediacenter.healthprogram.operations.HealthProgramSubscribeOperation;
import me.garsavio.mediacenter.healthprogram.operations.HealthProgramSubscribeOperation.Params;
import me.garsavio.model.app.NetworkConfig;
import me.garsavio.model.network.GarsavioMediaUploader;
import me.garsavio.model.network.CoinTaskShareOperation;
import me.garsavio.model.network.EmptyWebOperationCallback;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.WebOperation.WebOperationCallback;
import me.garsavio.model.network.WebOperation.WebOperationRequestResult;
import me.garsavio.model.utils.RefreshService;
import me.garsavio.widget.dialog.AlertDialogFragment;
import me.garsavio.widget.widget.ListStatus;

/**
 * These overrides of RemoteDataListFragment supply the ranking request, the row adapter and the
 * result callback; the layout comes from the annotation.
 */
@ContentView(idStr = "fragment_lose_weight_ranking")
public class LoseWeightRankingFragment extends RemoteDataListFragment<LoseWeightRankingItem> {
    /**
     * Share image file names, appended to SHARE_IMAGE_HOST_PATH. share() picks the fail pair for a
     * '+' sign or an unknown sign, and the success pair only for '-'.
     */
    private static final String SHARE_IMAGE_ICON_RANKING_FAIL = "lose_weight_share_icon_ranking_fail.jpg";
    private static final String SHARE_IMAGE_ICON_RANKING_SUCC = "lose_weight_share_icon_ranking_success.jpg";
    private static final String SHARE_IMAGE_RANKING_FAIL = "lose_weight_share_ranking_fail.jpg";
    private static final String SHARE_IMAGE_RANKING_SUCC = "lose_weight_share_ranking_success.jpg";
    private static final String SHARE_IMAGE_HOST_PATH = "http://media.health-app.example/static/";
    /**
     * Views are bound by id through the annotations, and the load callback uses most of them
     * without null checks, so they must exist in the layout.
     */
    @ViewBinding(idStr = "loseweightranking_layout_final")
    private View mFinalView;
    @ViewBinding(idStr = "loseweightranking_layout_icon")
    private View mIconLayout;
    @ViewBinding(idStr = "loseweightranking_iv_icon")
    private ImageView mIconView;
    @ViewBinding(idStr = "loseweightranking_layout_list")
    private View mListLayout;
    @ViewBinding(idStr = "loseweightranking_iv_photo_post")
    private WebImageView mPostPhotoView;
    @ViewBinding(idStr = "loseweightranking_iv_photo_pre")
    private WebImageView mPrePhotoView;
    /**
     * Intent extras. The program object may be absent, but mProgramId is unboxed in onceMore and
     * dereferenced in the upload requests, so it must be present.
     */
    @IntentArgs(key = "hp7")
    protected HealthProgram mProgram;
    @IntentArgs(key = "hp5")
    protected Integer mProgramId;
    @ViewBinding(idStr = "loseweightranking_layout_ranking")
    private View mRankingLayout;
    @ViewBinding(idStr = "loseweightranking_layout_share_compare")
    private View mShareCompareLayout;
    @ViewBinding(idStr = "loseweightranking_rb_compare_rb")
    private CheckBox mShareCompareRadion;
    /**
     * Sent with both the ranking request and the share request, the latter as a decimal string.
     */
    @IntentArgs(key = "hp6")
    protected int mTipId;
    @ViewBinding(idStr = "loseweightranking_textview_title")
    private TextView mHeadView;

    /**
     * Set once the rank-change splash has been shown, so later reloads of this fragment instance
     * do not show it again.
     */
    private boolean mSplashShowed = false;
    /**
     * Filled by the share operation's success callback just before share() reads its link.
     */
    private LoseWeightRankingShareResult mRaningShareResult;
    /**
     * Latest ranking from the load callback. It is kept when a success arrives with a null result,
     * and sharing does nothing while it is null.
     */
    private LoseWeightRankingResult mRankingResult;
    /**
     * Server URL of the icon uploaded in this fragment instance. It is null until then and is sent
     * as is by modPostPhoto.
     */
    private String mIconUrl;

    @Override
    protected void initView(View view) {
        super.initView(view);
        getListView().setDivider(getResources().getDrawable(R.drawable.list_divider));
        // The divider height is 0.5dp truncated to whole pixels: density 2.0 gives 1px, while
        // density 1.5 gives 0.75, which becomes 0px.
        getListView().setDividerHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 0.5f, getResources().getDisplayMetrics()));
        // A path saved by an earlier upload or by onceMore is shown as an 80dp square thumbnail
        // (160px at density 2.0). The path is stored as the icon's tag, which onUploadIconClicked
        // later reads as the file to upload.
        String uri = LoseWeightDataManager.getPhotoPath(getActivity());
        if (uri != null) {
            int size = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
            Bitmap bitmap = ImageUtils.getThumb(uri, size, size);
            if (bitmap != null && mIconView != null) {
                mIconView.setImageBitmap(bitmap);
                mIconView.setTag(uri);
            }
        }
    }

    /**
     * Asks for confirmation before restarting the program, offering cancel and OK buttons.
     */
    private void showOnceMoreDialog() {
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setTitle(getString(R.string.loseweight_ranking_once_more));
        dialog.setMessage(getString(R.string.loseweight_ranking_once_more_msg));
        dialog.setButtons(getString(R.string.cancel), getString(R.string.ok));
        dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a click reported as index 1 starts onceMore; any other index does nothing
                // here.
                switch (which) {
                    case 1:
                        onceMore();
                        break;
                }
            }
        });
        showDialog(dialog, "");
    }

    /**
     *  再来一遍
     */
    private void onceMore() {
        // Subscribes to the same program again. Success sends the user home and into the subscribe
        // screen; failure is left to EmptyWebOperationCallback.
        Params queue = new Params(mProgramId);
        HealthProgramSubscribeOperation onceMore = new HealthProgramSubscribeOperation(queue,
                new EmptyWebOperationCallback(getActivity().getApplication()) {
                    @Override
                    public void operationExecutedSuccess(WebOperation operation,
                            WebOperationRequestResult result) {
                        super.operationExecutedSuccess(operation, result);
                        // Flags HEALTH_PROGRAM_LIST for refresh.
                        RefreshService.setRefresh(RefreshService.Key.HEALTH_PROGRAM_LIST);
                        // A post photo picked in the final layout keeps its local path as the view
                        // tag. Saving it here lets initView of the next round show it as the
                        // starting icon.
                        if (mPostPhotoView.getTag() != null) {
                            // save photo path
                            LoseWeightDataManager.setPhotoPath(getActivity(), (String) mPostPhotoView.getTag());
                        }

                        // The current activity finishes, then home opens with CLEAR_TOP, and the
                        // subscribe screen is pushed on top of home.
                        getActivity().finish();
                        NV.of(getActivity(), Intent.FLAG_ACTIVITY_CLEAR_TOP,
                                "me.garsavio.GarsavioIntent.ACTION_HOME");
                        // Unboxing mProgramId throws if it is null; the id of mProgram takes
                        // precedence when mProgram is present.
                        int id = mProgramId;
                        if (mProgram != null) {
                            id = mProgram.getId();
                        }
                        NV.o(getActivity(), LoseWeightSubscribeActivity.class,
                                "z0", id);
                        // Marks local push plans as changed and starts the service named
                        // local_tip.
                        HealthPlanLocalPushManager.setHasChange(getActivity(), true);
                        SV.startService(getActivity(),"local_tip");
                    }

                });
        getScheduler().sendOperation(onceMore);
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        // Pull-to-refresh is off; in this class the list is reloaded by onRefresh after an upload
        // succeeds.
        return false;
    }

    /**
     * upload photo
     * 
     * @param filePath path of the photo to be upload
     */
    private void uploadPostPhoto(String filePath) {
        // The uploaded relative path is joined to the online image host as host + "/media/" +
        // path, so path abc.jpg becomes host/media/abc.jpg, which is then registered with
        // modPostPhoto. Only onSuccess is overridden.
        new GarsavioMediaUploader(getActivity()).fastUploadImage(filePath,
                new GarsavioMediaUploader.SimpleUploadListener() {
                    @Override
                    protected void onSuccess(GarsavioMediaUploader.ToUploadTask task) {
                        String url = new StringBuilder()
                                .append(NetworkConfig.getInstance(getAppContext()).onlineImageHost())
                                .append("/media/").append(task.uploadedUrl).toString();
                        modPostPhoto(url);
                    }
                });
    }

    /**
     * upload post photo info
     */
    private void modPostPhoto(String imgUrl) {
        // Success reloads the list so the photo state comes from the server; failure only shows a
        // toast.
        WebOperationCallback callback = new WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation operation,
                    WebOperationRequestResult result) {
                showToast("上传成功");
                onRefresh();
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception error) {
                showToast("上传失败");
            }
        };

        // Sends the post photo URL together with mIconUrl, which is null unless an icon was
        // uploaded earlier in this fragment instance. The blocking send shows the uploading hint
        // while it runs.
        LoseWeightModInfoOperation async = new LoseWeightModInfoOperation(mProgramId.toString(), imgUrl, mIconUrl,
                callback);
        getScheduler().sendBlockOperation(getActivity(), async, getActivity().getString(R.string.uploading_hint));

    }

    /**
     * share
     */
    @ClickResponder(idStr = "loseweightranking_btn_share")
    private void onShareClicked(View v) {
        // Sharing always starts by fetching a share link from the server; share() runs only after
        // that request succeeds.
        sendShareOperation();
    }

    /**
     * share info
     */
    private void share() {
        // Needs both mRankingResult and mRaningShareResult. It is called only from the share
        // operation's success callback, where both have been set.
        String title = mRankingResult.showMsg;
        // share image
        char sign = ' ';
        // Finds the user's own row by matching rank and takes the first character of its
        // lostWeight. Rows with a null rank are skipped, and if no row matches, the sign stays a
        // space.
        for (LoseWeightRankingItem item : mRankingResult.rankList) {
            if (item.rank != null && item.rank.equals(mRankingResult.rank)) {
                sign = item.lostWeight.charAt(0);
                break;
            }
        }
        String shareImageUrl = null;
        String miniIconUrl = null;
        // For example, lostWeight "-1.8" gives '-' and the success images, while "+0.5" or no
        // match gives the fail images.
        if (sign == '+') {
            shareImageUrl = SHARE_IMAGE_HOST_PATH + SHARE_IMAGE_RANKING_FAIL;
            miniIconUrl = SHARE_IMAGE_HOST_PATH + SHARE_IMAGE_ICON_RANKING_FAIL;
        } else if (sign == '-') {
            shareImageUrl = SHARE_IMAGE_HOST_PATH + SHARE_IMAGE_RANKING_SUCC;
            miniIconUrl = SHARE_IMAGE_HOST_PATH + SHARE_IMAGE_ICON_RANKING_SUCC;
        } else {
            shareImageUrl = SHARE_IMAGE_HOST_PATH + SHARE_IMAGE_RANKING_FAIL;
            miniIconUrl = SHARE_IMAGE_HOST_PATH + SHARE_IMAGE_ICON_RANKING_FAIL;
        }

        // share url
        String shareUrl = mRaningShareResult.shareLink;

        // The comment text is used only as the QZone summary.
        String comment = getString(R.string.loseweight_ranking_share_comment);
        // share listener
        final Activity activity = getActivity();

        // Weibo gets the title and link joined as one text, plus the large image. QZone gets the
        // title, comment, large image and link. WeChat gets the title twice, with the small icon
        // and the link.
        SNSDialogFragment dialogFragment = new SNSDialogFragment(getActivity())
                .addSinaWeiboPlatform(new StringBuilder(String.valueOf(title)).append(shareUrl).toString(), shareImageUrl,
                        new SinaWeiboSharePlatform.SinaWeiboShareCallback() {
                            @Override
                            public void onWeiboShareOK() {
                                // Toasts are posted through runOnUiThread of the activity captured
                                // before the dialog opened, so they show on the UI thread
                                // whichever thread reports the result.
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, R.string.share_success, Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }

                            @Override
                            public void onWeiboShareFailed(String msg) {
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, R.string.share_failed, Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }
                        }).addQZoneSharePlatform(title, comment, shareImageUrl, shareUrl, null)
                .addWXSharePlatform(title, title, miniIconUrl, shareUrl);
        showDialog(dialogFragment, "");
    }

    private void sendShareOperation() {
        // Without a loaded ranking there is nothing to share, so the click is ignored.
        if (mRankingResult == null) {
            return;
        }
        // share callback
        WebOperationCallback callback = new EmptyWebOperationCallback(getActivity().getApplication()) {
            @Override
            public void operationExecutedSuccess(WebOperation operation,
                    WebOperationRequestResult result) {
                // The share result must be stored before share() reads its shareLink.
                mRaningShareResult = (LoseWeightRankingShareResult) result.getData();
                share();
            }
        };

        // pk is 1 only when the comparison checkbox exists and is checked; otherwise it is 0. Its
        // layout is visible only in the final layout with a usable pre-photo.
        int pk = (mShareCompareRadion != null && mShareCompareRadion.isChecked()) ? 1 : 0;
        // The request carries the device id, the tip id as a string, the pk flag and the ranking
        // type from the last load.
        LoseWeightRankingShareOperation share = new LoseWeightRankingShareOperation(mProgramId,
                DeviceUtils.getInstance(getActivity()).getDeviceId(),
                "" + mTipId, pk, mRankingResult.type, callback);

        // Blocks the screen with an empty hint while the link is fetched.
        getScheduler().sendBlockOperation(getActivity(), share, "");
    }

    /**
     * set photo
     */
    @ClickResponder(idStr = "loseweightranking_iv_icon")
    private void onPhotoClicked(View v) {
        // Picks a photo, crops it 1:1 and puts it into mIconView. It does not upload; that is left
        // to the upload button.
        ChoosePhotoDialogFragment dialog = ChoosePhotoDialogFragment.getNewInstance();
        ChoosePhotoDialogFragment.PhotoCompletedCallBack callback = new ChoosePhotoDialogFragment.PhotoCompletedCallBack(mIconView);
        dialog.setPhotoCompletedCallback(callback);
        dialog.setNeedCrop(true, 1, 1);
        showDialog(dialog, "upload_icon");
    }

    /**
     * upload icon
     */
    @ClickResponder(idStr = "loseweightranking_btn_upload")
    private void onUploadIconClicked(View v) {
        // The tag holds the local path to upload; null or empty means no photo is ready.
        String uri = (String) mIconView.getTag();
        if (TextUtils.isEmpty(uri)) {
            showToast("请选择照片");
        } else {
            // The path is saved locally before the upload starts, so it is kept even if the upload
            // later fails.
            LoseWeightDataManager.setPhotoPath(getActivity(), uri);
            new GarsavioMediaUploader(getActivity()).fastUploadImage(uri,
                    new GarsavioMediaUploader.SimpleUploadListener() {
                        @Override
                        protected void onSuccess(GarsavioMediaUploader.ToUploadTask task) {
                            // The server URL is kept in mIconUrl so that a later post-photo update
                            // sends it too.
                            mIconUrl = new StringBuilder()
                                    .append(NetworkConfig.getInstance(getAppContext()).onlineImageHost())
                                    .append("/media/").append(task.uploadedUrl).toString();
                            uploadIcon(mIconUrl);
                        }
                    });
        }
    }

    /**
     * upload icon info
     */
    private void uploadIcon(String iconUrl) {
        WebOperationCallback callback = new WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation operation,
                    WebOperationRequestResult result) {
                showToast("上传成功");
                onRefresh();
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception error) {
                showToast("上传失败");
            }
        };

        // Updates only the icon: the post photo URL is sent as an empty string.
        LoseWeightModInfoOperation async = new LoseWeightModInfoOperation(mProgramId.toString(), "", iconUrl,
                callback);
        getScheduler().sendBlockOperation(getActivity(), async, getActivity().getString(R.string.uploading_hint));
    }

    @Override
    protected WebOperation getLoadDataWebOperation(int start, int offset) {
        // start and offset are not used, because the ranking comes in a single request; start is
        // still passed to the callback.
        return new LoseWeightRankingListOperation(mProgramId, mTipId,
                DeviceUtils.getInstance(getActivity()).getDeviceId(), getWebOperationCallback(start));
    }

    @Override
    protected GroupedAdapter getListAdapter() {
        // Tapping the user's own icon in a row picks a 1:1 cropped photo into mIconView. It then
        // uploads at once by calling onUploadIconClicked with a null view, which that method never
        // reads.
        LoseWeightRankingViewSetter viewSetter = new LoseWeightRankingViewSetter();
        viewSetter.setOnClickMyIconListener(new LoseWeightRankingViewSetter.OnClickMyIconListener() {
            @Override
            public void onClickMyIcon(View v) {
                ChoosePhotoDialogFragment dialog = ChoosePhotoDialogFragment.getNewInstance();
                ChoosePhotoDialogFragment.PhotoCompletedCallBack callback = new ChoosePhotoDialogFragment.PhotoCompletedCallBack(mIconView) {
                    @Override
                    protected void onSuccess(Uri uri, String filePath, Bitmap bitmap) {
                        super.onSuccess(uri, filePath, bitmap);
                        onUploadIconClicked(null);
                    }
                };
                dialog.setPhotoCompletedCallback(callback);
                dialog.setNeedCrop(true, 1, 1);
                showDialog(dialog, "");
            }
        });
        // Every row uses the same cell type, drawn by the view setter.
        return new HomoCellAdapter<LoseWeightRankingItem>(getActivity(), viewSetter);
    }

    @Override
    protected WebOperationCallback getWebOperationCallback(final int start) {
        // Only failures are passed to the base callback; success is handled entirely below.
        final WebOperationCallback defaultCallback = super.getWebOperationCallback(start);

        return new WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation operation,
                    WebOperationRequestResult result) {
                // The list is set idle first, whether or not data came back.
                setListStatus(ListStatus.STATE_IDLE);
                if (result != null) {
                    mRankingResult = (LoseWeightRankingResult) result.getData();
                }
                if (mRankingResult != null) {
                    mHeadView.setText(mRankingResult.rankTitle);
                    // rank is 1-based. Rank 3 with 5 items marks index 2 as isMe; rank 6 with 5
                    // items marks nothing.
                    if (mRankingResult.rankList != null
                            && mRankingResult.rankList.size() >= mRankingResult.rank) {
                        mRankingResult.rankList.get(mRankingResult.rank - 1).isMe = true;

                    }
                    // The list is rebuilt as a single untitled group, replacing any earlier rows.
                    mAdapter.clear();
                    mAdapter.addGroup("", mRankingResult.rankList);
                    mAdapter.notifyDataSetChanged();
                    // The final type selects the results layout; any other type selects the
                    // in-progress layout.
                    if (mRankingResult.type
                            .equals(LoseWeightRankingListOperation.LoseWeightRankingResult.TYPE_FINAL)) {
                        mHeadView.setText(R.string.loseweight_ranking_final_head);
                        // The icon layout is hidden for final results.
                        mIconLayout.setVisibility(View.GONE);
                        // without a usable pre-photo the comparison is hidden
                        if (TextUtils.isEmpty(mRankingResult.image.preImageUrl)
                                || "http://trunk.test.example/media/".equals(mRankingResult.image.preImageUrl)) {
                            mFinalView.setVisibility(View.GONE);
                            mShareCompareLayout.setVisibility(View.GONE);
                        } else {
                            mFinalView.setVisibility(View.VISIBLE);
                            mShareCompareLayout.setVisibility(View.VISIBLE);
                            // The pre photo is loaded from its URL, and the post photo becomes
                            // clickable so the user can pick, crop and upload a new one.
                            mPrePhotoView.setImageURL(mRankingResult.image.preImageUrl, getActivity());
                            mPostPhotoView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ChoosePhotoDialogFragment dialog = ChoosePhotoDialogFragment.getNewInstance();
                                    ChoosePhotoDialogFragment.PhotoCompletedCallBack callback = new ChoosePhotoDialogFragment.PhotoCompletedCallBack(mPostPhotoView) {
                                        @Override
                                        protected void onSuccess(Uri uri, String filePath, Bitmap bitmap) {
                                            super.onSuccess(uri, filePath, bitmap);
                                            // The local path is kept as the tag so that onceMore
                                            // can save it for the next round.
                                            mPostPhotoView.setTag(filePath);
                                            mPostPhotoView.setImageBitmap(bitmap);

                                            // upload photo info
                                            uploadPostPhoto(filePath);
                                        }
                                    };
                                    dialog.setPhotoCompletedCallback(callback);
                                    // Unlike the icon pickers, this crop sets no 1:1 ratio.
                                    dialog.setNeedCrop(true);
                                    showDialog(dialog, "");
                                }
                            });
                        }
                        // The button is looked up in the activity's layout, so the hosting
                        // activity must contain action_bar_button_navi. It is turned into the
                        // restart button.
                        Button rightBtn = (Button) getActivity().findViewById(R.id.action_bar_button_navi);
                        rightBtn.setVisibility(View.VISIBLE);
                        rightBtn.setBackgroundResource(R.drawable.button_bkg_gray_40);
                        rightBtn.setText(getString(R.string.loseweight_ranking_once_more));
                        rightBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showOnceMoreDialog();
                            }
                        });
                    } else {
                        mHeadView.setText(R.string.loseweight_ranking_head);
                        // The splash shows at most once per fragment instance, and only when the
                        // server sent a rankChange and shouldShowSplash allows it.
                        if (shouldShowSplash() && !mSplashShowed && mRankingResult.rankChange != null) {
                            final LoseWeightSplashFragment frag = new LoseWeightSplashFragment();
                            Bundle bundle = new Bundle();
                            // The rank change is passed under key z13 for the splash fragment to
                            // read.
                            bundle.putSerializable("z13", mRankingResult.rankChange);
                            frag.setArguments(bundle);
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            ft.replace(R.id.loseweightranking_layout_container, frag);
                            // commitAllowingStateLoss avoids the IllegalStateException that a
                            // plain commit throws once the activity state is saved, which a
                            // network callback can arrive after.
                            ft.commitAllowingStateLoss();
                            mSplashShowed = true;
                            // The splash is removed after 3000 ms. Any exception, such as from
                            // getActivity() returning null once the fragment is detached, is
                            // caught and ignored.
                            new Handler(getAppContext().getMainLooper()).postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                            FragmentManager fm = getActivity().getSupportFragmentManager();
                                                FragmentTransaction ft = fm.beginTransaction();
                                                ft.remove(frag);
                                                ft.commitAllowingStateLoss();
                                            } catch (Exception e) {
                                            }
                                        }
                                    }, 3000);

                        }
                        // In-progress layout: the icon layout is shown, and the final comparison
                        // and share option are hidden.
                        mIconLayout.setVisibility(View.VISIBLE);
                        mFinalView.setVisibility(View.GONE);
                        mShareCompareLayout.setVisibility(View.GONE);
                    }
                    // An existing image hides the icon layout in both layouts, overriding the
                    // visibility set just above.
                    if (mRankingResult.image.hasImage) {
                        mIconLayout.setVisibility(View.GONE);
                    }

                }

            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception error) {
                defaultCallback.operationExecutedFailed(operation, error);
            }
        };
    }

    /**
     * Hook that returns true; a subclass can override it to suppress the rank-change splash.
     */
    protected boolean shouldShowSplash() {
        return true;
    }

    @BroadcastResponder(action = "share_succeed")
    private void onShareSuccess(Context context, Intent intent) {
        CoinTaskShareOperation operation 
            = new CoinTaskShareOperation("jianfei", null);
        getScheduler().sendOperation(operation);
    }
}
