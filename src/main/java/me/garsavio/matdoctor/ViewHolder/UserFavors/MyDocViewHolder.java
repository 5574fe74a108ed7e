/*
 * Fills one row of the user's doctor list. It loads the portrait with a default image and shows
 * the clinic, message and name. Tapping the row opens the family-doctor message list for that
 * doctor.
 */
package me.garsavio.matdoctor.ViewHolder.UserFavors;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.G7ViewHolder;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.askdoc.DoctorService.FamilyDoctor.FamilyDocMsgListActivity;
import me.garsavio.base.image.RoundedImageView;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.usercenter.MyDocInfo;

public class MyDocViewHolder extends G7ViewHolder<MyDocInfo> {

    @ViewBinding(idStr = "my_doc_container_rl")
    private RelativeLayout mContainer;
    @ViewBinding(idStr = "my_doc_name_tv")
    private TextView mName;
    @ViewBinding(idStr = "my_doc_clinic_tv")
    private TextView mClinic;
    @ViewBinding(idStr = "my_doc_desc_tv")
    private TextView mDesc;
    @ViewBinding(idStr = "my_doc_portrait_riv")
    private RoundedImageView mPortrait;

    @Override
    public int getViewLayout(MyDocInfo data) {
        return R.layout.cell_my_doc;
    }

    @Override
    protected void setData(final Context ctx, final MyDocInfo data) {
        // The default portrait is registered before the URL is handed over. The loader gets the
        // application context.
        mPortrait.setDefaultResourceId(R.drawable.default_doc_portrait);
        mPortrait.setImageURL(data.portrait, ctx.getApplicationContext());
        mClinic.setText(data.clinicName);
        mDesc.setText(data.msg);
        mName.setText(data.name);
        // A new listener is created on every bind and captures this call's ctx and data, so a
        // recycled row opens the doctor it currently shows.
        mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the doctor id as "f4", the name as "f5" and the clinic number as "f2";
                // MessageDrawerItemHolder's doctor_topic branch opens the same screen with the
                // same keys.
                NV.o(ctx, FamilyDocMsgListActivity.class,
                        "f4", data.id, "f5", data.name,
                        "f2", data.clinicNo);
            }
        });
    }
}
