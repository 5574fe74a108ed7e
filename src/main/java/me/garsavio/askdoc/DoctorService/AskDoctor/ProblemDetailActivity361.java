/*
 * Shows one consultation problem as a grouped, pull-to-refresh conversation list and handles
 * tapping, playing, downloading and copying its posts. Each load fetches the whole problem by id,
 * which comes from the "f1" extra and is then replaced by any id the server returns. The success
 * callback clears the adapter and turns the detail into titled post groups plus doctor fields on
 * the adapter. It then calls the subclass bottom-panel hook and may append an ad footer. Audio
 * posts are matched to cached temp files, and missing ones are downloaded one after another. A
 * single MediaPlayer plays at most one post at a time, and the playing post drives an animation in
 * the adapter.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.garsavio.G7Annotation.Adapter.GroupedAdapter;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.activity.CommonWebViewActivity40;
import me.garsavio.base.activity.RefreshableNLoadMoreListActivity40;
import me.garsavio.base.activity.ViewPhotoActivity;
import me.garsavio.base.image.WebImageView;
import me.garsavio.base.statistics.UsageInfoUploadService;
import me.garsavio.base.utils.DialogUtil;
import me.garsavio.cyutil.garsavio.LinkedTagSpan;
import me.garsavio.cyutil.file.FileUtils;
import me.garsavio.cyutil.os.TimeUtils;
import me.garsavio.knowledge.CheckupDetailActivity40;
import me.garsavio.knowledge.DrugDetailActivity40;
import me.garsavio.knowledge.Level2SearchResultActivity;
import me.garsavio.knowledge.SearchResultActivity40;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.NetworkConfig;
import me.garsavio.model.data.ProblemDetail;
import me.garsavio.model.data.ProblemPost;
import me.garsavio.model.data.ProblemPostBatch;
import me.garsavio.model.data.RemoteProblemPost;
import me.garsavio.model.data.ad.AdInfo;
import me.garsavio.model.network.AudioLoader;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.GetProblemDetailOperation;
import me.garsavio.model.utils.SuperLink2Local;
import me.garsavio.widget.dialog.ChoiceDialogFragment;
import me.garsavio.widget.widget.ListStatus;

/**
 * Subclasses inherit the load, list and audio handling and may override updateBottomPanel, which
 * does nothing here, to draw controls from the fields that parseProblemDetail fills.
 */
public abstract class ProblemDetailActivity361 extends RefreshableNLoadMoreListActivity40<ProblemPost> {
    private static final int COPY_DIALOG = 77;
    private static final int LOADING_LINK_DIALOG = 71;
    public static final int RESULT_STATUS_CHANGED_FLAG = 32768;
    /**
     * The post whose audio is playing, or null when idle; playAudio compares it by reference to
     * decide whether a tap starts or stops playback.
     */
    private ProblemPost mCurPlayingAudioPost;
    private String mDoctorId;
    private String mDoctorName;
    private String mDoctorPortrait;
    protected View mGiveInsuranceView;
    private boolean mIsProblemMine;
    private MediaPlayer mPlayer;
    protected ProblemDetail mProblemDetail;
    private String mProblemId;
    /**
     * -1 means no status is known yet, so the first status that arrives is not counted as a
     * change.
     */
    private int mProblemStatus = -1;
    /**
     * Once set to true it stays true; nothing in this class sets it back to false.
     */
    private boolean mProblemStatusChanged = false;
    /**
     * Stays -1 until the "f2" extra or a loaded detail supplies a clinic id.
     */
    private int mClinicId = -1;
    /**
     * Holds the detail's exceed-limit text for subclasses; it is null until the first successful
     * load.
     */
    protected String mExceedFreeLimitStr = null;

    protected String getDoctorId() {
        return this.mDoctorId;
    }

    protected String getDoctorName() {
        return this.mDoctorName;
    }

    protected String getProblemId() {
        return this.mProblemId;
    }

    protected void setProblemId(String pid) {
        this.mProblemId = pid;
    }

    protected int getProblemStatus() {
        return this.mProblemStatus;
    }

    public boolean isProblemStatusChanged() {
        return this.mProblemStatusChanged;
    }

    protected void setProblemStatus(int status) {
        // Example: the first load moves -1 to 2 and sets no flag; a later load moves 2 to 3 and
        // sets the flag; loading 3 again changes nothing.
        if (this.mProblemStatus != -1 && this.mProblemStatus != status) {
            this.mProblemStatusChanged = true;
        }
        this.mProblemStatus = status;
    }

    protected boolean isProblemMine() {
        return this.mIsProblemMine;
    }

    protected void setIsProblemMine(boolean isMine) {
        this.mIsProblemMine = isMine;
    }

    protected int getClinicId() {
        return this.mClinicId;
    }

    protected String getDoctorPortrait() {
        return this.mDoctorPortrait;
    }

    @Override
    public void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        // Load-more is off because one request returns the whole problem; getLoadDataWebOperation
        // ignores start and size.
        this.mCommonListView.getListView().setLoadMoreEnabled(false);
        // The field initializer for mLongClickListener has already run by now, because instance
        // fields are set while the object is constructed.
        this.mCommonListView.getListView().setOnItemLongClickListener(this.mLongClickListener);
        // A transparent selector keeps tapped rows from being highlighted.
        this.mCommonListView.getListView().setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
    }

    protected String getShareTextPrefix() {
        return getString(R.string.problem_share_prefix);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the player and stops the row animation whenever the screen leaves the
        // foreground, so audio never keeps playing in the background.
        closeAudio();
    }

    @Override
    protected void parseExtras() {
        super.parseExtras();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing "f1" key gives an empty id rather than null; if there are no extras at
            // all, mProblemId keeps its previous value.
            if (extras.containsKey("f1")) {
                this.mProblemId = extras.getString("f1");
            } else {
                this.mProblemId = "";
            }
            this.mClinicId = extras.getInt("f2", -1);
        }
    }

    protected WebOperation.WebOperationCallback getWebOperationCallback() {
        return new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
                ProblemDetail result = (ProblemDetail) data.getData();
                // Null data is routed to the failure path so the list shows its retry error
                // instead of an empty conversation.
                if (result == null) {
                    operationExecutedFailed(operation, null);
                    return;
                }
                // parseProblemDetail only appends groups, so without this clear a refresh would
                // show the conversation twice.
                ProblemDetailActivity361.this.mAdapter.clear();
                ProblemDetailActivity361.this.parseProblemDetail(result);
                // These calls must follow parsing, because the bottom panel and the ad footer read
                // fields that parseProblemDetail has just set.
                ProblemDetailActivity361.this.updateBottomPanel();
                ProblemDetailActivity361.this.updateContentList();
                ProblemDetailActivity361.this.mCommonListView.setStatus(ListStatus.STATE_IDLE);
                ProblemDetailActivity361.this.mCommonListView.getListView().onRefreshComplete();
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exception) {
                ProblemDetailActivity361.this.mCommonListView.setStatus(ListStatus.STATE_ERROR, R.string.listview_load_data_failed_and_retry);
                ProblemDetailActivity361.this.mCommonListView.getListView().onRefreshComplete();
            }
        };
    }

    @Override
    protected WebOperation getLoadDataWebOperation(int start, int size) {
        // One request returns every post, so the paging arguments are not passed on.
        return new GetProblemDetailOperation(this.mProblemId, getWebOperationCallback());
    }

    @Override
    protected GroupedAdapter<ProblemPost> getListAdapter() {
        ProblemDetailPostsAdapter361 adapter = new ProblemDetailPostsAdapter361(this);
        adapter.setOnLinkedTagClickListener(this.mTagClickListener);
        return adapter;
    }

    /**
     * Builds one adapter group per non-empty batch and picks each group's title from the first
     * post's user type. It marks every audio post as cached or pending, starts the downloads, and
     * copies the doctor and problem fields into the adapter.
     */
    protected void parseProblemDetail(ProblemDetail result) {
        ProblemDetailPostsAdapter361 adapter = (ProblemDetailPostsAdapter361) this.mAdapter;
        this.mProblemDetail = result;
        // Keeps the current id when the server returns an empty one.
        this.mProblemId = !TextUtils.isEmpty(result.getProblemId()) ? result.getProblemId() : this.mProblemId;
        setProblemStatus(result.getProblemStatus());
        this.mIsProblemMine = result.isMine();
        this.mDoctorPortrait = result.getDoctorImageUrl();
        this.mClinicId = result.getClinicId();
        this.mDoctorId = result.getDoctorId();
        this.mDoctorName = result.getDoctorName();
        this.mExceedFreeLimitStr = result.getExceedLimitStr();
        // Holds the time of the previous non-empty batch; empty batches are skipped and leave it
        // unchanged.
        long lastPostTime = 0;
        List<ProblemPostBatch> batchList = result.getPostList();
        for (int i = 0; i < batchList.size(); i++) {
            ProblemPostBatch postBatch = batchList.get(i);
            List<?> postList = postBatch.getPostList();
            if (!postList.isEmpty()) {
                ProblemPost post = (ProblemPost) postList.get(0);
                String title = null;
                long time = postBatch.getCreatedTime().getTime();
                String timeTitle = TimeUtils.getRelativeTimeRepresentation(this, postBatch.getCreatedTime());
                // A batch whose first post has user type 67 always gets a title: its fast-answer
                // text if present, otherwise the relative creation time.
                if (post.getUserType() == 67) {
                    String fastAnswerInfo = postBatch.getFastAnswerInfo();
                    if (TextUtils.isEmpty(fastAnswerInfo)) {
                        title = timeTitle;
                    } else {
                        title = fastAnswerInfo;
                    }
                } else if (post.getUserType() == 49 && ((isProblemMine() && time - lastPostTime > 300000) || i == 0)) {
                    title = timeTitle;
                }
                // The whole batch list becomes the group's rows, not just the first post used to
                // choose the title.
                adapter.addGroup(title, (String) null, (List<ProblemPost>) postList);
                lastPostTime = time;
            }
        }
        List<RemoteProblemPost> postsNeedToDownloadAudio = new ArrayList<>();
        // The second pass visits every batch again, including empty ones, to prepare the audio
        // posts.
        Iterator<ProblemPostBatch> it = result.getPostList().iterator();
        while (it.hasNext()) {
            ProblemPostBatch batch = it.next();
            Iterator<RemoteProblemPost> postIt = batch.getPostList().iterator();
            while (postIt.hasNext()) {
                RemoteProblemPost remotePost = postIt.next();
                if (remotePost.getContentType() == 119) {
                    String audioUrl = remotePost.getMediaURI();
                    String localName = getAudioFileName(audioUrl);
                    File audioFile = new File(localName);
                    // A cached file means the post is ready: its content becomes the duration in
                    // seconds and its status 65. getAudioSeconds returns -1 on failure, so the
                    // content can be "-1".
                    if (audioFile.exists()) {
                        int seconds = getAudioSeconds(localName);
                        remotePost.setContent(String.valueOf(seconds));
                        remotePost.setStatus(65);
                    } else {
                        // With no cached file, the content is cleared, the status is set to 49 as
                        // pending, and the post is queued for download.
                        remotePost.setContent(null);
                        remotePost.setStatus(49);
                        postsNeedToDownloadAudio.add(remotePost);
                    }
                }
            }
        }
        // Downloads start only after every audio post has its status set, because the queue walker
        // selects posts by status 49.
        batchDownloadAudioFile(postsNeedToDownloadAudio);
        // mProblemId is used after the fallback above, so the adapter never receives an empty
        // server id over a known one.
        adapter.setPortraitImageUrl(this.mDoctorPortrait);
        adapter.setDoctorName(result.getDoctorName());
        adapter.setDoctorTitle(result.getDoctorTitle());
        adapter.setDoctorId(result.getDoctorId());
        adapter.setSummary(result.getSummary());
        adapter.setReaskTime(result.getReaskTimes());
        adapter.setReaskTimeLimit(result.getReaskLimit());
        adapter.setProblemId(this.mProblemId);
    }

    // Downloads the pending audio files one at a time; each finished download starts the next.
    private void batchDownloadAudioFile(final List<RemoteProblemPost> postsNeedToDownloadAudio) {
        // The list is scanned from its start on each call. A finished post leaves status 49 (it
        // becomes 65 on success or 119 on failure), so the next scan skips it and each post is
        // tried once. An empty list, or one with nothing pending, goes straight to the refresh at
        // the end.
        Iterator<RemoteProblemPost> it = postsNeedToDownloadAudio.iterator();
        while (it.hasNext()) {
            final RemoteProblemPost post = it.next();
            if (post.getContentType() == 119 && post.getStatus() == 49) {
                // The remote URL goes through NetworkConfig, while the local path is built from
                // the raw URI, the same way parseProblemDetail looked it up.
                String audioUrl = NetworkConfig.getMediaImageUrl(post.getMediaURI());
                final String filePath = getAudioFileName(post.getMediaURI());
                AudioLoader.sharedInstance(this).loadAudio(audioUrl, filePath, new WebOperation.WebOperationCallback() {
                    @Override
                    public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
                        File audioFile = new File(filePath);
                        // A zero-length file counts as a failed download.
                        if (audioFile.exists() && audioFile.length() > 0) {
                            int seconds = ProblemDetailActivity361.this.getAudioSeconds(audioFile.getAbsolutePath());
                            post.setContent(String.valueOf(seconds));
                            post.setStatus(65);
                        } else {
                            // Status 119 with empty content marks a failed download, so the walker
                            // does not retry it in this run.
                            post.setContent("");
                            post.setStatus(119);
                        }
                        ProblemDetailActivity361.this.batchDownloadAudioFile(postsNeedToDownloadAudio);
                    }

                    @Override
                    public void operationExecutedFailed(WebOperation operation, Exception exception) {
                        post.setContent("");
                        post.setStatus(119);
                        ProblemDetailActivity361.this.batchDownloadAudioFile(postsNeedToDownloadAudio);
                    }
                });
                // Returning here keeps only one download in flight; the callback starts the next
                // one.
                return;
            }
        }
        // Reached only when no pending post remains, so the list is redrawn once after the whole
        // batch.
        this.mAdapter.notifyDataSetChanged();
    }

    /**
     * Reads a local file's duration and rounds it up to whole seconds. Example: 2001 ms gives 3,
     * 2000 ms gives 2, 0 ms gives 0. Any exception gives -1, and the temporary player is released
     * on every path.
     */
    private int getAudioSeconds(String filename) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(filename);
            player.prepare();
            return (int) Math.ceil(player.getDuration() / 1000.0);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return -1;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return -1;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            player.release();
        }
    }

    private void setAdInfo() {
        // The old footer is removed first, so repeated refreshes never stack more than one ad.
        if (this.mGiveInsuranceView != null) {
            this.mCommonListView.getListView().removeFooterView(this.mGiveInsuranceView);
        }
        if (this.mProblemDetail == null || this.mProblemDetail.getAdInfo() == null) {
            this.mGiveInsuranceView = null;
            return;
        }
        AdInfo adInfo = this.mProblemDetail.getAdInfo();
        // Image-style ads need extraInfo with a title or a description. Otherwise a non-empty msg
        // produces the text-style footer. With neither, no footer is added.
        if (adInfo.extraInfo != null && (!TextUtils.isEmpty(adInfo.extraInfo.title) || !TextUtils.isEmpty(adInfo.extraInfo.desc))) {
            this.mGiveInsuranceView = LayoutInflater.from(this).inflate(R.layout.layout_ask_ad, null);
            this.mCommonListView.getListView().addFooterView(this.mGiveInsuranceView);
            renderImageAdView(this, this.mGiveInsuranceView, adInfo);
        } else if (!TextUtils.isEmpty(adInfo.msg)) {
            this.mGiveInsuranceView = LayoutInflater.from(this).inflate(R.layout.layout_give_insurance, null);
            // Converts 10 dp to pixels for the current screen; at density 2.0 this is 20 px.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, getResources().getDisplayMetrics());
            this.mGiveInsuranceView.setPadding(padding, padding, padding, padding);
            this.mCommonListView.getListView().addFooterView(this.mGiveInsuranceView);
            renderView(this, this.mGiveInsuranceView, adInfo);
        } else {
            this.mGiveInsuranceView = null;
        }
    }

    /**
     * Fills the text-style ad and wires its click. An empty url makes the click do nothing.
     * Otherwise the click records usage and tries an in-app intent mapped from the URL, falling
     * back to the web view when no intent is found.
     */
    public void renderView(final Context context, View view, final AdInfo adInfo) {
        TextView textView = (TextView) view.findViewById(R.id.msg);
        textView.setText("" + adInfo.msg);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(adInfo.url)) {
                    UsageInfoUploadService.recordUsageInfo("problem_detail", adInfo.url, null);
                    Intent intent = SuperLink2Local.getIntentFromURL(context, adInfo.url);
                    if (intent != null) {
                        try {
                            ProblemDetailActivity361.this.startActivity(intent);
                            // After an in-app intent is found, the method returns even if starting
                            // it throws, so the web view is not opened as a fallback.
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    NV.o(context, CommonWebViewActivity40.class, "z5", adInfo.url, "z6", adInfo.title, "block_image", false);
                }
            }
        });
    }

    /**
     * Expects adInfo.extraInfo to be non-null, which setAdInfo checks before calling. Unlike
     * renderView, a click always opens the web view and never tries an in-app intent.
     */
    public void renderImageAdView(final Context context, View view, final AdInfo adInfo) {
        WebImageView imageView = (WebImageView) view.findViewById(R.id.ask_ad_imageview);
        TextView titleView = (TextView) view.findViewById(R.id.ask_ad_textview_title);
        TextView descView = (TextView) view.findViewById(R.id.ask_ad_textview_desc);
        TextView leftView = (TextView) view.findViewById(R.id.ask_ad_textview_left);
        TextView rightView = (TextView) view.findViewById(R.id.ask_ad_textview_right);
        // The image view is left as it is when no image URL is given.
        if (!TextUtils.isEmpty(adInfo.extraInfo.image)) {
            imageView.setImageURL(adInfo.extraInfo.image, context);
        }
        titleView.setText(adInfo.extraInfo.title);
        descView.setText(adInfo.extraInfo.desc);
        leftView.setText(adInfo.extraInfo.info1);
        rightView.setText(adInfo.extraInfo.info2);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(adInfo.url)) {
                    UsageInfoUploadService.recordUsageInfo("problem_detail", adInfo.url, null);
                    NV.o(context, CommonWebViewActivity40.class, "z5", adInfo.url, "z6", adInfo.title, "block_image", false);
                }
            }
        });
    }

    protected void updateContentList() {
        // Both resource flags must be true; otherwise setAdInfo is skipped and any existing footer
        // stays in place.
        if (getResources().getBoolean(R.bool.show_ads) && getResources().getBoolean(R.bool.show_problem_ads)) {
            setAdInfo();
        }
    }

    // Strips <a href=...> tags from the post content, keeping the link text.
    protected String getPlainContent(ProblemPost post) {
        // Expects non-null content. Example: "a <a href=x>b</a> c" keeps "a ", drops the tag,
        // keeps "b", skips "</a>" and appends " c", giving "a b c".
        String tmp = post.getContent();
        StringBuilder builder = new StringBuilder();
        while (tmp.contains("<a href=")) {
            builder.append(tmp.substring(0, tmp.indexOf("<a href=")));
            tmp = tmp.substring(tmp.indexOf("<a href="));
            // Without a closing ">", the loop stops and the unparsed text, tag start included, is
            // appended as it is after the loop.
            if (!tmp.contains(">")) {
                break;
            }
            tmp = tmp.substring(tmp.indexOf(">") + 1);
            // Without "</a>", the link text and everything after it are appended unchanged after
            // the loop.
            if (!tmp.contains("</a>")) {
                break;
            }
            builder.append(tmp.substring(0, tmp.indexOf("</a>")));
            // Adds 4, the length of "</a>", to skip past the closing tag.
            tmp = tmp.substring(tmp.indexOf("</a>") + 4);
        }
        if (tmp.length() != 0) {
            builder.append(tmp);
        }
        return builder.toString();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds the managed dialogs created through showDialog(id); other ids go to the
        // superclass.
        if (id == LOADING_LINK_DIALOG) {
            // The cancel listener does nothing, so cancelling only dismisses the progress dialog.
            return DialogUtil.createProgressDialog(this, getString(R.string.loading), new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }
        if (id == COPY_DIALOG) {
            return new AlertDialog.Builder(this).setItems(R.array.copy, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Every choice except index 1 copies mToCopyText to the clipboard through the
                    // "clipboard" system service.
                    if (which != 1) {
                        ((ClipboardManager) ProblemDetailActivity361.this.getSystemService("clipboard")).setText(ProblemDetailActivity361.this.mToCopyText);
                    }
                }
            }).setTitle(getString(R.string.copy_hint)).create();
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position is shifted back by one before lookup, the same offset the
                // long-click listener uses. Rows whose item is not a ProblemPost are ignored.
                Object obj = adapterView.getItemAtPosition(position - 1);
                if (obj != null && (obj instanceof ProblemPost)) {
                    ProblemDetailActivity361.this.viewProblemPost((ProblemPost) obj, view);
                }
            }
        };
    }

    protected void viewProblemPost(ProblemPost post) {
        viewProblemPost(post, null);
    }

    protected void viewProblemPost(ProblemPost post, View itemView) {
        // Posts with user type 119 or content type 49 do nothing when tapped. Content type 67
        // opens the photo viewer. Content type 119 plays audio. Any other type returns at the
        // check below.
        if (post.getUserType() == 119 || post.getContentType() == 49) {
            return;
        }
        if (post.getContentType() == 67) {
            if (post.isMediaRemote()) {
                // A remote photo is passed as a full URL under "j5"; a local one is passed as its
                // path under "j4".
                NV.o(this, ViewPhotoActivity.class, "j5", NetworkConfig.getMediaImageUrl(post.getMediaURI()));
                return;
            } else {
                NV.o(this, ViewPhotoActivity.class, "j4", post.getMediaURI());
                return;
            }
        }
        if (post.getContentType() != 119) {
            return;
        }
        String filename = post.getMediaURI();
        if (post.isMediaRemote()) {
            String localName = getAudioFileName(filename);
            // A remote audio file that is not cached yet is downloaded first; the download
            // callback then plays it.
            if (!new File(localName).exists()) {
                String audioUrl = post.getMediaURI();
                downloadAudioFile(audioUrl, post);
                return;
            }
            filename = localName;
        }
        playAudio(filename, post);
    }

    /**
     * Acts as a toggle. Tapping the post that is playing stops it. Tapping another post stops the
     * old animation and replaces playback in the same player.
     */
    private void playAudio(String filename, ProblemPost post) {
        if (this.mCurPlayingAudioPost != null) {
            ((ProblemDetailPostsAdapter361) this.mAdapter).stopAudioAnim(this.mCurPlayingAudioPost);
        }
        if (post == this.mCurPlayingAudioPost) {
            closeAudio();
            this.mCurPlayingAudioPost = null;
            return;
        }
        this.mCurPlayingAudioPost = post;
        ((ProblemDetailPostsAdapter361) this.mAdapter).playingAudioAnim(this.mCurPlayingAudioPost);
        // Reusing the player requires reset before setDataSource; a new player gets listeners that
        // close playback when it finishes.
        if (this.mPlayer != null) {
            this.mPlayer.reset();
        } else {
            this.mPlayer = new MediaPlayer();
            this.mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    ProblemDetailActivity361.this.closeAudio();
                }
            });
            this.mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false leaves the error unhandled, so MediaPlayer then calls the
                    // completion listener, which closes the audio.
                    return false;
                }
            });
        }
        try {
            this.mPlayer.setDataSource(filename);
            this.mPlayer.prepare();
            // prepare runs synchronously, so playback starts only after the file is ready; any
            // failure below closes the audio and clears the animation.
            this.mPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            closeAudio();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            closeAudio();
        } catch (IOException e) {
            e.printStackTrace();
            closeAudio();
        }
    }

    /**
     * Can be called any number of times. Setting the player to null makes the next playAudio build
     * a new player with fresh listeners.
     */
    private void closeAudio() {
        if (this.mPlayer != null) {
            this.mPlayer.reset();
            this.mPlayer.release();
            this.mPlayer = null;
        }
        if (this.mCurPlayingAudioPost != null) {
            ((ProblemDetailPostsAdapter361) this.mAdapter).stopAudioAnim(this.mCurPlayingAudioPost);
            this.mCurPlayingAudioPost = null;
        }
    }

    /**
     * The same URI always maps to the same path in the temp audio directory; the cache checks in
     * parseProblemDetail and viewProblemPost rely on this.
     */
    private String getAudioFileName(String audioUri) {
        String imageFileName = NetworkConfig.getLocalMediaFileName(audioUri);
        return FileUtils.getTempAudioPath() + imageFileName;
    }

    /**
     * Downloads the one audio file a tapped post needs and plays it when done. Unlike the batch
     * download, it leaves the post's status and content unchanged.
     */
    private void downloadAudioFile(String audioUrl, final ProblemPost post) {
        final String localName = getAudioFileName(audioUrl);
        AudioLoader.sharedInstance(this).loadAudio(NetworkConfig.getMediaImageUrl(audioUrl), localName, new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
                File file = new File(localName);
                // A missing or empty file is handled like a network failure and shows the
                // download-failed toast.
                if (file.exists() && file.length() > 0) {
                    ProblemDetailActivity361.this.mAdapter.notifyDataSetChanged();
                    ProblemDetailActivity361.this.playAudio(localName, post);
                } else {
                    operationExecutedFailed(operation, null);
                }
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exception) {
                ProblemDetailActivity361.this.showToast(R.string.download_audio_fail);
            }
        });
    }

    /**
     * Runs after every successful load, before the ad footer is set; subclasses override it to
     * redraw their controls.
     */
    protected void updateBottomPanel() {
    }

    private AdapterView.OnItemLongClickListener mLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View itemView, int position, long id) {
            // Returns true, consuming the long press without a menu, when the event comes from
            // another adapter or the position is past the item count.
            if (adapterView.getAdapter() != ProblemDetailActivity361.this.mAdapter || ProblemDetailActivity361.this.mAdapter.getCount() < position) {
                return true;
            }
            if (!(ProblemDetailActivity361.this.mAdapter.getItem(position - 1) instanceof ProblemPost)) {
                return false;
            }
            final ProblemPost post = (ProblemPost) ProblemDetailActivity361.this.mAdapter.getItem(position - 1);
            // Only posts with content type 49 get the copy menu; others return false so the long
            // press is not consumed.
            if (post.getContentType() != 49) {
                return false;
            }
            final ChoiceDialogFragment dialogFragment = new ChoiceDialogFragment();
            dialogFragment.addButton(R.drawable.myproblem_dialog_icon_copy, ProblemDetailActivity361.this.getString(R.string.myproblem_copy));
            dialogFragment.setOnButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The button is matched by its title rather than its index, so added or
                    // reordered buttons do not change which one copies.
                    String itemStr = dialogFragment.getButtonTitles().get(which);
                    if (itemStr.equals(ProblemDetailActivity361.this.getString(R.string.myproblem_copy))) {
                        ((ClipboardManager) ProblemDetailActivity361.this.getSystemService("clipboard")).setText(ProblemDetailActivity361.this.getPlainContent(post));
                    }
                }
            });
            dialogFragment.setTitle(ProblemDetailActivity361.this.getString(R.string.myproblem_msg_operation));
            // The copied text has its link markup removed by getPlainContent.
            ProblemDetailActivity361.this.showDialog(dialogFragment, "");
            return true;
        }
    };
    /**
     * The text the COPY_DIALOG handler puts on the clipboard; it is null until assigned.
     */
    private String mToCopyText = null;
    private LinkedTagSpan.OnLinkedTagClickListener mTagClickListener = new LinkedTagSpan.OnLinkedTagClickListener() {
        @Override
        public void onClickUrl(String url, String plainText) {
            // The URL is ignored; the tag's plain text is searched. The reorder-to-front flag
            // brings an existing search screen forward instead of stacking a new one.
            NV.of(ProblemDetailActivity361.this, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, SearchResultActivity40.class, "z7", plainText);
            UsageInfoUploadService.recordUsageInfo(ProblemDetailActivity361.this, "problemdetail", plainText);
        }

        @Deprecated
        private void parseUrl(final String url, String plainText) {
            // Web links ask for confirmation, then open with a VIEW intent.
            if (url.startsWith("http") || url.startsWith("https")) {
                new AlertDialog.Builder(ProblemDetailActivity361.this).setMessage(R.string.problem_no_detail).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        ProblemDetailActivity361.this.startActivity(intent);
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
                return;
            }
            String href_noprefix = url.substring(url.indexOf("//") + 2);
            String[] splits = href_noprefix.split("/");
            if (splits.length >= 3) {
                String typeId = splits[1];
                String itemId = splits[2];
                String itemName = URLDecoder.decode(plainText);
                if (typeId.equals("disease") || typeId.equals("drug") || typeId.equals("checkup") || typeId.equals("7")) {
                    gotoTagDetail(typeId, itemId, itemName);
                } else {
                    Toast.makeText(ProblemDetailActivity361.this, R.string.problem_no_detail, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Deprecated
        private void gotoTagDetail(String type, String id, String name) {
            // A disease opens the level-2 search with the name passed as both "z1" and "z7". A
            // checkup or a drug opens its own detail screen with the id and the name.
            if (type.equals("disease")) {
                NV.o(ProblemDetailActivity361.this, Level2SearchResultActivity.class, "z0", id, "z1", name, "z7", name, "z4", "disease");
            } else if (type.equals("checkup")) {
                NV.o(ProblemDetailActivity361.this, CheckupDetailActivity40.class, "z0", id, "z1", name);
            } else if (type.equals("drug")) {
                NV.o(ProblemDetailActivity361.this, DrugDetailActivity40.class, "z0", id, "z1", name);
            }
        }
    };
}
