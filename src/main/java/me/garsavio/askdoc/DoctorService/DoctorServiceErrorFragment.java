/*
 * Shows a network error state and relays taps on its text to a listener that the host supplies.
 * updateFragment checks the active network through ConnectivityManager and picks one of two icon
 * and text pairs. Only the connected-but-failed state leaves the text clickable, so a retry is
 * offered only when a network is available. The click handler reads mErrorClickListener at tap
 * time, so the listener may be set before or after the view is created.
 */
package me.garsavio.askdoc.DoctorService;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.base.fragment.CYDoctorFragment;
import me.garsavio.matdoctor.R;

@ContentView(idStr = "fragment_doctor_service_error")
public class DoctorServiceErrorFragment extends CYDoctorFragment {

    @ViewBinding(idStr = "doctor_service_imageview_error_icon")
    private ImageView mErrorIcon;
    @ViewBinding(idStr = "doctor_service_textview_error_info")
    private TextView mErrorInfo;

    private View.OnClickListener mErrorClickListener;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.mErrorInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A tap before any listener is set does nothing.
                if (mErrorClickListener != null) {
                    mErrorClickListener.onClick(view);
                }
            }
        });
    }

    public void setOnErrorClickListener(View.OnClickListener clickListener) {
        mErrorClickListener = clickListener;
    }

    public void updateFragment() {
        boolean isNetworkConnection = false;
        //check network connection
        Context curContext = getAppContext();
        // Without an application context the flag stays false, and the no-connection state is
        // shown.
        if (curContext != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
            // A missing active network and an unavailable one are treated alike, as no connection.
            if (networkinfo == null || !networkinfo.isAvailable()) {
                isNetworkConnection = false;
            } else {
                isNetworkConnection = true;
            }
        }

        if (isNetworkConnection) {
            mErrorInfo.setClickable(true);
            mErrorIcon.setImageResource(R.drawable.network_connection_error);
            mErrorInfo.setText(R.string.network_connection_error);
        } else {
            mErrorInfo.setClickable(false);
            mErrorIcon.setImageResource(R.drawable.network_not_connection);
            mErrorInfo.setText(R.string.network_not_connection);
        }
    }

}
