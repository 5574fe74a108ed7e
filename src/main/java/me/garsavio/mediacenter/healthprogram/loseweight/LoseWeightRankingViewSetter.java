/*
 * Binds one weight-loss ranking entry to a list cell from the cell_lose_weight_ranking layout.
 * getViewHolder supplies an empty holder whose fields carry @ViewBinding ids, and setView fills it
 * with rank, nickname, lost weight and avatar. setViewForData adds the row background after the
 * base binding. Rows flagged isMe get a gray background and an avatar that forwards clicks to the
 * listener set through setOnClickMyIconListener; other rows get a white background and no avatar
 * click handler.
 */
package me.garsavio.mediacenter.healthprogram.loseweight;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.HomoViewSetter;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.base.image.WebImageView;
import me.garsavio.matdoctor.R;
import me.garsavio.mediacenter.healthprogram.loseweight.operations.LoseWeightRankingListOperation;

/**
 * 减肥排名的ViewSetter
 *
 */
public class LoseWeightRankingViewSetter extends HomoViewSetter<LoseWeightRankingListOperation.LoseWeightRankingItem> {

    /**
     * 点击我自己头像后的回调
     */
    public interface OnClickMyIconListener {
        public void onClickMyIcon(View view);
    }

    /**
     * The idStr values must match view ids in the cell layout; setView receives this holder as a
     * plain Object and casts it back.
     */
    private static class ViewHolder {
        @ViewBinding(idStr = "rank")
        public TextView rankView;
        @ViewBinding(idStr = "icon")
        public WebImageView iconView;
        @ViewBinding(idStr = "name")
        public TextView nameView;
        @ViewBinding(idStr = "lost_weight")
        public TextView lostWeightView;
    }

    /**
     * Read when the avatar is clicked, not when the row is bound, so a listener set after binding
     * still gets clicks; while it is null, clicks on the user's own avatar do nothing.
     */
    private OnClickMyIconListener mOnClickMyIconListener;

    public void setOnClickMyIconListener(OnClickMyIconListener listener) {
        this.mOnClickMyIconListener = listener;
    }

    @Override
    public Object getViewHolder() {
        return new ViewHolder();
    }

    @Override
    public void setView(Context context, Object o, LoseWeightRankingListOperation.LoseWeightRankingItem data) {
        ViewHolder view = (ViewHolder) o;
        // rank is an object, not a primitive, so it is turned into text with toString.
        view.rankView.setText(data.rank.toString());
        view.nameView.setText(data.nickname);
        view.lostWeightView.setText(data.lostWeight);
        // Clearing the drawable when there is no URL keeps a holder bound earlier from showing the
        // previous row's avatar.
        if (!TextUtils.isEmpty(data.iconUrl)) {
            view.iconView.setImageURL(data.iconUrl, context);
        } else {
            view.iconView.setImageDrawable(null);
        }

        if (data.isMe) {
            view.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnClickMyIconListener != null) {
                        mOnClickMyIconListener.onClickMyIcon(view);
                    }
                }
            });
        } else {
            // Removing the listener stops a holder that once showed the user's own row from still
            // reacting to clicks.
            view.iconView.setOnClickListener(null);
        }
    }

    @Override
    public void setViewForData(Context context, View view, LoseWeightRankingListOperation.LoseWeightRankingItem data) {
        super.setViewForData(context, view, data);

        // Both branches set a background, so a view never keeps the other row state's color.
        if (data.isMe) {
            view.setBackgroundResource(R.drawable.background_gray);
        } else {
            view.setBackgroundResource(R.drawable.background_white);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.cell_lose_weight_ranking;
    }

}
