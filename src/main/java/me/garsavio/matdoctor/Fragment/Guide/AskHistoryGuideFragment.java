/*
 * A guide overlay whose root layout, when tapped, pops the host activity's fragment back stack. On
 * Android versions before API 11 the whole view is instead dimmed by a held alpha animation.
 */
package me.garsavio.matdoctor.Fragment.Guide;

import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Fragment.G7Fragment;

@ContentView(idStr = "fragment_ask_history_guide")
public class AskHistoryGuideFragment extends G7Fragment{

    @Override
    protected void initView(View view) {
        super.initView(view);

        // View.setAlpha only exists from API 11, so older devices get an AlphaAnimation from 0.6
        // to 0.6 with fillAfter. This keeps the view at 60% opacity after the 100 ms run.
        if (Build.VERSION.SDK_INT < 11) {
            AlphaAnimation anim = new AlphaAnimation(0.6f, 0.6f);
            anim.setDuration(100);
            anim.setFillAfter(true);

            view.startAnimation(anim);
        }
    }


    @ClickResponder(idStr = "askguide_layout_root")
    protected void onClick(View v) {
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
