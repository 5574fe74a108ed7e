/*
 * Shows a body figure for the current patient, male or female and front or back, and opens the
 * symptom list for the part tapped. Each figure has a colour-coded map bitmap that is indexed with
 * the view's touch coordinates. A touch reads the map pixel and uses its green channel to choose a
 * highlight from mBodyShadows. The click that follows turns the same pixel into a body id for
 * SymptomActivity. refreshAvatar loads the map, so it must run, through setPatientProfile in
 * initView, before any touch. The profile label opens a picker for logged-in users, or the
 * add-patient screen otherwise.
 */
package me.garsavio.knowledge;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.fragment.CYDoctorFragment;
import me.garsavio.base.statistics.UsageInfoUploadService;
import me.garsavio.knowledge.data.SelfCheckProfile;
import me.garsavio.knowledge.data.SymptomManager;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.RequestCode;
import me.garsavio.model.data.PatientProfileInfo;
import me.garsavio.model.datamanager.PatientProfileManager;
import me.garsavio.model.user.User;

@ContentView(idStr = "fragment_avatar")
public class AvatarFragment extends CYDoctorFragment {
    @ViewBinding(idStr = "avatar_tv_current_profile")
    private TextView mTvProfile;

    @ViewBinding(idStr = "avatar_iv_bodypart")
    private ImageView mIvBody;

    @ViewBinding(idStr = "avatar_imageview_body")
    private ImageView mAvatarView;
    
    /**
     * Created on the first profile click by a logged-in user and reused afterwards.
     */
    private ProfileDialog mProfileDialog;

    /**
     * Decoded again on every refreshAvatar; null until then, and both touch paths read it.
     */
    private Bitmap mAvatarMap = null;

    private PatientProfileInfo mCurrentPatient;

    private boolean mIsFrontSide = true;

    /**
     * Last touch position, written in onTouch and read in onClick, since the click listener gets
     * no coordinates.
     */
    private int mTouchX = 0;
    private int mTouchY = 0;

    /**
     * A highlight drawable plus its offset in dp: yoff becomes top padding and xoff right padding,
     * scaled in showClickShadow.
     */
    private class BodyShadow {
        private BodyShadow(int res, int xoff, int yoff) {
            this.res = res;
            this.xoff = xoff;
            this.yoff = yoff;
        }
        public int res;
        public int xoff;
        public int yoff;
    }

    /**
     * Order is load-bearing: male front (7), male back (6), female front (7), female back (6).
     * Example: female back neck has green 2, so 2 - 1 = 1, + 13 = 14, + 7 = 21, which is
     * female_back_neck.
     */
    private BodyShadow[] mBodyShadows = new BodyShadow[] {
            new BodyShadow(R.drawable.male_front_head, 0, 0),
            new BodyShadow(R.drawable.male_front_neck, 0, 55),
            new BodyShadow(R.drawable.male_front_chest, 0, 75),
            new BodyShadow(R.drawable.male_front_arm, 0, 75),
            new BodyShadow(R.drawable.male_front_belly, 0, 135),
            new BodyShadow(R.drawable.male_front_basin, 0, 175),
            new BodyShadow(R.drawable.male_front_leg, 0, 195),
            new BodyShadow(R.drawable.male_back_head, 0, 0),
            new BodyShadow(R.drawable.male_back_neck, 0, 53),
            new BodyShadow(R.drawable.male_back_back, 0, 73),
            new BodyShadow(R.drawable.male_back_arm, 0, 80),
            new BodyShadow(R.drawable.male_back_butt, 0, 170),
            new BodyShadow(R.drawable.male_back_leg, 0, 200),

            new BodyShadow(R.drawable.female_front_head, 0, 0),
            new BodyShadow(R.drawable.female_front_neck, 0, 60),
            new BodyShadow(R.drawable.female_front_chest, 0, 80),
            new BodyShadow(R.drawable.female_front_arm, 0, 80),
            new BodyShadow(R.drawable.female_front_belly, 0, 125),
            new BodyShadow(R.drawable.female_front_basin, 3, 167),
            new BodyShadow(R.drawable.female_front_leg, 5, 175),
            new BodyShadow(R.drawable.female_back_head, 0, 0),
            new BodyShadow(R.drawable.female_back_neck, 0, 56),
            new BodyShadow(R.drawable.female_back_back, 3, 78),
            new BodyShadow(R.drawable.female_back_arm, 0, 80),
            new BodyShadow(R.drawable.female_back_butt, 3, 170),
            new BodyShadow(R.drawable.female_back_leg, 3, 200),
    };

    @Override
    protected void initView(View containerView) {
        super.initView(containerView);
        // Also loads the map bitmap through refreshAvatar, so touches work from here on.
        setPatientProfile(SelfCheckProfile.getInstance().get());

        mAvatarView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Coordinates relative to the view, truncated from float.
                mTouchX = (int) (event.getX());
                mTouchY = (int) (event.getY());
                showClickShadow(mTouchX, mTouchY);
                // Returning false leaves the event unconsumed, so the click listener still fires
                // when the finger is released.
                return false;
            }
        });
        mAvatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleBodyTouch(mTouchX, mTouchY);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null is passed for the second argument, so no result is handled here; the local shared
        // profile is shown right away.
        if (User.getUser(getActivity()).isLoggedIn()) {
            PatientProfileManager.getInstance().getRemoteData(getActivity(), null);
        }
        PatientProfileInfo info = SelfCheckProfile.getInstance().get();
        setPatientProfile(info);
    }

    @ClickResponder(idStr = "avatar_tv_change_side")
    protected void onChangeSide(View v) {
        // refreshAvatar reloads both the figure and its map for the new side.
        mIsFrontSide = !mIsFrontSide;
        refreshAvatar();
    }

    @ClickResponder(idStr = "avatar_tv_current_profile")
    protected void onProfileClick(View view) {
        if (User.getUser(getActivity()).isLoggedIn()) {
            if (mProfileDialog == null) {
                mProfileDialog = new ProfileDialog(getActivity());
                mProfileDialog.setCallback(new ProfileDialog.ProfileListener() {

                    @Override
                    public void onProfileSelected(PatientProfileInfo profile) {
                        setPatientProfile(profile);
                    }
                });
            }
            mProfileDialog.showAsDropDown(view, 0, 0);
        } else {
            // Logged out: the result returns to AvatarActivity.onActivityResult, which calls
            // setPatientProfile here.
            NV.or(getActivity(), RequestCode.REQCODE_ADD_PATIENT, SelfCheckPatientActivity.class);
        }
    }

    /**
     * profile is dereferenced in both branches. Labels are name，gender，age when logged in and
     * gender，age otherwise, joined with full-width commas; String.valueOf prints a null name or
     * gender as "null".
     */
    public void setPatientProfile(PatientProfileInfo profile) {
        mCurrentPatient = profile;
        if (User.getUser(getActivity()).isLoggedIn()) {
            mTvProfile.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down, 0);
            StringBuilder sb = new StringBuilder(String.valueOf(mCurrentPatient.getPatientName()));
            sb.append("，");
            sb.append(mCurrentPatient.getGender());
            sb.append("，");
            sb.append(mCurrentPatient.getPatientAge());
            mTvProfile.setText(sb.toString());
        } else {
            mTvProfile.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.next, 0);
            StringBuilder sb = new StringBuilder(String.valueOf(mCurrentPatient.getGender()));
            sb.append("，");
            sb.append(mCurrentPatient.getPatientAge());
            mTvProfile.setText(sb.toString());
        }
        refreshAvatar();
    }

    protected void refreshAvatar() {
        // Hides any highlight left over from the previous figure.
        mIvBody.setVisibility(View.GONE);
        // Any gender other than "男" gets the female figure and map.
        if (mCurrentPatient.getGender().equals("男")) {
            if (mIsFrontSide) {
                mAvatarView.setImageResource(R.drawable.avatar_male_front);
                mAvatarMap = BitmapFactory.decodeResource(getResources(), R.drawable.avt_m_f_map);
            } else {
                mAvatarView.setImageResource(R.drawable.avatar_male_back);
                mAvatarMap = BitmapFactory.decodeResource(getResources(), R.drawable.avt_m_b_map);
            }
        } else {
            if (mIsFrontSide) {
                mAvatarView.setImageResource(R.drawable.avatar_female_front);
                mAvatarMap = BitmapFactory.decodeResource(getResources(), R.drawable.avt_f_f_map);
            } else {
                mAvatarView.setImageResource(R.drawable.avatar_female_back);
                mAvatarMap = BitmapFactory.decodeResource(getResources(), R.drawable.avt_f_b_map);
            }
        }
    }

    private void handleBodyTouch(int x, int y) {
        int bodyId = 0;
        try {
            // getPixel throws IllegalArgumentException for points outside the bitmap; the catch
            // leaves bodyId 0 so nothing opens.
            bodyId = getBodyParts(mAvatarMap.getPixel(x, y));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // Zero, the default from getBodyParts, opens nothing.
        if (bodyId != 0) {
            UsageInfoUploadService.recordUsageInfo("selfcheck-rentitu", "symptomlist", "click");
            NV.o(getActivity(), SymptomActivity.class, "j2", Integer.valueOf(bodyId));
        }
    }

    // Maps a color of the body map bitmap to a body part id
    protected int getBodyParts(int pixel) {
        // Whole ARGB values must match exactly, so any colour not listed maps to 0. Three colours
        // mean different parts on the front and back, chosen by mIsFrontSide.
        int bodyId = 0;
        switch (pixel) {
            case -16711423:
                bodyId = SymptomManager.BodyId.HEAD.ordinal();
                break;
            case -16645630:
                bodyId = SymptomManager.BodyId.NECK.ordinal();
                break;
            case -16514044:
                bodyId = SymptomManager.BodyId.ARM.ordinal();
                break;
            case -16579837:
                // Same map colour: chest on the front figure, back on the back figure.
                bodyId = mIsFrontSide ? SymptomManager.BodyId.CHEST.ordinal() : SymptomManager.BodyId.BACK.ordinal();
                break;
            case -16448251:
                bodyId = mIsFrontSide ? SymptomManager.BodyId.BELLY.ordinal() : SymptomManager.BodyId.ASS.ordinal();
                break;
            case -16382458:
                bodyId = mIsFrontSide ? SymptomManager.BodyId.PELVIS.ordinal() : SymptomManager.BodyId.LEG.ordinal();
                break;
            case -16316665:
                bodyId = SymptomManager.BodyId.LEG.ordinal();
                break;
            default:
                break;
        }
        return bodyId;
    }

    protected void showClickShadow(int x, int y) {
        // Bounds are checked up front here, whereas handleBodyTouch relies on catching the
        // exception.
        if (x < 0 || y < 0 || x >= mAvatarMap.getWidth() || y >= mAvatarMap.getHeight()) {
            return;
        }

        int pixel = mAvatarMap.getPixel(x, y);
        // Green channel minus one is the shadow index; green 0 gives -1, which hides the overlay.
        int index = Color.green(pixel) - 1;
        if (index < 0) {
            mIvBody.setVisibility(View.GONE);
        } else {
            // Female entries start 13 places later, after the 7 male front and 6 male back
            // entries.
            if (mCurrentPatient.getGender().equals("女")) {
                index += 13;
            }
            // Back entries start 7 after the front ones within each gender.
            if (!mIsFrontSide) {
                index += 7;
            }

            BodyShadow bs = mBodyShadows[index];
            mIvBody.setImageResource(bs.res);
            // Offsets are in dp; example: yoff 75 at density 2.0 gives 150 px of top padding.
            float density = getResources().getDisplayMetrics().density;
            // setPadding takes left, top, right, bottom: yoff becomes the top and xoff the right.
            mIvBody.setPadding(0, (int)(bs.yoff * density), (int)(bs.xoff * density), 0);
            mIvBody.setVisibility(View.VISIBLE);
        }
    }
}
