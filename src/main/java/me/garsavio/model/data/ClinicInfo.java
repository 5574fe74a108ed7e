/*
 * Describes one clinic: its numeric id, name, welfare, welcome and symptom texts, icon URL,
 * quick-reply keyword list and a list of recommended doctor strings, bound to JSON by the key
 * constants. Instances come from JSON through the annotated fields, or from the constructor.
 * ClinicDataManager.getDefaultClinic uses the constructor, and so does getAllClinicInfo, which
 * builds an all-clinics entry with id -1. getClinicIconRes maps the id to a bundled drawable
 * through ClinicDataManager.clinicIcons.
 */
package me.garsavio.model.data;

import android.content.Context;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.matdoctor.R;

public class ClinicInfo extends JSONableObject {
    private static final long serialVersionUID = 1L;
    //JSON 字段名
    private static final String CLINIC_NO = "clinic_no";  //科室id
    private static final String CLINIC_NAME = "clinic_name";  //科室名称
    private static final String CLINIC_FREE_QUOTA_INFO = "clinic_free_quota_info";  //科室福利
    private static final String ASK_WELCOME_INFO = "ask_welcome_info";  //科室初始化欢迎语
    private static final String SYMPTOM_DESC_INFO = "symptom_desc_info";  //科室症状描述语
    private static final String CLINIC_ICON = "clinic_icon";  //科室icon url
    private static final String TAG_KEYWORDS = "tag_keywords";  //该科室的快捷回复
    /**
     * Id 111 is special-cased in getClinicIconRes and getSpecialClinicName, outside the 1-based
     * range of the icon table.
     */
    public  static final int GENERAL_CLINIC_ID = 111;
    private static final String DOCTOR_RECOMMENDS = "doctor_recommends";  //获取科室推荐的专家

    
    /**
     * Defaults to -1, the same id getAllClinicInfo uses, which getClinicIconRes maps to the
     * generic icon.
     */
    @JSONDict(key = CLINIC_NO)
    private int mClinicId = -1; 
    
    @JSONDict(key = CLINIC_NAME)
    private String mClinicName = "";
    
    @JSONDict(key = CLINIC_FREE_QUOTA_INFO)
    private String mClinicFreeQuotaInfo = "";
    
    @JSONDict(key = ASK_WELCOME_INFO)
    private String mAskWelcomeInfo = "";
    
    @JSONDict(key = SYMPTOM_DESC_INFO)
    private String mSymptonDescInfo = "";
    
    @JSONDict(key = CLINIC_ICON)
    private String mClinicIcon = "";
    
    /**
     * Starts as an empty list, so an instance built with a null keyword list still returns a list
     * from getTagKeywordsList.
     */
    @JSONDict(key = TAG_KEYWORDS)
    private ArrayList<TagKeywords> mTagKeywordsList = new ArrayList<TagKeywords>();
    
    @JSONDict(key = DOCTOR_RECOMMENDS)
    private ArrayList<String> mDocRecommendsList = new ArrayList<String>();

    
    public ClinicInfo() {
        
    }
    
    /**
     * String arguments are stored as given, so nulls replace the empty-string defaults. A null
     * keyword list keeps the default empty list, and mDocRecommendsList is not set here, so it
     * stays empty.
     */
    public ClinicInfo(int no,
            String name,
            String info,
            String ask_info, 
            String symptom_info, 
            String clinic_icon, 
            ArrayList<TagKeywords> tagKeywordsList) {
        mClinicId = no;
        mClinicName = name;
        mClinicFreeQuotaInfo = info;
        mAskWelcomeInfo = ask_info;
        mSymptonDescInfo = symptom_info;
        if (tagKeywordsList != null) {
            mTagKeywordsList = tagKeywordsList;
        }
        mClinicIcon = clinic_icon;
    }
    
    public int getClinicId() {
        return mClinicId;
    }
    
    public String getClinicName() {
        return mClinicName;
    }
    
    public String getClinicFreeQuotaInfo() {
        return mClinicFreeQuotaInfo;
    }
    
    public String getAskWelcomeInfo() {
        return mAskWelcomeInfo;
    }
    
    public String getSymptonDescInfo() {
        return mSymptonDescInfo;
    }
    
    public String getClinicIcon() {
        return mClinicIcon;
    }
    
    /**
     * Ids from 1 to clinicIcons.length index the table at id - 1, so id 3 gives clinicIcons[2]. Id
     * 111 or -1 gives clinic_00_icon, and anything else, such as 0 or 20, returns 0.
     */
    public int getClinicIconRes() {
        if (mClinicId > 0 && mClinicId <= ClinicDataManager.clinicIcons.length) {
		    return ClinicDataManager.clinicIcons[mClinicId  - 1];
		} else if (mClinicId == GENERAL_CLINIC_ID || mClinicId == -1) {
            return R.drawable.clinic_00_icon;
        } else {
            return 0;
        }
    }
    
    public ArrayList<TagKeywords> getTagKeywordsList() {
        return mTagKeywordsList;
    }
    
    /**
     * 是否有科室推荐的专家
     */
    public boolean hasDocRecommends() {
        return mDocRecommendsList != null && mDocRecommendsList.size() > 0;
    }
    
    /**
     * 获取科室推荐专家的列表
     */
    public ArrayList<String> getDocRecommendsList() {
        return mDocRecommendsList;
    }
    
    public static String getSpecialClinicName(int clinicId) {
        if (clinicId == GENERAL_CLINIC_ID) {
            return "全科";
        }
        return "";
    }
    
    /**
     * Needs a Context only to read the consultation_all_clinics string. The result has id -1, null
     * texts and empty lists.
     */
    public static ClinicInfo getAllClinicInfo(Context context) {
        ClinicInfo clinicInfo = new ClinicInfo(-1, context.getString(R.string.consultation_all_clinics),
                null, null, null, null, null);
        return clinicInfo;
    }
    
}
