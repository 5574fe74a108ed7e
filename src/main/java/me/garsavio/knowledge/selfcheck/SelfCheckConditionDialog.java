/*
 * Bottom-anchored dialog that collects a self-check query: an age picked on a horizontal gallery,
 * a gender from two radio buttons and a set of symptoms toggled by tapping. Callers configure it
 * through the chained setters before it is shown, and onCreateView reads mAge, mGender and
 * mSymptomsList to set up the widgets. Tapping a symptom flips the chosen flag on the shared
 * Symptom object itself, so the list carries the selection state. The OK responder requires at
 * least one chosen symptom, passes age, gender and the whole list to the listener, then dismisses.
 */
package me.garsavio.knowledge.selfcheck;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Utils.ClickUtils;
import me.garsavio.G7Annotation.Utils.ViewBinder;
import me.garsavio.knowledge.db.DbDataType.Symptom;
import me.garsavio.matdoctor.R;
import me.garsavio.widget.widget.LineWrapLayout;

public class SelfCheckConditionDialog extends DialogFragment {
	
	public static interface OnSubmitQueryListener {
		/** 
		 * 按下 “查询”按钮的监听
		 * @param age 年龄
		 * @param gender 性别
		 * @param symptoms 勾选了的症状
		 */
		void onSubmitQuery(int age, int gender, List<Symptom> symptoms);
	}
	/**
	 * Feeds the age gallery with 102 positions: position 0 stands for no age limit and position n
	 * shows age n-1, so ages 0 to 100 are listed. mCurPosition decides which of two cell layouts a
	 * position gets.
	 */
	private static class AgeAdapter extends BaseAdapter {
		private int mCurPosition = 0;
		private LayoutInflater mInflater = null;
		private Context mContext = null;
		public AgeAdapter(Context context) {
			mContext = context;
		}
		public int getCount() {
			return 102;
		}
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Records the selected position before redrawing, so getView draws that cell with the
		 * selected layout and every other cell with the unselected one.
		 */
		public void notifyDataSetChanged(int position) {
			mCurPosition = position;
			super.notifyDataSetChanged();
		}
		
		/**
		 * Fetched on the first getView call and reused after that.
		 */
		private LayoutInflater getLayoutInflater() {
			if(mInflater == null) {
				mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			return mInflater;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if(position != mCurPosition) {
				// A recycled view is reused only when its id matches the layout needed here; a
				// cell of the other kind is inflated anew.
				if (view == null || view.getId() != R.id.cell_age_gallery_unselected) {
					// 非当前年纪
					view = getLayoutInflater().inflate(R.layout.cell_age_gallery_unselected, parent, false);
				}
				
				// The unselected layout's root is itself the TextView, while the selected layout
				// holds it as a child, hence the two ways of setting text. For example, position
				// 31 shows "30" in either case.
				if(position == 0) {
					//年纪0的意味着tab不区分年纪
					((TextView)view).setText(R.string.unlimited);
				} else {
					((TextView)view).setText("" + (position-1));
				}
			} else {
				if (view == null || view.getId() != R.id.cell_age_gallery_selected) {
					//当前年纪
					view = getLayoutInflater().inflate(R.layout.cell_age_gallery_selected, parent, false);
				}
				
				if(position == 0) {
					//年纪0的意味着tab不区分年纪
					((TextView)view.findViewById(R.id.agegallery_textview_selected)).setText(R.string.all);
				} else {
					((TextView)view.findViewById(R.id.agegallery_textview_selected)).setText("" + (position-1));
				}
			}
			return view;
		}
	}
	
	/** 查询监听器 */
	private OnSubmitQueryListener mSubmitQueryListener = null;
	
	
	/**
	 * 设定按下 “查询”按钮的监听器 {@link OnSubmitQueryListener}
	 * @param listener 需要被设定的监听器
	 * @return 返回本对象，便于链式调用。
	 */
	public SelfCheckConditionDialog setOnSubmitQueryListener(OnSubmitQueryListener listener) {
		mSubmitQueryListener = listener;
		return this;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle takes effect only when called before the dialog is created, which is why it
		// sits here and not in onCreateView.
		this.setStyle(STYLE_NO_TITLE, R.style.cyDialogTheme_Fix);
		this.setCancelable(true);
	}
	
	// 年纪Gallery相关变量
	@ViewBinding(idStr = "dialog_selfcheck_gallary_age")
	private Gallery mAgeGallery;
	/**
	 * Age in years as the gallery shows it; -1 means no limit, matching gallery position 0.
	 */
	private int mAge;
	
	@ViewBinding(idStr = "dialog_selfcheck_radio_button_male")
	private RadioButton mMaleButton;
	
	@ViewBinding(idStr = "dialog_selfcheck_radio_button_female")
	private RadioButton mFemaleButton;
	/** 性别：1 男性； 2 女性 */
	private int mGender;
	
	
	/**
	 * 设置年纪
	 * @param age 年纪
	 * @return  返回本对象，便于链式调用
	 */
	public SelfCheckConditionDialog setAge(int age) {
		mAge = age;
		return this;
	}
	/**
	 * 设置性别
	 * @param gender 1 男性， 2 女性
	 * @return 返回本对象，便于链式调用
	 */
	public SelfCheckConditionDialog setGender(int gender) {
		mGender = gender;
		return this;
	}
	
	/** 与该约束条件（年纪和性别）相关的所有症状 **/
	private ArrayList<Symptom> mSymptomsList = new ArrayList<Symptom>();
	
	@ViewBinding(idStr = "dialog_selfcheck_layout_symptoms")
	private LineWrapLayout mSymptomsLayout;
	
	/**
	 * 设置所有症状对应的症相关状态，主要用于勾选。
	 * @param symptomsList
	 * @return 返回本对象的引用，便于链式调用。
	 */
	public SelfCheckConditionDialog setSymptoms(List<Symptom> symptomsList) {
		// Clearing first makes repeated calls replace rather than append; addAll copies
		// references, so the dialog toggles the caller's own Symptom objects.
		mSymptomsList.clear();
		mSymptomsList.addAll(symptomsList);
		return this;
	}
	
	/**
	 * 未被勾选的症状，目前不做处理。
	 * @param symptomsList
	 * @return 返回本对象的引用，便于链式调用。
	 */
	public SelfCheckConditionDialog setUnchosenSymptoms(List<Symptom> symptomsList) {
		return this;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The dialog window gets a fixed height from resources and is pinned to the bottom edge,
		// centred horizontally.
		Window dialogWindow = getDialog().getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		//指定高度
		lp.height = getActivity().getResources().getDimensionPixelSize(R.dimen.margin440);
		dialogWindow.setAttributes(lp);
		getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		
		View view = inflater.inflate(R.layout.dialog_self_check_conditions, container);
		// The @ViewBinding fields are assigned nowhere else in this class, so binding runs before
		// any of them is used below.
		ViewBinder.bindView(view, this);
		ClickUtils.bindClickResponders(view, this);
		
		
		final AgeAdapter adapter = new AgeAdapter(getActivity());
		
		// 年纪滑动条的初始化
		mAgeGallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Position to age: position 0 gives -1 (no limit), position 31 gives 30.
				adapter.notifyDataSetChanged(position);
				mAge = position - 1; 
			}
			
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		mAgeGallery.setAdapter(adapter);
		// The inverse mapping: the default age 0 selects position 1, and age -1 selects position
		// 0.
		mAgeGallery.setSelection(mAge + 1);
		
		// 性别单选按钮
		mMaleButton.setChecked(mGender == 1);
		mFemaleButton.setChecked(mGender == 2);
		
		// 症状
		for(Symptom symptom : mSymptomsList) {
			TextView tv = (TextView)inflater.inflate(R.layout.layout_self_check_condition_symptom, null);
			tv.setText(symptom.getName());
			if(symptom.isChosen()) {
				tv.setBackgroundResource(R.drawable.button_bkg_cyan);
			} else {
				tv.setBackgroundResource(R.drawable.button_bkg_gray_40);
			}
			// The Symptom rides on the view's tag so the single shared click listener can tell
			// which symptom was tapped.
			tv.setTag(R.id.tag_1, symptom);
			tv.setOnClickListener(mOnSymptomClickListener);
			mSymptomsLayout.addView(tv);
		}
		
		return view;
	}
	
	// 症状的单/多选
	private OnClickListener mOnSymptomClickListener = new OnClickListener() {
		
		// Flips the chosen flag on the tagged Symptom and restyles the tapped view to match: cyan
		// when chosen, gray otherwise. The listener is a field initializer, so it already exists
		// when onCreateView attaches it.
		public void onClick(View v) {
			Symptom symptom = (Symptom)v.getTag(R.id.tag_1);
			symptom.setChosen(!symptom.isChosen());
			if(symptom.isChosen()) {
				v.setBackgroundResource(R.drawable.button_bkg_cyan);
			} else {
				v.setBackgroundResource(R.drawable.button_bkg_gray_40);
			}
		}
	};
	
	// 确定选择，判断
	@ClickResponder(idStr = "dialog_selfcheck_button_ok")
	protected void onSubmitCondition(View v) {
		//判断是否有选择症状
		boolean isChosen = false;
		// Stops at the first chosen symptom; an empty list counts as nothing chosen and gets the
		// toast.
		for(Symptom symptom : mSymptomsList) {
			if(symptom.isChosen()) {
				isChosen = true;
				break;
			}
		}
		if(!isChosen) {
			Toast.makeText(getActivity(), R.string.symptoms_choose_at_least_one, Toast.LENGTH_SHORT).show();
		} else {
			if(mSubmitQueryListener != null) {
				// Gender is 1 when the male button is checked and 2 otherwise. The full list is
				// passed, unchosen symptoms included, so the receiver has to filter on isChosen().
				mSubmitQueryListener.onSubmitQuery(mAge, mMaleButton.isChecked()? 1:2, mSymptomsList);
			}
			// Dismissal happens even with no listener set; on the toast path the dialog stays open
			// for another try.
			dismiss();
		}
	}
}
