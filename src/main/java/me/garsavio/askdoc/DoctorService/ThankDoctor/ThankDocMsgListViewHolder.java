/*
 * Draws one thank-you message row. It binds the avatar, name, price and message text of a
 * ThankDocMsgDetail into the annotated views, and paints the price on a circle whose colour
 * depends on the amount.
 */
package me.garsavio.askdoc.DoctorService.ThankDoctor;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.TextUtils;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.G7ViewHolder;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.base.image.RoundedImageView;
import me.garsavio.matdoctor.R;

public class ThankDocMsgListViewHolder extends G7ViewHolder<ThankDocMsgDetail> {

    @ViewBinding(idStr = "cell_thank_doc_iv_msg_avatar")
    RoundedImageView mAvatarView;

    @ViewBinding(idStr = "cell_thank_doc_tv_msg_name")
    TextView mNameView;

    @ViewBinding(idStr = "cell_thank_doc_tv_msg_price")
    TextView mPriceView;

    @ViewBinding(idStr = "cell_thank_doc_tv_msg_content")
    TextView mContentView;

    @Override
    public int getViewLayout(ThankDocMsgDetail thankDocMsgDetail) {
        return R.layout.cell_thank_doctor_message;
    }

    @Override
    protected void setData(Context context, ThankDocMsgDetail thankDocMsgDetail) {
        mAvatarView.setImageURL(thankDocMsgDetail.mAvatarUrl, context);
        mNameView.setText(thankDocMsgDetail.mName);
        // The price is shown as the whole number followed by the yuan character, so 5 becomes
        // "5元".
        mPriceView.setText(String.format("%d元", thankDocMsgDetail.mPrice));

        // A null or empty message falls back to a gray placeholder string; both branches set text
        // and colour, so the colour always matches the text shown.
        if (TextUtils.isEmpty(thankDocMsgDetail.mContent)) {
            mContentView.setText(context.getString(R.string.thank_doctor_user_no_msg));
            mContentView.setTextColor(context.getResources().getColor(R.color.text_color_gray));
        } else {
            mContentView.setText(thankDocMsgDetail.mContent);
            mContentView.setTextColor(context.getResources().getColor(R.color.text_black));
        }

        ShapeDrawable circle = new ShapeDrawable(new OvalShape());

        // Colour bands by price: below 2 uses price_1, 2 to 9 uses price_2, 10 to 19 uses price_3,
        // and 20 or more keeps this default price_4. For example, 15 lands in the third band.
        int color = context.getResources().getColor(R.color.thank_doc_msg_item_price_4);

        if (thankDocMsgDetail.mPrice < 2) {
            color = context.getResources().getColor(R.color.thank_doc_msg_item_price_1);
        } else if (thankDocMsgDetail.mPrice < 10) {
            color = context.getResources().getColor(R.color.thank_doc_msg_item_price_2);
        } else if (thankDocMsgDetail.mPrice < 20) {
            color = context.getResources().getColor(R.color.thank_doc_msg_item_price_3);
        }

        circle.getPaint().setColor(color);
        mPriceView.setBackgroundDrawable(circle);
    }
}
