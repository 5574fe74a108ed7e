/*
 * Shows a debug dialog with a list of test actions and a text field whose value is kept in
 * preferences under db_sid. enableDebugIfDebug is the entry point: only when MatDoctorApp.DEBUG is
 * set and a view is given does it reveal that view and make its click open the dialog. onCreate
 * builds the row labels. onCreateView binds the views, loads the stored text and wires the button.
 * onItemClick runs the chosen action and then closes the dialog.
 */
package me.garsavio.matdoctor.Activities.debug;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Utils.PreferenceUtils;
import me.garsavio.G7Annotation.Utils.ViewBinder;
import me.garsavio.askdoc.DoctorService.vip.OneYuanVip;
import me.garsavio.askdoc.DoctorService.vip.OneYuanVipActivity;
import me.garsavio.cyutil.os.TimeUtils;
import me.garsavio.matdoctor.MatDoctorApp;
import me.garsavio.matdoctor.R;

public class DebugDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Preference key for the edit field's text, read when the view is created and written when the
     * button saves.
     */
    private static final String KEY_SID = "db_sid";
    @ViewBinding(idStr = "debug_layout")
    private View mInputLayout;
    @ViewBinding(idStr = "debug_lv_items")
    private ListView mListView;
    @ViewBinding(idStr = "debug_et")
    private EditText mEditView;
    @ViewBinding(idStr = "debug_btn")
    private Button mOKBtn;
    private String mSid;
    /**
     * Row labels in display order; onItemClick dispatches by position, so rows 0 to 2 must keep
     * this order.
     */
    private ArrayList<String> items;

    public static void enableDebugIfDebug(final FragmentActivity activity, View debugView) {
        if (MatDoctorApp.DEBUG && debugView != null) {
            debugView.setVisibility(View.VISIBLE);
            debugView.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View v) {
                    DebugDialogFragment dialogFragment = new DebugDialogFragment();
                    // A new dialog is made on each click and shown with an empty fragment tag.
                    dialogFragment.show(activity.getSupportFragmentManager(), "");
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // No title bar, with the app's fixed dialog theme.
        setStyle(STYLE_NO_TITLE, R.style.cyDialogTheme_Fix);
        items = new ArrayList<String>();
        items.add("set step");
        
        items.add("1元购展示");
        
        // The third label follows the 1_yuan_buy flag, read the same way as in onItemClick: true
        // offers cancelling the push and false offers adding it.
        boolean has1YuanBuy = PreferenceUtils.get(getActivity(), "1_yuan_buy", false);
        if(has1YuanBuy){
            items.add("取消1元购推送");
        } else {
            items.add("添加1元购推送");
        }
        
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_debug, null);

        // Fills the annotated fields from the layout ids; the list, edit field and button below
        // are used only after this.
        ViewBinder.bindView(view, this);

        mListView.setAdapter(new _Adapter());
        mListView.setOnItemClickListener(this);

        // Defaults to an empty string when nothing has been saved yet.
        mSid = PreferenceUtils.get(getActivity(), DebugDialogFragment.KEY_SID, "");

        mEditView.setText(mSid);

        mOKBtn.callOnClick();

        // Switches between edit and saved states: while the field is enabled, a click stores its
        // text and locks the field, relabelling the button 编辑; while it is locked, a click unlocks
        // it and restores the OK label.
        mOKBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mEditView.isEnabled()) {
                    mSid = mEditView.getText().toString();
                    PreferenceUtils.set(getActivity(), DebugDialogFragment.KEY_SID, mSid);
                    mOKBtn.setText("编辑");
                    mEditView.setEnabled(false);
                } else {
                    mOKBtn.setText(R.string.ok);
                    mEditView.setEnabled(true);
                }
            }
        });

        return view;
    }

    private class _Adapter extends BaseAdapter {

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A new row stores its TextView as its tag, and a recycled row reads it back instead of
         * searching its views again.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = null;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(
                        android.R.layout.simple_list_item_1, null);
                tv = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(tv);
            } else {
                tv = (TextView) convertView.getTag();
            }

            tv.setText((String) getItem(position));

            return convertView;
        }

    }

    /**
     * Position 0 parses the field as an integer and only prints the stack trace if the text is not
     * a number. Position 1 opens OneYuanVipActivity. Position 2 schedules the local push when
     * 1_yuan_buy is false and clears it when true. Every click then closes the dialog.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            
            TimeUtils.getCalendarStrYMD(Calendar.getInstance());
            try {
                Integer.parseInt(mEditView.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (position == 1){
            NV.o(getActivity(), OneYuanVipActivity.class);
        } else if (position == 2){
            boolean has1YuanBuy = PreferenceUtils.get(getActivity(), "1_yuan_buy", false);
            if(!has1YuanBuy){
                OneYuanVip.scheduleLocalPush(getActivity());
            } else {
                OneYuanVip.clearLocalPush(getActivity());
            }
        }
        dismiss();
    }
}
