/*
 * Supplies the clinic catalogue: a static icon table indexed by clinic id minus one, a built-in
 * name list and a cached clinic list. getClinicList loads the list once from DailyRequestManager's
 * local data. When that list is null or empty, it falls back to ids 1 through 18 built from
 * clinicNames. getClinicInfo then searches whichever list was cached.
 */
package me.garsavio.model.data;

import java.util.ArrayList;
import java.util.Iterator;

import me.garsavio.matdoctor.R;
import me.garsavio.model.dailyreq.DailyRequestManager;

public class ClinicDataManager {
    
    //按科室id排列，下标为id - 1
    public static int[] clinicIcons = new int [] {
        R.drawable.clinic_01_icon, //妇产科
        R.drawable.clinic_02_icon, //儿科
        R.drawable.clinic_03_icon, //内科
        R.drawable.clinic_04_icon, //皮肤性病
        R.drawable.clinic_05_icon, //内分泌科
        R.drawable.clinic_06_icon, //营养科
        R.drawable.clinic_07_icon, //骨科
        R.drawable.clinic_08_icon, //男性泌尿科
        R.drawable.clinic_09_icon, //外科
        R.drawable.clinic_10_icon, //心血管科
        R.drawable.clinic_11_icon, //肿瘤科
        R.drawable.clinic_12_icon, //中医科
        R.drawable.clinic_13_icon, //口腔科
        R.drawable.clinic_14_icon, //耳鼻咽喉科
        R.drawable.clinic_15_icon, //眼科
        R.drawable.clinic_16_icon, //整形美容科
        R.drawable.clinic_17_icon, //心理科
        R.drawable.clinic_18_icon, //神经科
        R.drawable.clinic_19_icon,
    };
    
    /**
     * Position i gives the name for id i + 1 in getDefaultClinic. The array has 18 entries, one
     * fewer than clinicIcons.
     */
    private static String[] clinicNames = new String[] {
        "妇产科",   
        "儿科",     
        "内科",     
        "皮肤性病科",
        "内分泌科",  
        "营养科",    
        "骨科",     
        "男性泌尿科",
        "外科",     
        "心血管科",   
        "肿瘤科",    
        "中医科",    
        "口腔科",    
        "耳鼻喉科",  
        "眼科",      
        "整形美容科", 
        "心理科",    
        "脑神经科",  
    };
    
    /**
     * Filled on the first getClinicList call and never reset here, so later changes to the local
     * data are not picked up while the class stays loaded.
     */
    private static ArrayList<ClinicInfo> sClinicsList = null;
    
    public static ArrayList<ClinicInfo> getDefaultClinic() {
        ArrayList<ClinicInfo> clinicInfoList = new ArrayList<ClinicInfo>();
        for (int i = 0; i < clinicNames.length; i++) {
            clinicInfoList.add(new ClinicInfo(i + 1, clinicNames[i], "", "", "", "", null));
        }
        return clinicInfoList;
    }

    public static ArrayList<ClinicInfo> getClinicList() {
        if (sClinicsList == null) {
            ArrayList<ClinicInfo> tempClinicInfoList = DailyRequestManager.getInstance()
                    .getLocalData().getClinicList();
            if (tempClinicInfoList == null || tempClinicInfoList.size() == 0) {
                sClinicsList = getDefaultClinic();
            } else {
                sClinicsList = tempClinicInfoList;
            }
        }
        return sClinicsList;
    }
    
    /**
     * Scans the cached list in order and returns the first clinic whose id matches, or null when
     * none does. With the default list, id 3 gives the entry named 内科 and id 111 gives null.
     */
    public static ClinicInfo getClinicInfo(int clinicId) {
        ArrayList<ClinicInfo> clinicList = getClinicList();
        if (clinicList != null) {
            Iterator<ClinicInfo> iterator = clinicList.iterator();
            while (iterator.hasNext()) {
                ClinicInfo clinic = iterator.next();
                if (clinic.getClinicId() == clinicId) {
                    return clinic;
                }
            }
        }
        return null;
    }
}
