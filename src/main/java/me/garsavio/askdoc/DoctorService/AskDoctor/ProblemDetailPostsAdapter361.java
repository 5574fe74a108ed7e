/*
 * Feeds an Android list of problem posts, grouped under date title rows by the GroupedAdapter
 * base, and adds one extra row at the end for a problem summary. getView sends the last position
 * to a summary view that is built lazily and cached, and every other position to the base class,
 * which calls back into getItemView. getItemView picks a doctor, user or fallback layout from the
 * post's user type. Setters store doctor details, badge flags, re-ask counts and click listeners
 * in fields that are read whenever a row is bound, so a change shows only on the next bind. Post
 * rows are filled through view holders kept in each view's tag: content, image or audio is chosen
 * by content type, and a status overlay is added last.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.GroupedAdapter;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.image.RoundedImageView;
import me.garsavio.base.image.WebImageView;
import me.garsavio.cyutil.garsavio.LinkedTagSpan;
import me.garsavio.cyutil.garsavio.SpannableUtility;
import me.garsavio.cyutil.image.ImageUtils;
import me.garsavio.knowledge.CheckupDetailActivity40;
import me.garsavio.knowledge.KnowledgePediaWapActivity;
import me.garsavio.knowledge.SimilarProblemsActivity;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.NetworkConfig;
import me.garsavio.model.data.ProblemDetail;
import me.garsavio.model.data.ProblemPost;
import me.garsavio.model.data.RemoteProblemPost;

public class ProblemDetailPostsAdapter361 extends GroupedAdapter<ProblemPost> {
    /**
     * Passed along with the name when a portrait is tapped; an empty id or "-1" makes the tap do
     * nothing.
     */
    private String mDoctorId = null;
    private String mDoctorName = null;
    private String mDoctorTitle = null;
    /**
     * Badge flags that choose which of the top and bottom icons show in doctor rows and in the
     * summary header. When both are false, no branch runs and the icons are left as they are.
     */
    private boolean mIsGood = false;
    private boolean mIsQuick = false;
    private String mPortraitUrl = null;
    /**
     * Data drawn in the last row; when it is null an empty placeholder row is built instead.
     */
    private ProblemDetail.ProblemSummary mSummary = null;
    /**
     * Cached summary row, returned on every request for the last position unless it is null or
     * still the placeholder.
     */
    private View mSummaryView;
    /**
     * Empty view built when no summary was set; getView compares against it to know that the row
     * must be built again.
     */
    private View mSummaryViewPlaceHolder;
    private String mProblemId;
    /**
     * Re-ask count and limit, shown as "count/limit" on the last user post. Both default to -1,
     * and the label appears only when the count is above zero.
     */
    private int mReaskTime = -1;
    private int mReaskTimeLimit = -1;
    /**
     * Attached to the warning icon of posts with status 119; the post is put in the icon's tag so
     * the listener can read it from the clicked view.
     */
    private OnWaringButtonClickListener mOnWaringButtonClickListener;
    /**
     * Handed to SpannableUtility when a text post is first formatted, so it becomes part of that
     * post's cached formatted content.
     */
    private LinkedTagSpan.OnLinkedTagClickListener mTagClickListener;

    public interface OnWaringButtonClickListener extends View.OnClickListener {
    }

    public ProblemDetailPostsAdapter361(Context context) {
        super(context);
    }

    /**
     * Read by normal summary cells, whose tap opens similar problems only when this id is
     * non-empty.
     */
    public void setProblemId(String id){
        mProblemId = id;
    }
    /**
     * Read only when the summary row is built; once a real summary row exists, a later call does
     * not rebuild it.
     */
    public void setSummary(ProblemDetail.ProblemSummary summary) {
        mSummary = summary;
    }

    public void setReaskTime(int reaskTime){
        mReaskTime = reaskTime;
    }

    public void setReaskTimeLimit(int reaskTimeLimit){
        mReaskTimeLimit = reaskTimeLimit;
    }
    /**
     * Loaded into the doctor rows and the summary header with encryption turned off on the image
     * view.
     */
    public void setPortraitImageUrl(String url) {
        mPortraitUrl = url;
    }
    public void setDoctorName(String name) {
        mDoctorName = name;
    }

    public void setDoctorTitle(String title) {
        mDoctorTitle = title;
    }

    public void setDoctorId(String doctorId) {
        mDoctorId = doctorId;
    }

    public void setIsGood(boolean isGood) {
        mIsGood = isGood;
    }

    public void setIsQuick(boolean isQuick) {
        mIsQuick = isQuick;
    }

    /**
     * The flag is ignored; the call only drops the cached summary row, so the next getView for the
     * last position builds it again.
     */
    @Deprecated
    public void setIsFolded(boolean isFolded) {
        mSummaryView = null;
    }

    public void setOnLinkedTagClickListener(LinkedTagSpan.OnLinkedTagClickListener l) {
        mTagClickListener = l;
    }

    public void setOnWariningButtonClickListener(OnWaringButtonClickListener l) {
        mOnWaringButtonClickListener = l;
    }

    /**
     * 获取列表的大小。为了在列表底部插入摘要信息，当存在元素时，返回元素的个数+1。
     */
    @Override
    public int getCount() {
        int size = getUnfoldedSize();
        // Example: 5 base rows give a count of 6, with position 5 for the summary; 0 base rows
        // stay at 0, so an empty list shows no summary either.
        if (size > 0) {
            size++;
        }
        return size;
    }

    /**
     * 获取不包含摘要栏的items的数量。
     */
    private int getUnfoldedSize() {
        return super.getCount();
    }

    /**
     * The last position shows the problem summary view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d("Position", position + "");
        // Compared with the padded count, so with 5 base rows, position 5 goes to the summary and
        // positions 0 to 4 go to the base adapter.
        if (position == getCount() - 1) {
            // Rebuilds when nothing is built yet or only the placeholder exists, so a summary set
            // after the first draw replaces the empty view; convertView is not used for this row.
            if (mSummaryView == null || mSummaryView == mSummaryViewPlaceHolder) {
                mSummaryView = getSummaryView();
            }
            return mSummaryView;
        } else {
            return super.getView(position, convertView, parent);
        }
    }

    @Override
    public View getItemView(ProblemPost post, View convertView, ViewGroup parent) {
        // User type 67 goes to the doctor layout, 49 to the user layout, and any other value to
        // the empty fallback row.
        return post.getUserType() == 67 ? getDoctorItemView(post, convertView, parent)
                : post.getUserType() == 49 ? getUserItemView(post, convertView, parent)
                        : getAssessItemView(post, convertView, parent);
    }

    /**
     * Returns a blank empty_view row; convertView is reused only when it carries the empty_view id
     * and the post's user type is 119, otherwise a new one is inflated.
     */
    private View getAssessItemView(final ProblemPost post, View convertView, ViewGroup parent) {
        View view;
        if (convertView != null && convertView.getId() == R.id.empty_view
                && post.getUserType() == 119) {
            view = convertView;
        } else {
            view = this.getInflater().inflate(R.layout.empty_view, parent, false);
        }
        return view;
    }

    /**
     * 生成医生消息的View。
     */
    private View getDoctorItemView(final ProblemPost post, View convertView, ViewGroup parent) {
        // Reuse needs the recycled view to carry the doctor layout's root id. Otherwise a new view
        // is inflated and its children are looked up once into a holder stored in the tag, which
        // setViewContent and setDoctorInfo then read.
        final int id = R.id.problem_item_doc_post;
        View view;
        if (convertView != null && convertView.getId() == id && post.getUserType() == 67) {
            view = convertView;
        } else {
            view = this.getInflater().inflate(R.layout.problem_doc_post_list_view, parent, false);
            DoctorPostsViewHolder viewHolder = new DoctorPostsViewHolder();
            viewHolder.imageLayout = (FrameLayout) view.findViewById(R.id.problem_item_layout_image);
            viewHolder.imageView = (WebImageView) view.findViewById(R.id.problem_item_iv_image_content);
            viewHolder.contentLayout = (LinearLayout) view.findViewById(R.id.problem_item_layout_content);
            viewHolder.contentView = (TextView) view.findViewById(R.id.problem_item_tv_content);
            viewHolder.secondView = (TextView) view.findViewById(R.id.problem_item_tv_second);
            viewHolder.voiceView = (ImageView) view.findViewById(R.id.problem_item_iv_voice);
            viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.problem_item_pb_loading);
            viewHolder.warningView = (ImageView) view.findViewById(R.id.problem_item_iv_warning);
            viewHolder.bottomIcon = (ImageView) view.findViewById(R.id.problem_item_doc_icon_bottom);
            viewHolder.topIcon = (ImageView) view.findViewById(R.id.problem_item_doc_icon_top);
            viewHolder.portraitView = (RoundedImageView) view.findViewById(R.id.problem_item_portrait);
            viewHolder.portraitArea = view.findViewById(R.id.problem_item_portrait_area);
            view.setTag(viewHolder);
        }

        // Content and status are bound first, then the portrait and badges that only the doctor
        // holder has.
        setViewContent(view, post);
        setDoctorInfo(view, post);

        return view;
    }

    private View getUserItemView(final ProblemPost post, View convertView, ViewGroup parent) {
        final int id = R.id.problem_item_user_post;
        View view;
        // Same reuse check as the doctor rows, keyed on user type 49 and the user layout's id;
        // this holder also carries the re-ask label.
        if (convertView != null && convertView.getId() == id && post.getUserType() == 49) {
            view = convertView;
        } else {
            view = this.getInflater().inflate(R.layout.problem_user_post_list_view, parent, false);
            final UserPostsViewHolder viewHolder = new UserPostsViewHolder();
            viewHolder.imageLayout = (FrameLayout) view.findViewById(R.id.problem_item_layout_image);
            viewHolder.imageView = (WebImageView) view.findViewById(R.id.problem_item_iv_image_content);
            viewHolder.contentLayout = (LinearLayout) view.findViewById(R.id.problem_item_layout_content);
            viewHolder.contentView = (TextView) view.findViewById(R.id.problem_item_tv_content);
            viewHolder.secondView = (TextView) view.findViewById(R.id.problem_item_tv_second);
            viewHolder.voiceView = (ImageView) view.findViewById(R.id.problem_item_iv_voice);
            viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.problem_item_pb_loading);
            viewHolder.warningView = (ImageView) view.findViewById(R.id.problem_item_iv_warning);
            viewHolder.reaskTimeView = (TextView) view.findViewById(R.id.problem_user_item_tv_reask_time);
            view.setTag(viewHolder);
        }

        setViewContent(view, post);
        return view;
    }

    /**
     * Inflates with a null parent, so the adapter holds the row itself rather than a list slot.
     * When there is no summary, the placeholder is stored in mSummaryViewPlaceHolder so getView
     * can tell it apart and build the row again later.
     */
    private View getSummaryView() {
        View result = null;
        if (mSummary == null) {
            mSummaryViewPlaceHolder = this.getInflater().inflate(R.layout.empty_view, null, false);
            result = mSummaryViewPlaceHolder;
        } else {
            result = this.getInflater().inflate(R.layout.view_problem_summary, null, false);
            ViewGroup layoutContent = (ViewGroup) result.findViewById(R.id.problemsummary_layout_content);
            JSONableObject[] summary = mSummary.getResult();

            // The header is filled before the items. With null or empty results, the items
            // container keeps the visibility its layout gives it.
            updateContentSummaryView(result);
            if (summary != null && summary.length > 0) {
                layoutContent.setVisibility(View.VISIBLE);
                // The summary's type class picks the cell builder; a class not listed here leaves
                // the container visible but empty.
                if ((mSummary.getTypeClass() == ProblemDetail.DiseaseSummary.class)) {
                    setDiseaseSummaryView((ProblemDetail.DiseaseSummary[]) summary.clone(), layoutContent);
                } else if (mSummary.getTypeClass() == ProblemDetail.NormalSummary.class) {
                    setNormalSummaryView((ProblemDetail.NormalSummary[]) summary, layoutContent);
                } else if (mSummary.getTypeClass() == ProblemDetail.OtherSummary.class) {
                    setOtherSummaryView((ProblemDetail.OtherSummary[]) summary, layoutContent);
                } else if (mSummary.getTypeClass() == ProblemDetail.CheckupSummary.class) {
                    setCheckupSummaryView((ProblemDetail.CheckupSummary[]) summary, layoutContent);
                }
            }
        }

        return result;
    }

    /**
     * Fills the summary header with the same badge and portrait rules as setDoctorInfo. When no
     * doctor name is set, the portrait area keeps its layout visibility, and a tap opens
     * ClinicDoctorHomeActivity by class rather than by action string.
     */
    private void updateContentSummaryView(View view) {
        ImageView bottomDocIconView;
        ImageView topDocIconView;
        RoundedImageView portraitView;
        View portraitArea;

        bottomDocIconView = (ImageView) view.findViewById(R.id.problemsummary_icon_bottom);
        topDocIconView = (ImageView) view.findViewById(R.id.problemsummary_icon_top);
        portraitView = (RoundedImageView) view.findViewById(R.id.problemsummary_iv_portrait);
        portraitArea = view.findViewById(R.id.problemsummary_portrait_area);

        TextView contentView = (TextView) view.findViewById(R.id.problemsummary_tv_title);
        // mSummary is non-null here because only the non-null branch of getSummaryView calls this
        // method.
        contentView.setText(mSummary.getDesc());

        // if no doctor info, do nothing
        if (!(TextUtils.isEmpty(mDoctorName))) {
            portraitArea.setVisibility(View.VISIBLE);
            if (mIsGood && mIsQuick) {
                topDocIconView.setVisibility(View.VISIBLE);
                bottomDocIconView.setVisibility(View.VISIBLE);
                bottomDocIconView.setImageResource(R.drawable.is_quick);
                topDocIconView.setImageResource(R.drawable.is_good);
            } else if (mIsQuick && !mIsGood) {
                bottomDocIconView.setVisibility(View.VISIBLE);
                bottomDocIconView.setImageResource(R.drawable.is_quick);
                topDocIconView.setVisibility(View.INVISIBLE);
                topDocIconView.setImageDrawable(null);
            } else if (mIsGood && !mIsQuick) {
                bottomDocIconView.setImageResource(R.drawable.is_good);
                bottomDocIconView.setVisibility(View.VISIBLE);
                topDocIconView.setImageDrawable(null);
                topDocIconView.setVisibility(View.INVISIBLE);
            }

            portraitView.setNeedEncrypt(false);
            portraitView.setImageURL(mPortraitUrl, this.getContext().getApplicationContext());
            portraitArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(mDoctorId) && !mDoctorId.equals("-1")) {
                        NV.o(getContext(), ClinicDoctorHomeActivity.class,
                                "f4", mDoctorId,
                                "f5", mDoctorName);
                    }
                }
            });
        }
    }

    /**
     * Adds one clickable cell per checkup, showing the name and the info on two lines. The item is
     * stored in the cell's tag, so the listener reads the tapped checkup and opens
     * CheckupDetailActivity40 with its id and name.
     */
    private void setCheckupSummaryView(ProblemDetail.CheckupSummary[] summary, ViewGroup layout) {
        for (int i = 0; i < summary.length; i++) {
            View summaryItemView = LayoutInflater.from(getContext()).inflate(R.layout.cell_problem_summary, null);
            TextView summaryItemTextView = (TextView) summaryItemView
                    .findViewById(R.id.problemsummary_textview_content);
            summaryItemTextView.setText(summary[i].getName() + "\n" + summary[i].getInfo());
            summaryItemView.setTag(summary[i]);
            View.OnClickListener onItemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProblemDetail.CheckupSummary checkup = (ProblemDetail.CheckupSummary) v.getTag();
                    NV.o(getContext(), CheckupDetailActivity40.class,
                            "z0", checkup.getId(),
                            "z1", checkup.getName());
                }
            };
            summaryItemView.setOnClickListener(onItemClickListener);
            layout.addView(summaryItemView);
        }
    }

    /**
     * Only entries whose type class is PediaSummary are expanded. Their nested results go to
     * setPediaSummary, which appends cells to the same container in array order.
     */
    private void setOtherSummaryView(ProblemDetail.OtherSummary[] summary, ViewGroup layout) {
        for (int i = 0; i < summary.length; i++) {
            if (summary[i].getTypeClass() == ProblemDetail.PediaSummary.class) {
                setPediaSummary(summary[i].getResult(), layout);
            }
        }
    }

    private void setDiseaseSummaryView(ProblemDetail.DiseaseSummary[] summary, ViewGroup layout) {
        setPediaSummary(summary, layout);
    }

    /**
     * Each cell shows its own description, but every tap opens the same similar-problems screen
     * for mProblemId, not for the tapped item.
     */
    private void setNormalSummaryView(ProblemDetail.NormalSummary[] summary, ViewGroup layout) {

        for (int i = 0; i < summary.length; i++) {
            View summaryItemView = LayoutInflater.from(getContext()).inflate(R.layout.cell_problem_summary, null);
            TextView summaryItemTextView = (TextView) summaryItemView
                    .findViewById(R.id.problemsummary_textview_content);
            final View.OnClickListener onItemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(mProblemId)) {
                        NV.o(getContext(), SimilarProblemsActivity.class,
                                "f1", mProblemId);
                    }
                }
            };
            summaryItemTextView.setText(summary[i].getDesc());
            summaryItemView.setTag(summary[i]);
            summaryItemView.setOnClickListener(onItemClickListener);
            layout.addView(summaryItemView);
        }
    }

    /**
     * Skips entries that are not PediaSummary, so a mixed array yields cells only for pedia items.
     * A tap opens the web knowledge page with the id, title and url of the item in the cell's tag.
     */
    private void setPediaSummary(JSONableObject[] summary, ViewGroup layout) {
        for (int i = 0; i < summary.length; i++) {
            if (summary[i] instanceof ProblemDetail.PediaSummary) {
                View summaryItemView = LayoutInflater.from(getContext()).inflate(R.layout.cell_problem_summary, null);
                TextView summaryItemTextView = (TextView) summaryItemView
                        .findViewById(R.id.problemsummary_textview_content);
                View.OnClickListener onItemClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProblemDetail.PediaSummary personInfo = (ProblemDetail.PediaSummary) v.getTag();
                        NV.o(getContext(), KnowledgePediaWapActivity.class,
                                "z0", personInfo.getId(),
                                "z6", personInfo.getTitle(),
                                "z5", personInfo.getUrl());
                    }
                };
                summaryItemTextView.setText(((ProblemDetail.PediaSummary) summary[i]).getTitle());
                summaryItemView.setTag(summary[i]);
                summaryItemView.setOnClickListener(onItemClickListener);
                layout.addView(summaryItemView);
            }
        }
    }

    /**
     * Hides both the image and content blocks first, because a recycled view may still show the
     * previous post. It then shows one block by content type: 49 text, 67 image, 119 audio; any
     * other value leaves both hidden. isUser is true for user type 49.
     */
    private void setViewContent(View view, ProblemPost post) {
        PostsViewHolder holder = (PostsViewHolder) view.getTag();
        holder.imageLayout.setVisibility(View.GONE);
        holder.contentLayout.setVisibility(View.GONE);

        if (post.getContentType() == 49) {
            updateContentView(holder, post, post.getUserType() == 49);
        } else if (post.getContentType() == 67) {
            updateImageView(holder, post, post.getUserType() == 49);
        } else if (post.getContentType() == 119) {
            updateAudioView(holder, post, post.getUserType() == 49);
        }

        // 设置追问次数
        if (mReaskTime > 0 && holder.reaskTimeView != null && post.getUserType() == 49) {
            holder.reaskTimeView.setVisibility(View.GONE);
            final int count = this.getCount();
            int lastPatientPostIndex = -1;
            for (int i = 0; i < count; i++) {
                Object item = this.getItem(i);
                if (item instanceof RemoteProblemPost
                        && ((RemoteProblemPost) item).getUserType() == 49) {
                    lastPatientPostIndex = i;
                }
            }

            if (lastPatientPostIndex != -1) {
                Object item = this.getItem(lastPatientPostIndex);
                if (item != null && item.equals(post)) {
                    holder.reaskTimeView.setVisibility(View.VISIBLE);
                    holder.reaskTimeView.setText(String.format("%d/%d", mReaskTime, mReaskTimeLimit));
                }
            }
        }
        // Status is applied last, so the audio width change works on the content layout that
        // updateAudioView has already made visible.
        updateStatus(holder, post);
    }

    /**
     * Resets the spinner, seconds text and warning icon, then shows one of them: status 49 shows
     * the spinner, 65 shows the seconds for audio posts, and 119 shows the warning icon. Any other
     * status shows none.
     */
    private void updateStatus(PostsViewHolder holder, ProblemPost post) {
        // set message status
        holder.progressBar.setVisibility(View.GONE);
        holder.secondView.setVisibility(View.GONE);
        holder.warningView.setVisibility(View.GONE);

        switch (post.getStatus()) {
            case 49:
                holder.progressBar.setVisibility(View.VISIBLE);
                break;
            case 65:
                if (post.getContentType() == 119) {
                    holder.secondView.setVisibility(View.VISIBLE);
                    String secondsText = post.getContent();
                    holder.secondView.setText(secondsText + "''");
                    // Example: content "10" with a measured width of 120 px gives 10 * 5 + 120 =
                    // 170 px. Non-numeric content prints the exception and leaves the width as it
                    // was.
                    try {
                        // widen the audio bubble by the clip length
                        int seconds = Integer.valueOf(secondsText);
                        holder.contentLayout.measure(0, 0);
                        int width = holder.contentLayout.getMeasuredWidth();
                        ViewGroup.LayoutParams layoutLp = holder.contentLayout.getLayoutParams();
                        layoutLp.width = seconds * 5 + width;
                        holder.contentLayout.setLayoutParams(layoutLp);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 119:
                holder.warningView.setVisibility(View.VISIBLE);
                holder.warningView.setTag(post);
                holder.warningView.setOnClickListener(mOnWaringButtonClickListener);
                break;
            default:
                break;
        }
    }

    private void updateContentView(PostsViewHolder holder, ProblemPost post, boolean isUser) {
        holder.contentLayout.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.VISIBLE);
        holder.voiceView.setVisibility(View.GONE);
        holder.secondView.setVisibility(View.GONE);

        // The HTML is parsed and link spans are added only once, and the result is cached on the
        // post; later binds reuse it.
        if (TextUtils.isEmpty(post.getFormattedContent())) {
            Spanned s = Html.fromHtml(post.getContent());
            post.setFormattedContent(SpannableUtility.setURLSpan(s, mTagClickListener));
        }

        ViewGroup.LayoutParams layoutLp = holder.contentLayout.getLayoutParams();
        // Width is WRAP_CONTENT for user posts and 0 for others; height always wraps.
        layoutLp.width = isUser ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        layoutLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.contentView.setLayoutParams(layoutLp);

        holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
        holder.contentView.setText(post.getFormattedContent());

    }

    /**
     * Remote media loads the URL from NetworkConfig, with a default thumbnail shown meanwhile.
     * Local media is decoded with ImageUtils.getThumb, passing 300 and 400.
     */
    private void updateImageView(PostsViewHolder holder, ProblemPost post, boolean isUser) {
        holder.imageLayout.setVisibility(View.VISIBLE);
        if (holder.imageView != null) {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (post.isMediaRemote()) {
                holder.imageView.setDefaultResourceId(R.drawable.default_thumb);
                holder.imageView.setImageURL(NetworkConfig.getMediaImageUrl(post.getMediaURI()), getContext()
                        .getApplicationContext());
            } else {
                holder.imageView.setImageBitmap(ImageUtils.getThumb(post.getMediaURI(), 300, 400));
            }
        }
    }

    private void updateAudioView(PostsViewHolder holder, ProblemPost post, boolean isUser) {

        holder.contentLayout.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.GONE);
        holder.voiceView.setVisibility(View.VISIBLE);
        holder.secondView.setVisibility(View.VISIBLE);

        // A playing post gets the right or left animated drawable (chosen by isUser), and it is
        // started here. The cast needs the voice_anim resources to be animation drawables.
        // Otherwise a static frame is shown and the bubble is unpressed.
        if (post.isAudioPlaying()) {
            holder.contentLayout.setPressed(true);
            holder.voiceView.setImageResource(isUser ? R.drawable.voice_anim_right
                    : R.drawable.voice_anim_left);
            AnimationDrawable drawable = (AnimationDrawable) holder.voiceView.getDrawable();
            drawable.start();
        } else {
            holder.contentLayout.setPressed(false);
            holder.voiceView.setImageResource(isUser ? R.drawable.voice_right_3
                    : R.drawable.voice_left_3);
        }
    }

    /**
     * Only sets the flag on the post and asks the list to rebind; the animation itself starts in
     * updateAudioView on that bind.
     */
    public void playingAudioAnim(ProblemPost post) {
        post.setAudioPlaying(true);
        notifyDataSetChanged();
    }

    /**
     * Clears the flag; the next bind swaps in the static voice frame.
     */
    public void stopAudioAnim(ProblemPost post) {
        post.setAudioPlaying(false);
        notifyDataSetChanged();
    }

    /**
     * Called only for doctor rows, whose tag holds a DoctorPostsViewHolder. With no doctor name,
     * the portrait area is hidden. Otherwise it sets the badges, loads the portrait, and on tap
     * opens the doctor home by action string when the id is non-empty and not "-1".
     */
    private void setDoctorInfo(View view, ProblemPost post) {
        DoctorPostsViewHolder holder = (DoctorPostsViewHolder) view.getTag();
        WebImageView portraitView = holder.portraitView;
        View portraitArea = holder.portraitArea;
        final ImageView topDocIconView = holder.topIcon;
        final ImageView bottomDocIconView = holder.bottomIcon;

        // if no doctor info, hide the portrait area
        if (!(TextUtils.isEmpty(mDoctorName))) {
            holder.portraitArea.setVisibility(View.VISIBLE);

            // With both flags, good is on top and quick is at the bottom. With one flag, that
            // badge goes at the bottom and the top icon is made INVISIBLE, so it still takes up
            // space.
            if (mIsGood && mIsQuick) {
                topDocIconView.setVisibility(View.VISIBLE);
                bottomDocIconView.setVisibility(View.VISIBLE);
                bottomDocIconView.setImageResource(R.drawable.is_quick);
                topDocIconView.setImageResource(R.drawable.is_good);
            } else if (mIsQuick && !mIsGood) {
                bottomDocIconView.setVisibility(View.VISIBLE);
                bottomDocIconView.setImageResource(R.drawable.is_quick);
                topDocIconView.setVisibility(View.INVISIBLE);
                topDocIconView.setImageDrawable(null);
            } else if (mIsGood && !mIsQuick) {
                bottomDocIconView.setImageResource(R.drawable.is_good);
                bottomDocIconView.setVisibility(View.VISIBLE);
                topDocIconView.setImageDrawable(null);
                topDocIconView.setVisibility(View.INVISIBLE);
            }

            portraitView.setNeedEncrypt(false);
            portraitView.setImageURL(mPortraitUrl, this.getContext().getApplicationContext());
            portraitArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(mDoctorId) && !mDoctorId.equals("-1")) {
                        NV.o(getContext(),
                                "me.garsavio.GarsavioIntent.ACTION_VIEW_DOCTOR_HOME",
                                "f4", mDoctorId,
                                "f5", mDoctorName);
                    }
                }
            });
        } else {
            holder.portraitArea.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a group header showing the date string; a null or empty date returns null to the base
     * adapter. convertView is reused without checking its layout.
     */
    @Override
    protected View getTitleView(String date, View convertView, ViewGroup parent) {
        if (date == null || date.length() == 0) {
            return null;
        }

        View view;
        if (convertView != null) {
            view = convertView;
        } else {
            view = getInflater().inflate(R.layout.problem_detail_post_group_title, parent, false);
        }
        ((TextView) view.findViewById(R.id.group_title)).setText(date);
        return view;
    }

    /**
     * Fields shared by both row types, so setViewContent and updateStatus can work on either
     * holder; reaskTimeView stays null for doctor rows.
     */
    private class PostsViewHolder {
        public LinearLayout contentLayout;
        public TextView contentView;
        public FrameLayout imageLayout;
        public WebImageView imageView;
        public ProgressBar progressBar;
        public TextView secondView;
        public ImageView voiceView;
        public ImageView warningView;
        public TextView reaskTimeView;
    }

    /**
     * Adds the portrait and badge views that setDoctorInfo fills.
     */
    private class DoctorPostsViewHolder extends PostsViewHolder {
        public ImageView bottomIcon;
        public View portraitArea;
        public RoundedImageView portraitView;
        public ImageView topIcon;
    }

    private class UserPostsViewHolder extends PostsViewHolder {
    }
}
