/*
 * An abstract fragment whose layout hosts a child fragment listing recent records. During
 * initView, it takes the child class from getRecordFragmentClass, packs the array from
 * getRecordFragmentArgs into a Bundle, and places the child in R.id.ehr_target_layout_records.
 * Subclasses customise the child only through these two hooks.
 */
package me.garsavio.ehr.EHRTarget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import java.io.Serializable;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.base.fragment.CYDoctorFragment;
import me.garsavio.matdoctor.R;

@ContentView(idStr = "fragment_ehr_target")
public abstract class EHRTargetFragment extends CYDoctorFragment {
	
	protected abstract String getTargetType();
	
	@Override
	protected void initView(View contentView){
		super.initView(contentView);
		
		Bundle args = formatRecordFragmentArgs(getRecordFragmentArgs(contentView.getContext()));
		addFragment(contentView.getContext(), R.id.ehr_target_layout_records, getRecordFragmentClass(), args);
		
	}

    protected Class getRecordFragmentClass(){
        return EHRTargetRecordsFragment.class;
    }
	
	/**
	 * 用于传递给记录fragment
	 */
    protected Object[] getRecordFragmentArgs(Context context) {
        return null;
    }

    /**
     * Fewer than four elements throw ArrayIndexOutOfBoundsException. A wrong element type throws
     * ClassCastException.
     */
    private Bundle formatRecordFragmentArgs(Object[] args){
    	Bundle bundle;
    	if (args==null){
    		bundle=null;
    	}else{
    		bundle=new Bundle();
            int argIdx=0;
            bundle.putInt(EHRTargetRecordsFragment.ARG_TOOL_TYPE, (Integer)args[argIdx++]);
            bundle.putString(EHRTargetRecordsFragment.ARG_RECORD_NAME, (String)args[argIdx++]);
            bundle.putSerializable(EHRTargetRecordsFragment.ARG_RECORD_CLASS, (Serializable)args[argIdx++]);
            bundle.putSerializable(EHRTargetRecordsFragment.ARG_VIEWHOLDER_CLASS, (Serializable)args[argIdx++]);
    	}
    	return bundle;
    }

    /**
     * A fragment already in the container, such as one restored by the child fragment manager, is
     * re-attached instead of duplicated. Arguments apply only to newly created instances. commit
     * only schedules the transaction, so the returned fragment may not be added yet.
     */
    private <T extends Fragment> T addFragment(Context context, int layoutID, Class<T> cls, Bundle args) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        T fragment = (T) fm.findFragmentById(layoutID);
        if (fragment == null) {
            fragment = (T) Fragment.instantiate(context, cls.getName());
            if (args != null) {
                fragment.setArguments(args);
            }
            ft.add(layoutID, fragment);
        } else {
            ft.attach(fragment);
        }
        ft.commit();
        return fragment;
    }
	
}
