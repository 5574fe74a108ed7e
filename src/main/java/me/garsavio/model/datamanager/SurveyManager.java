/*
 * Tracks survey state in the survey_pref preferences. For the problem, news and disease surveys it
 * stores the short API version at which each was taken. For the daily survey it stores the
 * serialized Survey. All values are read into fields once, when the singleton is built. Each
 * setter updates its field and commits the same value to preferences.
 */
package me.garsavio.model.datamanager;

import android.content.Context;
import android.content.SharedPreferences;

import me.garsavio.model.app.VersionInfo;
import me.garsavio.model.data.Survey;

public class SurveyManager {

	private static SurveyManager manager = null;

	private static final String DAILY_SURVEY_CONTENT_KEY = "survey_content";
	private static final String PROBLEM_SURVEY_KEY = "prob";
	private static final String NEWS_SURVEY_KEY = "news";
	private static final String DISEASE_SURVEY_KEY = "disease";
	private static final String PREF_NAME = "survey_pref";

	/**
	 * 调查问卷的类型为每日一问
	 */
	public static final int DAILY_SURVEY = 1;

	/**
	 * 调查问卷的类型为通用问卷
	 */
	public static final int GENERAL_SURVEY = 2;

	private Survey dailySurvey = new Survey();

	private SharedPreferences pref;

	private String problemSurveyTaken;
	private String newsSurveyTaken;
	private String diseaseSurveyTaken;

	/**
	 * 获取对象。
	 * 
	 * @return 返回一个对象
	 */
	public static SurveyManager getInstance(Context context) {
		// Not synchronized, and only the first call's context is used to open preferences.
		if (manager == null) {
			manager = new SurveyManager(context);
		}

		return manager;
	}

	private SurveyManager(Context context) {
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// A survey never marked taken reads as "0.0.0".
		problemSurveyTaken = pref.getString(PROBLEM_SURVEY_KEY, "0.0.0");
		newsSurveyTaken = pref.getString(NEWS_SURVEY_KEY, "0.0.0");
		diseaseSurveyTaken = pref.getString(DISEASE_SURVEY_KEY, "0.0.0");

		String dailySurveyContent = pref.getString(DAILY_SURVEY_CONTENT_KEY,
				"{}");
		dailySurvey.fromString(dailySurveyContent);
	}

	/**
	 * 根据API版本号判断指定的问卷是否填过
	 * 
	 * @return 问卷填写返回true,否则返回false
	 */
	public boolean isProblemDetailSurveyTaken() {
		// The check uses string order, character by character, not numeric order. For example, a
		// stored "0.0.0" against a version starting with a digit above 0 gives false. Marking the
		// survey taken stores the current version, so the check stays true until the short API
		// version string sorts higher.
		return problemSurveyTaken.compareTo(VersionInfo.getShortApiVersion()) >= 0;
	}

	/**
	 * 讲问卷的填过状态设为true
	 */
	public void problemDetailSurveyTaken() {
		problemSurveyTaken = VersionInfo.getShortApiVersion();
		// commit writes synchronously, so the value is saved before the method returns.
		pref.edit()
				.putString(PROBLEM_SURVEY_KEY, problemSurveyTaken)
				.commit();
	}

	/**
	 * 根据API版本号判断指定的问卷是否填过
	 * 
	 * @return 问卷填过返回true,否则返回false
	 */
	public boolean isNewsDetailSurveyTaken() {
		return newsSurveyTaken.compareTo(VersionInfo.getShortApiVersion()) >= 0;
	}

	/**
	 * 讲问卷的填过状态设为true
	 */
	public void newsDetailSurveyTaken() {
		newsSurveyTaken = VersionInfo.getShortApiVersion();
		pref.edit()
				.putString(NEWS_SURVEY_KEY, newsSurveyTaken)
				.commit();
	}

	public boolean isDiseaseDetailSurveyTaken() {
		return diseaseSurveyTaken.compareTo(VersionInfo.getShortApiVersion()) >= 0;
	}

	/**
	 * 讲问卷的填过状态设为true
	 */
	public void diseaseDetailSurveyTaken() {
		diseaseSurveyTaken = VersionInfo.getShortApiVersion();
		pref.edit()
				.putString(DISEASE_SURVEY_KEY, diseaseSurveyTaken)
				.commit();
	}

	/**
	 * 获取每日一问的对象
	 * 
	 * @return 如果有获取到每日一问的对象，则返回这个对象，否则返回null
	 */
	public Survey getDailySurvey() {
		// Returns null when the survey is empty, for example after dailySurveyTaken reset it to
		// "{}".
		if (dailySurvey != null && !dailySurvey.isEmpty())
			return dailySurvey;
		else
			return null;
	}

	/**
	 * 每日一问已经填过，然后将相关的信息都清空
	 */
	public void dailySurveyTaken() {
		dailySurvey = new Survey();
		pref.edit()
				.putString(DAILY_SURVEY_CONTENT_KEY, "{}")
				.commit();
	}

	/**
	 * 如果问卷信息发生变化，则更新和保存
	 * 
	 * @param survey
	 *            每日一问的问卷对象
	 */
	public void setDailySurvey(Survey survey) {
		dailySurvey = survey;
		pref.edit()
				.putString(DAILY_SURVEY_CONTENT_KEY, dailySurvey.toString())
				.commit();
	}
}
