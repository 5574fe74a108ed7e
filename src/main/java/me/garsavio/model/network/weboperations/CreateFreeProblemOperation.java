/*
 * Sends a new or follow-up free question to the Mat server as an MSG_ADD_QUESTION_REQ request.
 * Each constructor turns its input into a QuestionContent (text plus image URIs) and records the
 * patient id and, for follow-ups, the earlier question's id. setClinic may then add a clinic to
 * that content. getRequestData reads all of this state only when the request is built, so
 * setClinic must be called before the operation runs.
 */
package me.garsavio.model.network.weboperations;

import java.util.ArrayList;
import java.util.LinkedList;

import me.garsavio.model.data.LocalProblemPost;
import me.garsavio.model.data.PatientProfileInfo;
import me.garsavio.model.data.ProblemPost;
import me.garsavio.model.data.mat.QuestionContent;
import me.garsavio.model.user.User;

public class CreateFreeProblemOperation extends MatOperation {

	/**
	 * The patient id as a decimal string, set by every constructor from the profile's
	 * getPatientId().
	 */
	private String objectID = "";
	/**
	 * Id of the earlier question this one follows. The empty-string default is what gets sent for
	 * a new question.
	 */
	private String relateQuestionID = "";
	private QuestionContent questionContent = new QuestionContent();
	/**
	 * Sent inverted by getRequestData: true is sent as "0" and false as "1".
	 */
	private boolean isShowHealthData = true;

	/**
	 * 接续提问的构造函数
	 * 
	 * @param relateQuestionID
	 *            原问题的id
	 * @param profile_info
	 *            患者资料
	 * @param feedback
	 *            提问内容，主要是用来解析成QusetionConent结构体
	 * */
	public CreateFreeProblemOperation(String relateQuestionID,
			PatientProfileInfo profile_info, ArrayList<ProblemPost> feedback,
			boolean isShowHealthData, WebOperationCallback callback) {
		super(callback);

		objectID = Integer.toString(profile_info.getPatientId());

		// Text posts are joined with no separator, so "Headache" and " since Monday" become
		// "Headache since Monday". Image posts are collected as remote URIs.
		StringBuilder strBuilder = new StringBuilder();
		LinkedList<String> strList = new LinkedList<String>();
		for (ProblemPost post : feedback) {
			// Content type 49 adds its content to the text and type 67 adds an image. Any other
			// type is dropped. A type-67 post must be a LocalProblemPost, or the cast fails.
			if (post.getContentType() == 49)
				strBuilder.append(post.getContent());
			else if (post.getContentType() == 67) {
				strList.add(((LocalProblemPost) post).getRemoteURI());
			}
		}
		this.relateQuestionID = relateQuestionID;

		this.questionContent.text = strBuilder.toString();
		// The array is sized to the list, so toArray fills it in place. With no image posts the
		// question gets an empty array, not null.
		String[] imgs = new String[strList.size()];
		this.questionContent.setImgs(strList.toArray(imgs));

		this.isShowHealthData = isShowHealthData;
	}

	/**
	 * 新的自由提问的构造函数
	 * 
	 * @param imgs
	 *            提问的图片，如果没有图片，可以填null
	 * @param feedback
	 *            提问内容，主要是用来解析成QusetionConent结构体
	 * @param profile_info
	 *            患者资料
	 * */
	public CreateFreeProblemOperation(String[] imgs, String feedback,
			PatientProfileInfo profile_info, boolean isShowHealthData,
			WebOperationCallback callback) {
		super(callback);

		objectID = Integer.toString(profile_info.getPatientId());
		questionContent.text = feedback;
		this.isShowHealthData = isShowHealthData;
		// imgs is passed on as given, so a null here (allowed by the javadoc) reaches
		// QuestionContent unchanged.
		this.questionContent.setImgs(imgs);
	}

	public CreateFreeProblemOperation(String relateQuestion, String[] imgs,
			String feedback, PatientProfileInfo profile_info,
			boolean isShowHealthData, WebOperationCallback callback) {
		// Delegates first and then sets relateQuestionID, because a this() call must come first.
		// The other constructor leaves the field at "".
		this(imgs, feedback, profile_info, isShowHealthData, callback);
		this.relateQuestionID = relateQuestion;
	}

	public CreateFreeProblemOperation(PatientProfileInfo profile,
			ArrayList<ProblemPost> feedback, boolean isShowHealthData,
			WebOperationCallback callback) {
		// An empty relate id makes this a new question rather than a follow-up.
		this("", profile, feedback, isShowHealthData, callback);
	}

	/**
	 * The clinic the question is asked in (clinicNo and clinicName of its content); clinicNo 0
	 * leaves the question without one.
	 */
	public void setClinic(int clinicNo, String clinicName) {
		// A zero clinicNo leaves any earlier clinic values in place. It does not clear them.
		if (clinicNo != 0) {
			questionContent.clinicNo = Integer.toString(clinicNo);
			questionContent.clinicName = clinicName;
		}
	}

	@Override
	protected String getRequestData() {
		// Key/value pairs alternate in the array. questionTime is taken from the clock each time
		// this runs, and the user name is looked up from the inherited context at that moment.
		return format2MatJsonString("MSG_ADD_QUESTION_REQ", new Object[] {
				"userName", User.getUser(context).getUsername(), "objectID",
				objectID, "questionContent", questionContent,
				"relateQuestionID", relateQuestionID, "questionTime",
				Long.toString(System.currentTimeMillis()), "isShowHealthData",
				isShowHealthData ? "0" : "1" });
	}

	@Override
	protected String getServerAddress() {
		return getServer(true, false);
	}

}
