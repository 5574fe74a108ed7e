package me.garsavio.askdoc.DoctorService.AskDoctor;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import me.garsavio.G7Annotation.Adapter.G7BaseAdapter;
import me.garsavio.model.data.ClinicDataManager;
import me.garsavio.model.data.ClinicInfo;

/**
 * 选择诊室的对话框：lists ClinicDataManager's clinics in DialogClinicsViewHolder rows; a tap tells
 * the listener and closes the dialog.
 */
public class ClinicListDialogFragment extends DialogFragment {

    public interface OnChooseClinicListener {
        void onClickClinic(ClinicInfo clinicInfo);
    }

    private OnChooseClinicListener mListener;

    public void setChooseClinicListener(OnChooseClinicListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        final G7BaseAdapter adapter = new G7BaseAdapter(getActivity());
        adapter.setHolderForObject(ClinicInfo.class, DialogClinicsViewHolder.class);
        adapter.addAllItems(ClinicDataManager.getClinicList());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.onClickClinic((ClinicInfo) adapter.getItem(position));
                }
                dismiss();
            }
        });
        return listView;
    }
}
