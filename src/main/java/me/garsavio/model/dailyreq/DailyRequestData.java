package me.garsavio.model.dailyreq;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.data.ClinicInfo;
import me.garsavio.model.data.DocGoodAt;
import me.garsavio.model.data.Survey;

/**
 * 每次启动时拉取的数据 json数据的实体类
 * 
 */
public class DailyRequestData extends JSONableObject {
	
	/**
	 * Cap on failed fetches; DailyRequestManager stops scheduling retries once the count reaches
	 * it.
	 */
	public static final int MAX_REFRESH_TIME = 5;
	
	private static final String CLINIC_DISCLAIMER_INFO = "clinic_disclaimer_info";
	private static final String ASK_WELCOME_INFO = "ask_welcome_info";
	private static final String SYMPTOM_DESC_INFO = "symptom_desc_info";
	private static final String HEALTH_INFO_NO_DISEASE_INFO = "health_info_no_disease_info";
	private static final String CLINIC_LIST = "clinic_list";
	private static final String SIMILAR_PROBLEM_HINT = "similar_problem_hint";
	/**
	 * The constant is named for the pay price, but the key is the refund hint and it fills
	 * mRefundHint.
	 */
	private static final String CHOOSE_PAY_PRICE_INFO = "after_24_hours_refund_hint";
	private static final String IDEA_PIRCE_STRING = "idea_pirce_string";
	private static final String NEW_VERSION = "new_version";
	private static final String NEW_UPDATES = "new_updates";
	private static final String FEEDBACK_PHONE = "feedback_phone";
	private static final String CONTACT_NUMBER = "contact_number";
	private static final String EMERGENCY_CALL_PRICE = "emergency_call_price";
	
	private static final String NEWS_TABS = "news_tabs";
	private static final String PROBLEM_PRICE = "problem_price";
	
	/**
	 * The key is the string refreshed_data, not refreshed_date; the stored copy is read back with
	 * this same key.
	 */
	private static final String REFRESHED_DATE = "refreshed_data";
	private static final String REFRESHED_TIMES = "refreshed_times";
	
	private static final String SURVEY = "survey";
	
	// APP顶部banner
	@SuppressWarnings("unused")
	private static final String BANNER = "banner";
	
	// 挑选医生时候的说明文字
	@SuppressWarnings("unused")
	private static final String TYPE_LIST = "type_list";
	
	// 看病类型选择的各个标签
	@SuppressWarnings("unused")
	private static final String CONDITION_CHANNEL_LIST = "condition_channel_list";

	// 各门诊的价格
	@SuppressWarnings("unused")
	private static final String CLINIC_SUPPORT_PRICES = "clinic_support_prices";
	
	// 专家好评的服务的人群标签
	private static final String DOCTOR_GOOD_AT_LIST = "doctor_good_at_list";
	private static final String INDEX_IMAGE = "index_image";
	
	// APP 启动后是否显示《我的健康计划书》列表入口
	private static final String HEALTH_PROGRAM = "health_program_subscriber";
	
	/**
	 * 是否显示《我的健康计划书》列表入口
	 */
	@JSONDict(key = HEALTH_PROGRAM)
	private boolean mShowHealthProgram;
	
	/**
	 * 问题预发布的提示语
	 */
	@JSONDict(key = ASK_WELCOME_INFO)
	private String mAskWelcomeInfo = "";
	
	/**
	 * Day stamp from TimeUtils.getTodayInt(), set after each successful fetch.
	 */
	@JSONDict(key = REFRESHED_DATE)
	private int mRefreshedDate;
	
	/**
	 * Counts failed fetches. A successful fetch replaces the whole object, so the count then comes
	 * from the response, or 0 if the response has none.
	 */
	@JSONDict(key = REFRESHED_TIMES)
	private int mRefreshTimes;
	
	@JSONDict(key = CLINIC_DISCLAIMER_INFO)
	private String mClinicDisclaimerInfo = "";
	
	/**
	 * No initial value, so this can be null; DailyRequestManager.getClinicList falls back to the
	 * default clinics.
	 */
	@JSONDict(key = CLINIC_LIST)
	private ArrayList<ClinicInfo> mClinicList;
	
	/**
	 * 问题预发布页面描述症状的说明
	 */
	@JSONDict(key = SYMPTOM_DESC_INFO)
	private String mSymptomDescInfo = "";
	
	/**
	 * 健康资讯在选择无病症的文字提示
	 */
	@JSONDict(key = HEALTH_INFO_NO_DISEASE_INFO)
	private String mHealthInfoNoDiseaseInfo = "";
	
	/**
	 * 问题预发布页面输入问题后的提示
	 */
	@JSONDict(key = SIMILAR_PROBLEM_HINT)
	private String mSimilarProblemHint = "";
	
	@JSONDict(key = CHOOSE_PAY_PRICE_INFO)
	private String mRefundHint = "";
	
	/**
	 * 问题预发布的提示文字：心意+问题价格
	 */
	@JSONDict(key = IDEA_PIRCE_STRING)
	private String mIdeaPrice = "";
	
	
	/**
	 * 版本更新：新版本通知
	 */
	@JSONDict(key = NEW_VERSION)
	private String mNewVersion = "";
	
	@JSONDict(key = NEW_UPDATES)
	private String mNewUpdates = "";
	
	@JSONDict(key = CONTACT_NUMBER)
	private String mContactNumber = "";
	
	@JSONDict(key = EMERGENCY_CALL_PRICE)
	private String mEmergencyCallPrice = "";
	
	/**
	 * 意见反馈的电话，可远程配置
	 */
	@JSONDict(key = FEEDBACK_PHONE)
	private String mFeedbackPhone = "4000000000";
	
	/**
	 * 问题价格
	 */
	@JSONDict(key = PROBLEM_PRICE)
	private int mProblemPrice = 6;
	
	/**
	 * 系统短信号
	 */
	@JSONDict(key = "system_sms_number")
	private String mSMSRegisterNumber;
	
	
	/**
	 * Null unless the response has a survey.
	 */
	@JSONDict(key = SURVEY)
	private Survey mSurvey;
	
	/**
	 * 资讯的所有标签
	 */
	@JSONDict(key = NEWS_TABS)
	private ArrayList<NewsTab> mNewsTabList = new ArrayList<NewsTab>();
	
	@JSONDict(key = DOCTOR_GOOD_AT_LIST)
	private ArrayList<DocGoodAt> mDocGoodAtList = new ArrayList<DocGoodAt>();
	
	public void setRefreshedDate(int date) {
		mRefreshedDate = date;
	}
	
	public boolean getShowHealthProgram() {
		return mShowHealthProgram;
	}
	
	public int getRefreshedDate() {
		return mRefreshedDate;
	}
	
	public int getRefreshTimes() {
		return mRefreshTimes;
	}
	
	/**
	 * Only the failure path calls this; the caller must save the object again to persist the
	 * count.
	 */
	public void addRefreshTimes() {
		mRefreshTimes ++;
	}
	
	public ArrayList<ClinicInfo> getClinicList() {
		return mClinicList;
	}
	
	public String getClinicDisclaimerInfo() {
		return mClinicDisclaimerInfo;
	}
	
	public String getAskWelcomeInfo() {
		return mAskWelcomeInfo;
	}
	
	public String getSymptomDescInfo() {
		return mSymptomDescInfo;
	}
	
	public String getHealthInfoNoDiseaseInfo() {
		return mHealthInfoNoDiseaseInfo;
	}
	
	public Survey getSurvey() {
		return mSurvey;
	}
	
	public String getSimilarProblemHint() {
		return mSimilarProblemHint;
	}
	
	public String getRefundHint() {
		return mRefundHint;
	}
	
	public String getIdeaPrice() {
		return mIdeaPrice;
	}
	
	public String getNewVersion() {
		return mNewVersion;
	}
	
	public String getNewUpdates() {
		return mNewUpdates;
	}
	
	public String getContactNumber() {
		return mContactNumber;
	}
	
	public String getEmergencyCallPrice() {
		return mEmergencyCallPrice;
	}
	
	public String getFeedbackPhone() {
		return mFeedbackPhone;
	}
	
	public ArrayList<NewsTab> getNewsTabList() {
		return mNewsTabList;
	}
	
	/**
	 * 获取问题的价格
	 */
	public int getProblemPrice() {
		return mProblemPrice;
	}
	
	public ArrayList<DocGoodAt> getDocGoodAtList() {
		return mDocGoodAtList;
	}
	
	public String getSMSRegisterNumber() {
		return mSMSRegisterNumber;
	}
}
