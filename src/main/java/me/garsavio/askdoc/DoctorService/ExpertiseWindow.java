/*
 * A full-screen popup that offers a two-level choice of doctor expertise. The left list shows the
 * DocGoodAt categories held by DailyRequestManager. Tapping a category that has sub-names
 * highlights it and fills the right list with those names. Tapping a category without sub-names,
 * or any sub-name, dismisses the popup and passes the chosen string to onKindSelected, which
 * subclasses override to receive the result. A touch on the content view that neither list
 * consumes also dismisses the popup.
 */
package me.garsavio.askdoc.DoctorService;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import me.garsavio.G7Annotation.Adapter.G7BaseAdapter;
import me.garsavio.matdoctor.R;
import me.garsavio.model.dailyreq.DailyRequestManager;
import me.garsavio.model.data.DocGoodAt;

public class ExpertiseWindow extends PopupWindow {

	private ListView kind1ListView;
	/**
	 * Second-level list; it is made visible only once a category with sub-names is tapped.
	 */
	private ListView kind2ListView;
	private Context context;
	G7BaseAdapter adapter1;
	/**
	 * Rebuilt with a fresh adapter on each qualifying category tap, so the sub-names of the
	 * previous category never linger.
	 */
	G7BaseAdapter adapter2;
	
	public ExpertiseWindow(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	private void initView() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_doc_service_kind, null); 
		setContentView(view);
		kind1ListView = (ListView) view.findViewById(R.id.docservice_lv_kind_1); 
		kind2ListView = (ListView) view.findViewById(R.id.docservice_lv_kind_2); 
		
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		// An empty BitmapDrawable gives the popup a non-null background, which PopupWindow needs
		// before outside touches and the back key will dismiss it on older Android versions.
		this.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null)); 
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.getContentView().setFocusable(true);
		this.getContentView().setFocusableInTouchMode(true);
		// Returning true consumes the touch, so a touch on the backdrop closes the popup and does
		// nothing more.
		this.getContentView().setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});
		
		adapter1 = new G7BaseAdapter(context);
		// All categories go in as one group with an empty title, and DocGoodAt rows are drawn by
		// ExpertiseViewHolder.
		adapter1.addGroup(getKind1Data(), "");
		adapter1.setHolderForObject(DocGoodAt.class, ExpertiseViewHolder.class);
		kind1ListView.setAdapter(adapter1);
		kind1ListView.setOnItemClickListener(new OnKind1ItemClickListener());
		}
	
	/**
	 * Called after dismiss() with either a leaf category or a sub-name; here it does nothing.
	 */
	protected void onKindSelected(String string) {
	}
	
	private List<Object> getKind1Data() {
		List<Object> data = new ArrayList<Object>();

		data.addAll(DailyRequestManager.getInstance().getDocGoodAtList());
		DocGoodAt docGoodAt = new DocGoodAt();
		docGoodAt.category = context.getString(R.string.consultation_doctor_goot_at);
		return data;
	}
	
	/**
	 * Scans the categories in order and returns the nameList of the first one whose category
	 * equals the argument, or an empty list when none matches.
	 */
	private List<Object> getKind2Data(String category) {
		List<Object> data = new ArrayList<Object>();
		List<DocGoodAt> goodAtList = DailyRequestManager.getInstance().getDocGoodAtList();
		for(int i = 0; i < goodAtList.size(); i++) {
			if(goodAtList.get(i).category.equals(category)) {
				data.addAll(goodAtList.get(i).nameList);
				break;
			}
		}
		return data;
	}
	
	private class OnKind1ItemClickListener implements OnItemClickListener{
		/**
		 * The row highlighted last time, reset to white before the newly tapped row turns light
		 * gray, so at most one row is highlighted.
		 */
		private View lastSelectedView;
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(lastSelectedView != null) {
				lastSelectedView.setBackgroundColor(Color.WHITE);
			}
			view.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
			lastSelectedView = view;
			
			DocGoodAt mGoodAt = (DocGoodAt) parent.getItemAtPosition(position);
			// A null or empty nameList makes the category itself the final choice; otherwise the
			// second list is shown instead of closing.
			if (mGoodAt.nameList != null && ! mGoodAt.nameList.isEmpty()) {
				adapter2 = new G7BaseAdapter(context);
				adapter2.setHolderForObject(String.class, ChildExpertiseViewHolder.class);
				// The names are looked up again by category through getKind2Data, so if two
				// entries share a category, the first entry's names are shown.
				adapter2.addGroup(getKind2Data(mGoodAt.category), "");
				kind2ListView.setAdapter(adapter2);
				kind2ListView.setVisibility(View.VISIBLE);
				kind2ListView.setOnItemClickListener(new OnKind2ItemClickListener());
			}else{
				dismiss();
				onKindSelected(mGoodAt.category);
			}
		}
		
	}

	private class OnKind2ItemClickListener implements OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			dismiss();
			String kind = (String) parent.getItemAtPosition(position);
			onKindSelected(kind);
		}
		
	}
}
