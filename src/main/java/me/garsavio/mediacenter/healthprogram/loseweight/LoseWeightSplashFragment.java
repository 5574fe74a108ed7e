/*
 * Overlay that reports how the user's ranking changed, using the change passed under "z13". A
 * positive change shows the good badge and good message image. Zero shows the normal badge and
 * normal message image. A negative change keeps the normal badge but shows the bad message image.
 * The message text comes from the same object. A tap anywhere on the root removes the fragment.
 */
package me.garsavio.mediacenter.healthprogram.loseweight;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.base.fragment.CYDoctorFragment;
import me.garsavio.matdoctor.R;
import me.garsavio.mediacenter.healthprogram.loseweight.operations.LoseWeightRankingListOperation;

@ContentView(idStr = "fragment_loseweight_splash")
public class LoseWeightSplashFragment extends CYDoctorFragment {

    @ViewBinding(idStr = "loseweight_splash_imageview_badge")
    private ImageView mBadgeView;

    @ViewBinding(idStr = "loseweight_splash_textview_msg")
    private TextView mMessageView;

    @ViewBinding(idStr = "loseweight_splash_imageview_msg")
    private ImageView mMessageImage;

    /**
     * Must be present in the arguments: initView reads its change and msg fields directly.
     */
    @IntentArgs(key = "z13")
    private LoseWeightRankingListOperation.LoseWeightRankChange mChange;

    @Override
    protected void initView(View root) {
        super.initView(root);

        if (mChange.change > 0) {
            mBadgeView.setImageResource(R.drawable.loseweight_splash_good);
            mMessageImage.setImageResource(R.drawable.loseweight_splash_msg_good);
        } else {
            mBadgeView.setImageResource(R.drawable.loseweight_splash_normal);
            if (mChange.change < 0) {
                mMessageImage.setImageResource(R.drawable.loseweight_splash_msg_bad);
            } else {
                mMessageImage.setImageResource(R.drawable.loseweight_splash_msg_normal);
            }
        }
        mMessageView.setText(mChange.msg);

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction trans = fm.beginTransaction();
                trans.remove(LoseWeightSplashFragment.this);
                // commitAllowingStateLoss lets the removal go ahead after the activity has saved
                // its state. The cost is that a later restore may bring the overlay back.
                trans.commitAllowingStateLoss();
            }
        });
    }
}
