/*
 * Shows one clinic row with its name and an icon on the left. The icon is picked from
 * ClinicDataManager.clinicIcons by clinic id, and a default icon is used when the id falls outside
 * that table.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

import android.content.Context;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.G7ViewHolder;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.ClinicDataManager;
import me.garsavio.model.data.ClinicInfo;

public class DialogClinicsViewHolder extends G7ViewHolder<ClinicInfo>
{

  @ViewBinding(idStr="cell_clinics_list")
  private TextView clinicName;

  public int getViewLayout(ClinicInfo clinicInfo)
  {
    return R.layout.cell_clinics_list;
  }

  protected void setData(Context context, ClinicInfo clinicInfo)
  {
    this.clinicName.setText(clinicInfo.getClinicName());
    // Ids start at 1 and map to index id - 1; for example, id 1 uses clinicIcons[0]. Ids of 0 or
    // less, or ids above the table length, get clinic_00_icon.
    if ((clinicInfo.getClinicId() - 1 < ClinicDataManager.clinicIcons.length) && (clinicInfo.getClinicId() > 0))
      this.clinicName.setCompoundDrawablesWithIntrinsicBounds(ClinicDataManager.clinicIcons[(-1 + clinicInfo.getClinicId())], 0, 0, 0);
    else
      this.clinicName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.clinic_00_icon, 0, 0, 0);
  }
}
