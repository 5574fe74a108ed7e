/*
 * Makes one Checkable the only checked item under a container and remembers it in the container's
 * tag.
 */
package me.garsavio.widget.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import java.util.LinkedList;

import me.garsavio.matdoctor.R;

/**
 * 多个单选框进行circle clear选择的帮助类
 * 
 * 对于下面结构的组件：
 * 
 * <RadioButtonGroupView(mContainerView)>
 * <RadioButton>
 * <RadioButtonGroupView>
 * 	...
 * </RadioButtonGroupView>
 * <RadioButton/>
 * <RadioButton/>
 * ...
 * </RadioButtonGroupView>
 * 
 * 点击其中的某一个RadioButton的时候
 * 遍历所有的RadioButton和mContainerView，将它们设置为Unchecked
 * 将当前的RadioButton设置为checked
 * 在mContainerView的Tag中储存这个被选中的View
 */
public class SingleCheckedGroupHelper {
	public static void check(ViewGroup container, Checkable choice) {
		LinkedList<ViewGroup> groupList = new LinkedList<ViewGroup>();
		groupList.add(container);
		
		// Breadth-first walk: Checkable views are unchecked but not descended into, and other
		// ViewGroups are queued, so nested groups at any depth are cleared.
		while (groupList.size() > 0) {
			ViewGroup layout = groupList.pollFirst();
			for (int i = 0; i < layout.getChildCount(); ++i) {
				View view = layout.getChildAt(i);
				if (view instanceof Checkable) {
					((Checkable) view).setChecked(false);
				} else if (view instanceof ViewGroup) {
					groupList.add((ViewGroup) view);
				}
			}
		}
		
		choice.setChecked(true);
		// getCheckedView reads this tag and casts it to View, returning null for a container never
		// passed to check.
		container.setTag(R.id.tag_checked_item, choice);
	}
	
	public static View getCheckedView(ViewGroup container) {
		return (View) container.getTag(R.id.tag_checked_item);
	}
	
}
