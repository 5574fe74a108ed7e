package me.garsavio.askdoc.DoctorService;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.garsavio.matdoctor.R;
import me.garsavio.widget.widget.GuideDotView;

public class VolunteerGuideDialog extends DialogFragment{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate because DialogFragment applies the style only when it later creates the
		// dialog.
		setStyle(STYLE_NO_TITLE, R.style.cyDialogTheme_Fix_NotDim);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewPager viewPager = new ViewPager(inflater.getContext());
		viewPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		viewPager.setAdapter(new VolunteerGuidePagerAdapter());
		return viewPager;
	}
	
	/**
	 * getCount is fixed at 3, matching the three cases handled in instantiateItem.
	 */
	private class VolunteerGuidePagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_volunteer_guide, null);
			
			// All blocks are hidden first so that only the one chosen by the switch below is
			// visible.
			view.findViewById(R.id.volunteer_guide_tv_clinic).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.volunteer_guide_tv_clinic_tips).setVisibility(View.INVISIBLE);
			
			view.findViewById(R.id.volunteer_guide_layout_price).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.volunteer_guide_tv_price_tips).setVisibility(View.INVISIBLE);
			
			view.findViewById(R.id.volunteer_guide_layout_times).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.volunteer_guide_tv_times_tips).setVisibility(View.INVISIBLE);
			
			switch (position) {
				case 0:
					view.findViewById(R.id.volunteer_guide_tv_clinic).setVisibility(View.VISIBLE);
					view.findViewById(R.id.volunteer_guide_tv_clinic_tips).setVisibility(View.VISIBLE);
					break;
				case 1:
					view.findViewById(R.id.volunteer_guide_layout_price).setVisibility(View.VISIBLE);
					TextView oldPriceView = (TextView)view.findViewById(R.id.volunteer_guide_tv_old_price);
					// ORs the strike-through flag into the old price's paint, keeping its other
					// flags, so the old price shows crossed out.
					oldPriceView.getPaint().setFlags(oldPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					view.findViewById(R.id.volunteer_guide_tv_price_tips).setVisibility(View.VISIBLE);
					break;
				case 2:
					view.findViewById(R.id.volunteer_guide_layout_times).setVisibility(View.VISIBLE);
					view.findViewById(R.id.volunteer_guide_tv_times_tips).setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
			
			GuideDotView guideDotView = (GuideDotView)view.findViewById(R.id.volunteer_guide_view_guide_dot);
			guideDotView.setPosition(position);
			
			view.findViewById(R.id.volunteer_guide_tv_i_know).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			
			// The page view is attached here and also returned as the page key; isViewFromObject
			// matches on that identity, and destroyItem removes the same object.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
	}
	
	
}
