/*
 * Sizes a yellow star strip laid over a gray one so the visible yellow width matches a rating from
 * 0 to 5. Both views are found by fixed ids, from either a card view or an activity.
 */
package me.garsavio.matdoctor.View;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import me.garsavio.matdoctor.R;

public class ClinicDoctorStars {
    private View mGrayStar;
    private View mYellowStar;

    public ClinicDoctorStars(View doctorCardView) {
        mGrayStar = doctorCardView.findViewById(R.id.gray_stars);
        mYellowStar = doctorCardView.findViewById(R.id.yellow_stars);
    }

    public ClinicDoctorStars(Activity context) {
        mGrayStar = context.findViewById(R.id.gray_stars);
        mYellowStar = context.findViewById(R.id.yellow_stars);
    }

    public void setRating(double rating) {
        ViewGroup.LayoutParams grayLayoutParams = mGrayStar.getLayoutParams();
        float maxWidth = grayLayoutParams.width;
        ViewGroup.LayoutParams yellowLayoutParams = mYellowStar.getLayoutParams();
        final int starPxWidth = 18;
        final int margin = 3;
        // value: 3.2分,则宽度为: 3*(18+3) + 0.2 * 18
        double rate = rating;
        int fullStar = (int) rate;
        double fractionPart = rate - fullStar;
        // Five 18px stars with four 3px gaps make 102 units, and the gaps are counted only up to
        // four. Rating 3.2 gives 3*18 + 3*3 + 0.2*18 = 66.6, so the yellow width is
        // maxWidth*66.6/102, and a rating of 5.0 fills the gray width exactly.
        int actualWidth = (int) (maxWidth * (starPxWidth * fullStar + margin * Math.min(fullStar, 4) + starPxWidth * fractionPart) / (starPxWidth * 5.0 + margin * 4));
        yellowLayoutParams.width = actualWidth;
        mYellowStar.setLayoutParams(yellowLayoutParams);
    }
}
