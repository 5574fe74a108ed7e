/*
 * Holds one consultation question from the server, with its asks and answers as QuestionContent
 * lists, and converts it into two app-side shapes. toProblemDetail builds the full thread: it maps
 * the state, turns every ask and answer into a ProblemPostBatch, sorts them into one list, and
 * derives the title and the doctor to assess. toUserProblem builds a lighter list entry with a
 * state, title, creation time and the last answering doctor. Neither method changes this object.
 */
package me.garsavio.model.data.mat;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.model.data.ProblemDetail;
import me.garsavio.model.data.ProblemPostBatch;
import me.garsavio.model.data.UserProblem;
import me.garsavio.model.data.UserProblem.ProblemStatus;
import me.garsavio.model.network.weboperations.MatOperation;

public class Question extends MatOperation.MatResonseJsonObject {

	/**
	 * Both converters translate these server codes into ProblemStatus values rather than using
	 * them directly, except the queue states 9 and 10 in toUserProblem.
	 */
	public static class QuestionState {

		/**
		 * 新建的问题
		 */
		public static final int STATUS_NEW = 1;

		/**
		 * 已回答
		 */
		public static final int STATUS_ANSWERED = 2;

		/**
		 * 待评价
		 */
		public static final int STATUS_NEED_ASSESS = 3;

		/**
		 * 已评价
		 */
		public static final int STATUS_ASSESSED = 4;

		/**
		 * 已完结
		 */
		public static final int STATUS_CLOSED = 5;

		/**
		 * 待回答
		 */
		public static final int STATUS_NEED_ANSWER = 6;

	}

	@JSONDict(key = "userName")
	public String username;

	@JSONDict(key = "questionStatus")
	public int questionState;

	@JSONDict(key = "objectID")
	public String objectID;

	@JSONDict(key = "questionId")
	public String questionID;

	@JSONDict(key = "asklist")
	public ArrayList<QuestionContent> asklist;

	@JSONDict(key = "answerlist")
	public ArrayList<QuestionContent> answerlist;

	/**
	 * Starts at 1; toUserProblem treats only the exact value 1 as viewed.
	 */
	@JSONDict(key = "isViewed")
	public int isViewed = 1;

	/**
	 * Must hold an integer string, since toUserProblem parses it with Integer.parseInt; the
	 * default "0" parses to 0, while null or non-numeric text throws NumberFormatException.
	 */
	@JSONDict(key = "questionFlag")
	public String questionFlag = "0";

	/**
	 * 图文的cy_question_id
	 */
	@JSONDict(key = "cyQuestionId")
	public String cyQuestionId;

	/**
	 * Same string as the cyQuestionId annotation key above.
	 */
	public static final String KEY_CY_QUESTION_ID = "cyQuestionId";

	public ProblemDetail toProblemDetail() {
		final ProblemDetail detail = new ProblemDetail();
		detail.setProblemId(this.questionID);
		detail.mObjectID = this.objectID;
		// Starts false and is switched on only by the assess block further down.
		detail.setIsNeedAssess(false);
		detail.mCYQuestionID = this.cyQuestionId;

		int state;
		// Unknown codes fall back to STATUS_NEW; state 3 is the only one mapped to
		// STATUS_MAT_NEED_ASSESSED, which the assess block checks.
		switch (this.questionState) {

		case QuestionState.STATUS_NEW:
			state = ProblemStatus.STATUS_NEW;
			break;
		case QuestionState.STATUS_ANSWERED:
			state = ProblemStatus.STATUS_ANSWERED;
			break;
		case QuestionState.STATUS_NEED_ASSESS:
			state = ProblemStatus.STATUS_MAT_NEED_ASSESSED;
			break;
		case QuestionState.STATUS_ASSESSED:
			state = ProblemStatus.STATUS_ASSESSED;
			break;
		case QuestionState.STATUS_CLOSED:
			state = ProblemStatus.STATUS_CLOSED;
			break;
		case QuestionState.STATUS_NEED_ANSWER:
			state = ProblemStatus.STATUS_ASSIGNED;
			break;
		default:
			state = ProblemStatus.STATUS_NEW;
			break;
		}

		detail.setProblemStatus(state);

		final LinkedList<ProblemPostBatch> postList = new LinkedList<ProblemPostBatch>();
		int i = 0;
		// With i at 0, the i < size test only requires a non-empty list.
		if (asklist != null && i < asklist.size()) {
			for (; i < asklist.size(); i++) {
				// 49: 患者发的内容
				ProblemPostBatch post = asklist.get(i).toProblemPostBatch(49);
				postList.add(post);
			}
		}

		i = 0;
		if (answerlist != null && i < answerlist.size()) {
			for (; i < answerlist.size(); i++) {
				// 67: 医生发的内容
				ProblemPostBatch post = answerlist.get(i).toProblemPostBatch(67);
				postList.add(post);
			}
		}
		// Asks and answers are merged before sorting, so the thread order comes from
		// ProblemPostBatch's natural ordering rather than from list position.
		Collections.sort(postList);

		detail.setPostList(postList);

		// The last answer names the doctor to assess only when answers exist and the state came
		// from 3; with no answers the flag stays false, even in state 3.
		if (answerlist != null && answerlist.size() > 0 && detail.getProblemStatus() == ProblemStatus.STATUS_MAT_NEED_ASSESSED) {
			final QuestionContent last = this.answerlist.get(this.answerlist.size() - 1);
			detail.setDoctorId(last.answerPersonId);
			detail.setmDoctorName(last.answerPersonName);
			detail.setIsNeedAssess(true);
		}

		// Set when either list has content; when both are empty or null, it is left untouched.
		if ((answerlist != null && answerlist.size() > 0) || (asklist != null && asklist.size() > 0)) {
			detail.setHasPatientMeta(true);
		}

		if (asklist != null && asklist.size() > 0) {
			String title = asklist.get(0).text;
			// A 20-character text becomes its first 15 characters plus "...", while a 10-character
			// text keeps all 10 and still gets "..." appended.
			final int maxShow = 15;
			if (!TextUtils.isEmpty(title)) {
				int subLen = title.length() > maxShow ? maxShow : title.length();
				title = title.substring(0, subLen);
				title = title + "...";
			} else if (asklist.get(0).imgs != null && asklist.get(0).imgs.size() > 0) {
				// Empty text with images gives this fixed label; empty text without images leaves
				// the title as that empty or null text.
				title = "图文咨询";
			}
			detail.setProblemTitle(title);
		}

		return detail;
	}

	public UserProblem toUserProblem() {
		final UserProblem result = new UserProblem();
		result.mObjectID = objectID;

		result.isDoctorAsk = Integer.parseInt(questionFlag);

		result.mProblemId = questionID;
		result.cyQuestionId = cyQuestionId;

		if (asklist != null && asklist.size() > 0) {
			// The first ask's time is passed to Date as milliseconds; with no asks, mCreatedTime
			// is not set here.
			result.mCreatedTime = new Date(asklist.get(0).time);
		}

		// Unlike toProblemDetail, there is no case for state 3 here, so it falls to the default
		// STATUS_NEW.
		switch (this.questionState) {

		case QuestionState.STATUS_NEW:
			result.mProblemStatus = ProblemStatus.STATUS_NEW;
			break;
		case QuestionState.STATUS_ANSWERED:
			result.mProblemStatus = ProblemStatus.STATUS_ANSWERED;
			break;
		case QuestionState.STATUS_ASSESSED:
			result.mProblemStatus = ProblemStatus.STATUS_ASSESSED;
			break;
		case QuestionState.STATUS_CLOSED:
			result.mProblemStatus = ProblemStatus.STATUS_CLOSED;
			break;
		case QuestionState.STATUS_NEED_ANSWER:
			result.mProblemStatus = ProblemStatus.STATUS_ASSIGNED;
			break;
		case 9:
		case 10:
			// 排队中的问题 (9, 10) keep their status, so the history opens the question limit page.
			result.mProblemStatus = this.questionState;
			break;
		default:
			result.mProblemStatus = ProblemStatus.STATUS_NEW;
			break;
		}

		result.setIsViewed(this.isViewed == 1);

		if (asklist != null && asklist.size() > 0) {

			String title = asklist.get(0).text;
			// Here images override the text even when text is present, and the text is not
			// shortened, unlike the title built by toProblemDetail.
			if (asklist.get(0).imgs != null && asklist.get(0).imgs.size() > 0) {
				title = "图文咨询";
			}
			result.setProblemTitle(title);
		}

		// Doctor and clinic come from the last answer, and both are cleared to null when there are
		// no answers.
		if (answerlist != null && answerlist.size() > 0) {
			final QuestionContent last = this.answerlist.get(this.answerlist.size() - 1);

			result.mDoctorName = last.answerPersonName;
			result.mClinicName = last.clinicName;
		} else {
			result.mDoctorName = null;
			result.mClinicName = null;
		}
		return result;
	}
}
