/*
 * A full-screen popup that lists DoctorFilterFragment.SORT_NAME through SortViewHolder. Tapping a
 * row, or touching the backdrop the list does not cover, dismisses it. Each construction also
 * copies DoctorFilterFragment.SORT_TYPE into the static sSortType field.
 */
package me.garsavio.askdoc.DoctorService;

import android.content.Context;
import android.graphics.Bitmap;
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
import java.util.Arrays;
import me.garsavio.G7Annotation.Utils.ViewBinder;
import me.garsavio.askdoc.DoctorService.DoctorList.DoctorFilterFragment;
import me.garsavio.matdoctor.R;

class SortWindow extends PopupWindow implements OnItemClickListener{

	private Context context;
	private G7BaseAdapter adapter;
	/**
	 * Shared by all instances, and null until the first SortWindow is built.
	 */
	static public String[] sSortType;
	
	public SortWindow(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	private void initView() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_doc_service_sort, null); 
		setContentView(view);
		ViewBinder.bindView(this.getContentView(), this);
		
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		// An empty BitmapDrawable gives the popup a non-null background, the same setup
		// ExpertiseWindow uses.
		this.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null)); 
		this.setFocusable(true);
		this.getContentView().setFocusable(true);
		this.getContentView().setFocusableInTouchMode(true);
		// A touch that the list does not consume closes the window, and returning true consumes
		// it.
		this.getContentView().setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});
		List<Object> data = new ArrayList<Object>();
		// The name array is copied into a List<Object> because addGroup takes a list; the array
		// itself is left as it is.
		data.addAll(Arrays.asList(DoctorFilterFragment.SORT_NAME));
		sSortType = DoctorFilterFragment.SORT_TYPE;
		adapter = new G7BaseAdapter(context);
		adapter.addGroup(data, "");
		adapter.setHolderForObject(String.class, SortViewHolder.class);
		ListView lv = (ListView) view.findViewById(R.id.docservice_lv_sort); 
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped position is not reported; the window only closes.
		dismiss();
	}
}
