/*
 * Fills one favored-news list cell. G7ViewHolder takes the cell layout from getViewLayout, binds
 * the annotated fields by their id strings, then calls setData for each item. setData stripes the
 * row background and sets the title, thumbnail, type, date and comment count from the item.
 */
package me.garsavio.matdoctor.ViewHolder.UserFavors;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.G7ViewHolder;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.base.image.WebImageView;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.usercenter.FavoredNews;

public class FavoredNewsViewHolder extends G7ViewHolder<FavoredNews> {

    @ViewBinding(idStr = "cell_news_list")
    private RelativeLayout mContent;

    @ViewBinding(idStr = "cell_newslist_textview_type")
    private TextView mTextType;
    @ViewBinding(idStr = "cell_newslist_textview_time")
    private TextView mTextTime;
    @ViewBinding(idStr = "cell_newslist_textview_comments")
    private TextView mTextComments;
    @ViewBinding(idStr = "cell_newslist_textview_title")
    TextView mTextTitle;
    @ViewBinding(idStr = "cell_newslist_webimageview_image")
    WebImageView mImageView;

    @Override
    public int getViewLayout(FavoredNews data) {
        return R.layout.cell_news_list;
    }

    @Override
    protected void setData(Context context, FavoredNews data) {

        // Even positions get the gray background and odd positions the white one, so 0 is gray, 1
        // is white and 2 is gray again. The stripe comes from the position field on the item
        // itself.
        mContent.setBackgroundResource(data.position % 2 == 0 ?
                R.drawable.listview_cell_gray_dau : R.drawable.listview_cell_white_dau);

        mTextTitle.setText(data.getTitle());

        // The fallback drawable is registered before the URL is handed to the view. The loader
        // gets the application context instead of the cell's context.
        mImageView.setDefaultResourceId(R.drawable.newslist_img_bkg);
        mImageView.setImageURL(data.getMiniImgUrl(), context.getApplicationContext());

        mTextType.setText(data.getNewsType());
        mTextTime.setText(data.getDate());
        mTextComments.setText(data.getCommentNum());
    }
}
