/*
 * Controls a custom action bar: a title that can act as a back button, a text button, two image
 * buttons, an optional inflated right-side view, and an overflow button that toggles a popup menu.
 * Construction takes a root view, stores its action_bar_content child in mActionBar, and lets
 * ViewBinder.bindView fill the annotated fields from it. Later calls use those fields or look
 * views up under mActionBar by id. The overflow button does nothing until setOverflowMenuItems has
 * built mOverflowDlg.
 */
package me.garsavio.base.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Utils.ClickUtils;
import me.garsavio.G7Annotation.Utils.ViewBinder;
import me.garsavio.cyutil.os.AppUtils;
import me.garsavio.matdoctor.R;

public class GarsavioActionBar {

	/**
	 * Each idStr names the view its field is bound to. The fields have no initializer, so they
	 * stay null unless ViewBinder.bindView sets them, which is why setTitle and the text-button
	 * methods check for null.
	 */
	@ViewBinding(idStr="action_bar_textview_title")
	protected TextView mTitle; 
	@ViewBinding(idStr="action_bar_button_navi")
	protected Button mNaviBtn; 
	@ViewBinding(idStr="action_bar_button_img_navi")
	protected ImageButton mNaviImgBtn;
	@ViewBinding(idStr="action_bar_button_img_navi2")
	protected ImageButton mNaviImgBtn2;
	@ViewBinding(idStr="action_bar_button_over_flow")
	protected ImageButton mOverflowBtn;
	/**
	 * The last view added by setRightNaviView. The next call detaches it from its parent, so only
	 * one such view stays attached.
	 */
	private View mPrevNaviView = null;
	
	protected Activity mActivity;
	private View mActionBar;
	/**
	 * Built by setOverflowMenuItems and replaced on each call; it stays null until then.
	 */
	private PopupWindow mOverflowDlg;

	public void setCustomView(View view) {
		ViewGroup contentView = (ViewGroup) mActionBar.findViewById(R.id.action_bar_content);
		// Appends after any views the container already holds.
		contentView.addView(view);
	}

	public GarsavioActionBar(ActionBarActivity activity) {
		// Uses the support action bar's custom view as the root, so that custom view must be set
		// before this runs.
		this(activity, activity.getSupportActionBar().getCustomView());
	}

	public GarsavioActionBar(Activity activity, View view) {
		mActivity = activity;
		initViews(view);
	}

	public void initViews(View actionBar) {
		// With a null root nothing is bound or wired, and isViewInited stays false.
		if (actionBar != null) {
			mActionBar = actionBar.findViewById(R.id.action_bar_content);
			if (mActionBar != null) {
				ViewBinder.bindView(mActionBar, this);
			}

			// Toggle the overflow dialog below the overflow button
			mOverflowBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOverflowDlg != null) {

						if (mOverflowDlg.isShowing()) {
							mOverflowDlg.dismiss();
						}
						else {
							// The y offset is this value negated, which pulls the popup up over
							// the button's lower edge. The x offset lines up the popup's right
							// edge with the button's: for a 48-pixel button and a 200-pixel popup,
							// x is 48 - 200 = -152. The popup width is known here because
							// setOverflowMenuItems measured the layout before creating the window.
							int offset = AppUtils.dpToPx(mActivity, 10);
							mOverflowDlg.showAsDropDown(mOverflowBtn, mOverflowBtn.getMeasuredWidth() - mOverflowDlg.getContentView().getMeasuredWidth(), offset * -1);
						}

					}
				}
			});
		}
	}

	public boolean isViewInited() {
		return mActionBar != null;
	}

	public void show(boolean isShow) {
		mActionBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	public View getView() {
		return mActionBar;
	}

	public void setTitle(int titleId) {
		String title = mActivity.getString(titleId);
		setTitle(title);
	}

	public void setTitle(CharSequence title) {
		if (mTitle != null) {
			mTitle.setVisibility(View.VISIBLE);
			mTitle.setText(title);
		}
	}

	public void showBackBtn(boolean isShow) {
		// The title doubles as the back control. When hidden, it loses its left drawable and is
		// disabled, so taps no longer reach its listener. When shown, it gets the back drawable
		// and a listener that calls the activity's onBackPressed.
		if (!isShow) {
			mTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			mTitle.setEnabled(false);
		}
		else {
			mTitle.setEnabled(true);
			mTitle.setCompoundDrawablesWithIntrinsicBounds(
					mActivity.getResources().getDrawable(R.drawable.button_bkg_back), null, null, null);
			mTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mActivity.onBackPressed();
				}
			});
		}
	}

	public void setBackBtnListener(View.OnClickListener listener) {
		// Replaces any listener set by showBackBtn, including the one that calls onBackPressed.
		mTitle.setOnClickListener(listener);
	}

	public void setNaviBtn(String btnText, View.OnClickListener btnClickListener) {
		setNaviBtn(btnText, View.VISIBLE, btnClickListener);
	}

	public void setNaviBtn(String btnText, Integer visibility, View.OnClickListener btnClickListener) {
		if (mNaviBtn != null) {
			mNaviBtn.setText(btnText);
			// Visibility is boxed so that callers can pass null to leave the button's current
			// visibility alone; the two-argument overload passes VISIBLE.
			if (visibility != null) {
				mNaviBtn.setVisibility(visibility);
			}
			mNaviBtn.setOnClickListener(btnClickListener);
		}
	}

	public void setNaviBtn(int btnId, String btnText, View.OnClickListener btnClickListener) {
		if (mActionBar != null) {
			// Looks the id up anywhere under mActionBar. A missing id or a null mActionBar makes
			// the call a silent no-op, as in the other id-based methods below.
			TextView tv = (TextView)mActionBar.findViewById(btnId);
			if (tv != null) {
				tv.setText(btnText);
				tv.setVisibility(View.VISIBLE);
				tv.setOnClickListener(btnClickListener);
			}
		}
	}

	public void setNaviBtnWithBackground(int color, String btnText, View.OnClickListener btnClickListener) {
		if (mNaviBtn != null) {
			mNaviBtn.setText(btnText);
			mNaviBtn.setBackgroundResource(R.drawable.button_bkg_cyan);
			mNaviBtn.setOnClickListener(btnClickListener);
		}
	}

	public Button getNaviButton() {
		return mNaviBtn;
	}

	public ImageButton getNaviImgBtn() {
		return mNaviImgBtn;
	}

	public void showNaviBtn(boolean isShow) {
		if (mNaviBtn != null) {
			mNaviBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	public void showNaviBtn(int btnId, boolean isShow) {
		if (mActionBar != null) {
			View view = mActionBar.findViewById(btnId);
			if (view != null) {
				view.setVisibility(isShow ? View.VISIBLE : View.GONE);
			}
		}
	}

	public void setImageNaviBtn(int btnId, int drawableId, View.OnClickListener btnClickListener) {
		if (mActionBar != null) {
			ImageButton ib = (ImageButton) mActionBar.findViewById(btnId);
			if (ib != null) {
				ib.setVisibility(View.VISIBLE);
				ib.setImageResource(drawableId);
				ib.setOnClickListener(btnClickListener);
			}
		}
	}

	public void showImageNaviBtn(int btnId, boolean isShow) {
		if (mActionBar != null) {
			View view = mActionBar.findViewById(btnId);
			if (view != null) {
				view.setVisibility(isShow ? View.VISIBLE : View.GONE);
			}
		}
	}


	public void setRightNaviView(int id) {
		// Zero means no layout and is ignored. The layout is inflated with no parent. Any previous
		// view is detached from whichever parent holds it before the new one is appended to
		// mActionBar, which must be a ViewGroup.
		if (id != 0 && mActionBar != null) {
			LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(id, null);
			if (v != null) {
				if (mPrevNaviView != null) {
					((ViewGroup)mPrevNaviView.getParent()).removeView(mPrevNaviView);
				}

				((ViewGroup)mActionBar).addView(v);
				mPrevNaviView = v;
			}

			// Runs even when inflation returned nothing. It rebinds this bar against mActionBar,
			// which now holds the new layout, binds the activity to itself, and then calls
			// ClickUtils.p on the activity.
			ViewBinder.bindView(mActionBar, this);
			ViewBinder.bindView(mActivity, mActivity);
			ClickUtils.p(mActivity, mActivity);
		}
	}

	public void setRightNaviView(int id, View.OnClickListener onClickListencer) {
		if (id != 0 && mActionBar != null) {
			LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(id, null);
			if (v != null) {
				if (mPrevNaviView != null) {
					((ViewGroup)mPrevNaviView.getParent()).removeView(mPrevNaviView);
				}

				((ViewGroup)mActionBar).addView(v);
				mPrevNaviView = v;
			}
			
			// Unlike the one-argument version, no binding is repeated; the listener goes on the
			// inflated root view itself.
			v.setOnClickListener(onClickListencer);
		}
	}

	public void setNaviImgBtn(int drawableId) {
		mNaviImgBtn.setImageResource(drawableId);
	}

	public void setNaviImgBtn(int drawableId, View.OnClickListener listener) {
		setNaviImgBtn(mNaviImgBtn, drawableId, listener);
	}

	public void setNaviImgBtnWithoutBackground(int drawableId, View.OnClickListener listener) {
		setNaviImgBtn(mNaviImgBtn, drawableId, listener);
		// A colour value of 0 is fully transparent, so this clears the background after the shared
		// helper has set the image and the listener.
		mNaviImgBtn.setBackgroundColor(0);
	}

	public void setNaviImgBtnEnable(boolean enabled) {
		mNaviImgBtn.setEnabled(enabled);
	}

	public void setNaviImgBtn2(int drawableId) {
		mNaviImgBtn2.setImageResource(drawableId);
	}

	public void setNaviImgBtn2(int drawableId, View.OnClickListener listener) {
		setNaviImgBtn(mNaviImgBtn2, drawableId, listener);
	}

	public void setNaviImgBtn2Enable(boolean enabled) {
		mNaviImgBtn2.setEnabled(enabled);
	}

	public void setOverflowMenuItems(final ArrayList<OverFlowMenuItem> items) {
		LinearLayout layout = new LinearLayout(mActivity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundResource(R.drawable.action_bar_overflow_dlg_bg);

		for (final OverFlowMenuItem item : items) {
			// Every item after the first gets a 2-pixel-high divider above it, so three items give
			// two dividers between three buttons.
			if (items.indexOf(item) != 0) {
				View splitLine = new View(mActivity);
				splitLine.setBackgroundResource(R.drawable.action_bar_overflow_split_line);
				splitLine.setLayoutParams(new ViewGroup.LayoutParams(AppUtils.dpToPx(mActivity, 130), 2));
				layout.addView(splitLine);
			}

			Button btn = new Button(mActivity);
			btn.setText(item.getContent());
			btn.setBackgroundColor(0);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Runs the item's own listener first, then closes the popup.
					item.getOnClickListener().onClick(view);
					mOverflowDlg.dismiss();
				}
			});
			layout.addView(btn);
		}

		// Measuring with unspecified specs (0) gives the layout a measured width before it is
		// displayed; the overflow click handler uses that width to place the popup.
		layout.measure(0, 0);
		// The popup is focusable. The non-null background drawable, together with outside
		// touchability, lets a touch outside the popup dismiss it.
		mOverflowDlg = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mOverflowDlg.setBackgroundDrawable(new BitmapDrawable());
		mOverflowDlg.setOutsideTouchable(true);
	}

	/**
	 * Shared by both image buttons; it always makes the button visible before setting the image
	 * and the listener.
	 */
	private void setNaviImgBtn(ImageButton ib, int drawableId, View.OnClickListener listener) {
		ib.setVisibility(View.VISIBLE);
		ib.setImageResource(drawableId);
		ib.setOnClickListener(listener);
	}

	public void showNaviImgBtn(boolean isShow) {
		if (isShow) {
			mNaviImgBtn.setVisibility(View.VISIBLE);
		}
		else {
			mNaviImgBtn.setVisibility(View.GONE);
		}
	}

	public void showOverflowBtn(boolean isShow) {
		mOverflowBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * The text and click handler for one overflow entry; setOverflowMenuItems turns each entry
	 * into a transparent button.
	 */
	public static class OverFlowMenuItem {
		private String mContent;
		private View.OnClickListener mOnClickListener;

		public OverFlowMenuItem(String content, View.OnClickListener onClickListener) {
			mContent = content;
			mOnClickListener = onClickListener;
		}

		public String getContent() {
			return mContent;
		}

		public View.OnClickListener getOnClickListener() {
			return mOnClickListener;
		}
	}
}
