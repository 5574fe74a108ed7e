/*
 * Shows promotion SpreadInfo entries in pairs. Each pair becomes one list cell half the screen
 * wide, with two item slots stacked in it. With an odd count, the last entry gets a cell of its
 * own with the second slot hidden. Each item shows a title, an abstract and an image, and a tap
 * opens CommonWebViewActivity40 with the item's redirect URL and title. The two holder classes get
 * their views through ViewBinder from the @ViewBinding ids.
 */
package me.garsavio.askdoc.DoctorService;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Utils.ViewBinder;
import me.garsavio.base.activity.CommonWebViewActivity40;
import me.garsavio.base.fragment.CYDoctorFragment;
import me.garsavio.base.image.WebImageView;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.weboperations.MatQuerySpreadInfoOperation;

@ContentView(idStr = "fragment_doc_service_home_promotion")
public class PromotionFragment extends CYDoctorFragment {
	
	@ViewBinding(idStr = "promotion_layout")
	private LinearLayout mPromotionLayout;
	
	/**
	 * Width of one pair cell, half the screen width. It is set in onViewCreated, so updateFragment
	 * has to run after that or the cells get width 0.
	 */
	private int mWidth;
	
	/**
	 * One fifth of the screen width; it only sizes the placeholder view for a null item.
	 */
	private float mImageWidth;
	
	/**
	 * A ratio of 1 makes the placeholder square.
	 */
	private final float aspectRatio = 1.0f;

	@Override
	protected void initView(View rootView) {
		super.initView(rootView);
		// For example, a 1080-pixel-wide screen gives 216.0.
		mImageWidth = 1.0f*getResources().getDisplayMetrics().widthPixels/5;
	}

	@Override
	public void onViewCreated(View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Integer division drops the remainder, so a 1081-pixel screen gives 540.
		mWidth = getResources().getDisplayMetrics().widthPixels/2;
	}
	
	public void updateFragment(final ArrayList<MatQuerySpreadInfoOperation.SpreadInfo> promotionList) {
		if (null == promotionList)
			return;
		mPromotionLayout.removeAllViews();
		mPromotionLayout.invalidate();
		
		// Stopping at size()-1 keeps i+1 in range. With 5 entries the loop adds pairs (0,1) and
		// (2,3). An empty list gives a bound of -1, so nothing is added.
		for (int i=0; i < promotionList.size()-1; i+=2) {
			mPromotionLayout.addView(getPromotionItemList(promotionList.get(i), promotionList.get(i+1)));
		}
		
		// The low bit marks an odd size; with 5 entries, entry 4 gets a cell alone.
		if (1 == (promotionList.size()&1)) /*odd*/
			mPromotionLayout.addView(getPromotionItemList(promotionList.get(promotionList.size()-1), null));
	}
	
	private View getPromotionItemList(MatQuerySpreadInfoOperation.SpreadInfo item0, MatQuerySpreadInfoOperation.SpreadInfo item1) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.cell_doc_service_home_promotion_item_list, null, false);
		view.setLayoutParams(new LinearLayout.LayoutParams(mWidth, LayoutParams.MATCH_PARENT));
		
		PromotionItemListViewHolder holder = new PromotionItemListViewHolder(view);
		holder.promotionItem0.addView(getPromotionItem(item0));
		// INVISIBLE keeps the empty slot's space, so a lone item keeps the same position and size
		// as the items in full pairs.
		if ( null != item1 )
			holder.promotionItem1.addView(getPromotionItem(item1));
		else
			holder.promotionItem1.setVisibility(View.INVISIBLE);
		
		view.setTag(holder);
		return view;
	}
	
	private View getPromotionItem(final MatQuerySpreadInfoOperation.SpreadInfo item) {
		// A null item gets an empty square view of mImageWidth by mImageWidth pixels, set up in
		// the anonymous subclass's instance initializer.
		if (null ==item)
			return new View (getActivity()){{ setLayoutParams(new ViewGroup.LayoutParams((int)mImageWidth, (int)(mImageWidth*aspectRatio)));}};
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.cell_doc_service_home_promotion_item, null, false);
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The redirect URL goes under "z5" and the title under "z6"; an empty or null
				// title is sent as "".
				NV.o(getActivity(), CommonWebViewActivity40.class, 
						"z5", item.redirectUrl, "z6", (! TextUtils.isEmpty(item.title)) ? item.title : "");
			}
		});
		PromotionItemViewHolder holder = new PromotionItemViewHolder(view);
		holder.promotionTitle.setText(item.title);
		holder.promotionSubTitle.setText(item.abstractInfo);
		// The default icon is set before the image URL is assigned.
		holder.promotionImage.setDefaultResourceId(R.drawable.promotion_item_icon);
		holder.promotionImage.setImageURL(item.downloadUrl, getActivity());
		view.setTag(holder);
		return view;
	}
	
	/**
	 * Builds a map that describes the tapped position; row 1, index 0 gives "row :1, index:0".
	 */
	private void logFlurryEvent(int row, int index) {
		HashMap<String, String> map = new HashMap<String, String>();
		String flurry1 = "空中医院运营推广";
		map.put("点击种类", flurry1);
		String flurry2 = String.format("row :%d, index:%d", row, index);
		map.put("运营位所在的位置",flurry2);
	}

	private static class PromotionItemListViewHolder {
		@ViewBinding(idStr = "doc_service_layout_promotion_0")
		private RelativeLayout promotionItem0;
		@ViewBinding(idStr = "doc_service_layout_promotion_1")
		private RelativeLayout promotionItem1;
		
		public PromotionItemListViewHolder(View view) {
			ViewBinder.bindView(view, this);
		}
	}
	
	private static class PromotionItemViewHolder {
		@ViewBinding(idStr = "promotion_item_title_tv")
		private TextView promotionTitle;
		@ViewBinding(idStr = "promotion_item_subtitle_tv")
		private TextView promotionSubTitle;
		@ViewBinding(idStr = "promotion_item_icon_iv")
		private WebImageView promotionImage;
		
		public PromotionItemViewHolder(View view) {
			ViewBinder.bindView(view, this);
		}
	}
}
