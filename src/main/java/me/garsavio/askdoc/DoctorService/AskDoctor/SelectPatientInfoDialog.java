/*
 * Shows a dialog anchored near the top of the screen that lists patient profiles plus a final "add
 * patient" row, and reports the tapped choice to a listener. The caller passes profiles through
 * setPatientProfileInfoList, which copies them and, once onCreate has built the adapter, loads
 * them as one group with an empty title. The adapter counts one more row than it holds. A tap on
 * that last position calls onAddNewPatient. A tap on any other position marks that profile as
 * selected, passes it to onSelectPatient and closes the dialog.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;

import me.garsavio.G7Annotation.Adapter.GroupedAdapter;
import me.garsavio.cyutil.os.DeviceUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.PatientProfileInfo;

public class SelectPatientInfoDialog extends Dialog {
    /**
     * Created in onCreate, so it stays null until the dialog is first created.
     */
    private PatientDialogItemAdapter mAdapter;
    private OnSelectPatientListener mListener;
    /**
     * A private copy of the last list passed in, so later changes to the caller's collection do
     * not reach it.
     */
    private ArrayList<PatientProfileInfo> mPatientsList;

    public interface OnSelectPatientListener {
        void onAddNewPatient();

        void onSelectPatient(PatientProfileInfo patientProfileInfo);
    }

    private static class PatientDialogItemAdapter extends GroupedAdapter<PatientProfileInfo> {
        /**
         * Compared by reference in getItemView, so only this exact instance gets the check mark,
         * not an equal copy.
         */
        private PatientProfileInfo mSelectedItem;
        private Drawable mDrawableSelected;

        public PatientDialogItemAdapter(Context context) {
            super(context);
            this.mDrawableSelected = context.getResources().getDrawable(R.drawable.myproblem_icon_profile_selected);
        }

        // One extra row at the end for the "add patient" entry
        public int getCount() {
            return super.getCount() + 1;
        }

        public void setSelectedItem(int position) {
            // Only called for positions below the add row, where getItem returns a profile.
            this.mSelectedItem = (PatientProfileInfo) getItem(position);
        }

        public View getView(int position, View view, ViewGroup viewGroup) {
            // With three patients getCount() is 4, so position 3 is the add row and positions 0 to
            // 2 go to getItemView.
            if (position == getCount() - 1) {
                // A recycled view is reused only if it is already an add row; a profile row handed
                // back by the list is replaced by a fresh inflation.
                if (view == null || view.getId() != R.id.add_patient) {
                    view = getInflater().inflate(R.layout.patient_info_add_item_view, viewGroup, false);
                }
                return view;
            }
            return getItemView((PatientProfileInfo) getItem(position), view, viewGroup);
        }

        public View getItemView(PatientProfileInfo info, View convertView, ViewGroup viewGroup) {
            // This is the same check the other way round: an add-row view is never reused here,
            // because the cast below needs the TextView root with id info.
            if (convertView == null || convertView.getId() != R.id.info) {
                convertView = getInflater().inflate(R.layout.patient_info_dialog_item_view, viewGroup, false);
            }
            TextView textView = (TextView) convertView;
            // The row text joins the fields with commas, as "<name>, <gender>, <age>".
            textView.setText(new StringBuilder(String.valueOf(info.getPatientName())).append(", ").append(info.getGender()).append(", ").append(info.getPatientAge()).toString());
            if (info == this.mSelectedItem) {
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, this.mDrawableSelected, null);
            } else {
                // Clearing the drawable matters for recycled views, which could otherwise keep an
                // old check mark.
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            return convertView;
        }
    }

    public SelectPatientInfoDialog(Context context, int theme) {
        super(context, theme);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The y offset is 60dp converted to pixels, e.g. density 2.0 gives 120px below the top.
        dialogWindow.setGravity(Gravity.TOP);
        lp.y = (int) (60.0f * DeviceUtils.getInstance(context).getScreenDensity());
        dialogWindow.setAttributes(lp);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patient_profile_dialog_view);
        ListView listView = (ListView) findViewById(R.id.list_view);
        this.mAdapter = new PatientDialogItemAdapter(getContext());
        listView.setAdapter(this.mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter's count includes the add row, so the last position means "add"
                // rather than a profile.
                if (position == ((Adapter) adapterView.getAdapter()).getCount() - 1) {
                    SelectPatientInfoDialog.this.mListener.onAddNewPatient();
                    SelectPatientInfoDialog.this.dismiss();
                    return;
                }
                PatientProfileInfo info = (PatientProfileInfo) ((Adapter) adapterView.getAdapter()).getItem(position);
                // The mark is stored before dismissing, so it shows if this dialog instance is
                // shown again.
                SelectPatientInfoDialog.this.mAdapter.setSelectedItem(position);
                SelectPatientInfoDialog.this.mListener.onSelectPatient(info);
                SelectPatientInfoDialog.this.dismiss();
            }
        });
    }

    public void setPatientProfileInfoList(Collection<PatientProfileInfo> list) {
        this.mPatientsList = new ArrayList();
        this.mPatientsList.addAll(list);
        // Before onCreate runs, only the copy is kept; the adapter is filled only when this is
        // called after onCreate.
        if (this.mAdapter != null) {
            // Clearing first makes the new list replace the old rows instead of being appended to
            // them.
            this.mAdapter.clear();
            this.mAdapter.addGroup("", this.mPatientsList);
            this.mAdapter.notifyDataSetChanged();
        }
    }

    public void setOnSelectPatientListener(OnSelectPatientListener listener) {
        this.mListener = listener;
    }
}
