/*
 * Holds one problem and its conversation as parsed from a server JSON response: problem metadata,
 * doctor fields, batches of posts, an optional summary suggestion and an optional ad.
 * fromJSONObject is the entry point; it first calls parseProblemInfo on the nested "problem"
 * object, then builds one ProblemPostBatch per element of "content", then reads the top-level
 * flags and optional parts. The nested summary classes parse "summary_suggest": ProblemSummary
 * picks an element class from its "type" string and builds one instance of it per element of
 * "result". The setters let callers fill or override fields outside parsing.
 */
package me.garsavio.model.data;

import android.text.TextUtils;

import java.lang.reflect.Array;
import java.net.URLDecoder;
import java.util.LinkedList;
import java.util.List;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.data.UserProblem.ProblemStatus;
import me.garsavio.model.data.ad.AdInfo;
import me.garsavio.model.data.clinic.ClinicDoctorDetail;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProblemDetail {
	
	public String mCYQuestionID;
	public String mObjectID;
	private boolean mHasPatientMeta;
	/**
	 * -1 means no clinic number; parseProblemInfo also falls back to -1 when "clinic_no" is
	 * missing.
	 */
	private int mClinicId = -1;
	private int mInteractStatus;
	private String mDoctorImageUrl;
	private String mDoctorName;
	private String mDoctorTitle;
	private String mDoctorId;
	private String mProblemTitle;
	private String mProblemId;
	private String mShareLink;
	private int mFavorNum;
	private boolean mIsFavor;
	private boolean mIsMine;
	private boolean mIsGood;
	private boolean mIsQuick;
	private int mPrice;
	
	private int mAssessmentChoice;
	private int mInteractiveCount;
	private String mInteractiveString;
	
	/**
	 * Stays -1 until parseProblemInfo sees one of its known status letters.
	 */
	private int mProblemStatus = -1;
	/**
	 * The true default holds only before parsing: fromJSONObject overwrites it with "need_assess",
	 * which reads false when the key is missing.
	 */
	private boolean mIsNeedAssess = true;
	private LinkedList<ProblemPostBatch> mPostList;
	private String mExceedLimitStr;
	private ClinicDoctorDetail mDoctor;
	/**
	 * Kept at -1 and 8 unless the response carries "reask_times" or "reask_limit", because
	 * fromJSONObject only assigns them under a has() check.
	 */
	private int mReaskTimes = -1;
	private int mReaskLimit = 8;
	private AdInfo mAdInfo;

	private ProblemSummary mSummary;


	public void setProblemTitle(String mProblemTitle) {
		this.mProblemTitle = mProblemTitle;
	}

	public void setIsNeedAssess(boolean mIsNeedAssess) {
		this.mIsNeedAssess = mIsNeedAssess;
	}

	public void setHasPatientMeta(boolean mHasPatientMeta) {
		this.mHasPatientMeta = mHasPatientMeta;
	}

	public void setProblemId(String mProblemId) {
		this.mProblemId = mProblemId;
	}

	public void setProblemStatus(int status) {
		this.mProblemStatus = status;
	}
	
	public void setDoctorId(String doctorId) {
		this.mDoctorId = doctorId;
	}
	
	public void setmDoctorName(String doctorName) {
		this.mDoctorName = doctorName;
	}
	
	public void setPostList(LinkedList<ProblemPostBatch> postList) {
		this.mPostList = postList;
	}


	public AdInfo getAdInfo() {
        return this.mAdInfo;
    }


	public String getShareLink(){
		return this.mShareLink;
	}

	public int getClinicId(){
		return this.mClinicId;
	}

	public boolean hasPatientMeta() {
		return mHasPatientMeta;
	}
	
	public int getInteractStatus() {
		return mInteractStatus;
	}
	

	public String getProblemTitle() {
		return this.mProblemTitle;
	}

	public String getProblemId() {
		return this.mProblemId;
	}

	public int getProblemStatus() {
		return this.mProblemStatus;
	}
	
	public boolean isNeedAssess() {
		return this.mIsNeedAssess;
	}
	
	public int getAssessmentChoice() {
		return this.mAssessmentChoice;
	}

	public ClinicDoctorDetail getDoctor() {
		return mDoctor;
	}
	
	public String getDoctorName() {
		return mDoctorName;
	}
	
	public String getDoctorImageUrl() {
		return mDoctorImageUrl;
	}
	
	public String getDoctorTitle() {
		return mDoctorTitle;
	}
	
	public String getDoctorId() {
		return mDoctorId;
	}
	
	public int getFavorNum() {
		return mFavorNum;
	}
	
	public boolean isFavor() {
		return mIsFavor;
	}
	
	public boolean isMine() {
		return mIsMine;
	}
	
	public int getPrice() {
		return mPrice;
	}
	

	/**
	 * Boxes the int field; the value is -1 when the response had no "interactive_count".
	 */
	public Integer getInteractiveCount() {
		return mInteractiveCount;
	}
	
	public String getInteractiveString() {
		return mInteractiveString;
	}
	
	public List<ProblemPostBatch> getPostList() {
		return mPostList;
	}
	
	public String getExceedLimitStr() {
		return mExceedLimitStr;
	}
	
	
	public int getReaskTimes() {
		return mReaskTimes;
	}
	
	public int getReaskLimit() {
		return mReaskLimit;
	}

	/**
	 * fromJSONObject stores "" when "exceed_limit_string" is absent, so this is false unless the
	 * server sent non-empty text.
	 */
	public boolean isFreeLimited() {
		return !TextUtils.isEmpty(mExceedLimitStr);
	}
	
	public boolean isGood() {
		return mIsGood;
	}

	public boolean isQuick() {
		return mIsQuick;
	}


	public ProblemSummary getSummary() {
		return mSummary;
	}


	/**
	 * Result element for summary type "checkup", filled from the "id", "name" and "info" keys.
	 */
	public static class CheckupSummary extends JSONableObject {

		private static final long serialVersionUID = 1L;
		
		public static final String TYPE = "checkup";
		
		@JSONDict(key="id")
		private String mId;
		
		@JSONDict(key="name")
		private String mName;

		@JSONDict(key="info")
		private String mInfo;

		public String getId() {
			return mId;
		}

		
		public String getName() {
			return mName;
		}
		
		public String getInfo() {
			return mInfo;
		}
		
	}

	/**
	 * Result element for type "disease"; it adds nothing to PediaSummary, so each disease entry
	 * carries id, title and url.
	 */
	public static class DiseaseSummary extends PediaSummary {

		private static final long serialVersionUID = 1L;

		public static final String TYPE = "disease";
	}

	/**
	 * Result element for type "normal", read from "type" and "desc".
	 */
	public static class NormalSummary extends JSONableObject {

		private static final long serialVersionUID = 1L;

		public static final String TYPE = "normal";
		
		@JSONDict(key="type")
		private String mType;
		
		@JSONDict(key="desc")
		private String mDesc;
		
		public String getType() {
			return mType;
		}
		
		public String getDesc() {
			return mDesc;
		}
		
	}

	/**
	 * Result element for type "other"; it carries its own nested "result" array, which is expanded
	 * only when its own type is "pedia".
	 */
	public static class OtherSummary extends JSONableObject {

		private static final long serialVersionUID = 1L;

		public static final String TYPE = "other";
		
		@JSONDict(key="type")
		private String mType;
		
		private Class<?> mTypeClass;
		
		public Class<?> getTypeClass() {
			return mTypeClass;
		}
		
		@JSONDict(key="result")
		private JSONArray _mResult;
		
		private JSONableObject[] mResult;
		
		public JSONableObject[] getResult() {
			return mResult;
		}
		
		@Override
		public OtherSummary fromJSONObject(JSONObject jsonObj) {
			// The base parse must run first so that mType and _mResult hold the JSON values before
			// they are read below.
			super.fromJSONObject(jsonObj);
			
			// Any type other than "pedia" leaves mTypeClass and mResult null.
			if(mType.equals("pedia")) {
				
				mTypeClass = PediaSummary.class;
				
				mResult = new JSONableObject[_mResult.length()];
				for(int i = 0; i < this._mResult.length(); ++i) {
					// If creating an instance fails, that slot stays null and its JSON is not
					// parsed; the loop goes on with the next element.
					try {
						mResult[i] = (JSONableObject) mTypeClass.newInstance();
						mResult[i].fromJSONObject(this._mResult.optJSONObject(i));
					} catch (InstantiationException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
			
			return this;
		}
		
	}
		
	public static class PediaSummary extends JSONableObject {

		private static final long serialVersionUID = 1L;

		@JSONDict(key="id")
		private String mId;
		
		public String getId() {
			return mId;
		}
		
		@JSONDict(key="title")
		private String mTitle;

		public String getTitle() {
			return mTitle;
		}
		
		@JSONDict(key="url")
		private String mUrl;

		public String getUrl() {
			return mUrl;
		}
		
	}

	/**
	 * Top-level summary; its "type" string selects which class each element of "result" is parsed
	 * into.
	 */
	public static class ProblemSummary extends JSONableObject {

		private static final long serialVersionUID = 1L;

		@JSONDict(key = "type")
		private String mType;

		@JSONDict(key = "desc")
		private String mDesc;

		@JSONDict(key = "result")
		private JSONArray _mResult;

		private JSONableObject[] mResult;
		private Class<?> mTypeClass;

		public Class<?> getTypeClass() {
			return mTypeClass;
		}

		public String getDesc() {
			return mDesc;
		}

		public JSONableObject[] getResult() {
			return mResult;
		}

		@Override
		public ProblemSummary fromJSONObject(JSONObject jsonObj) {
			super.fromJSONObject(jsonObj);
			
			// Example: type "checkup" with three result objects yields CheckupSummary.class and a
			// CheckupSummary[3] filled in order.
			if(mType.equals(DiseaseSummary.TYPE)) {
				
				mTypeClass = DiseaseSummary.class;
				
			} else if(mType.equals(NormalSummary.TYPE)) {
				
				mTypeClass = NormalSummary.class;
				
			} else if(mType.equals(OtherSummary.TYPE)) {
				
				mTypeClass = OtherSummary.class;
				
			} else if(mType.equals(CheckupSummary.TYPE)) {
				
				mTypeClass = CheckupSummary.class;
				
			} else {
				
				// An unknown type returns early with mTypeClass and mResult null, so callers of
				// getResult must handle null.
				return this;
			}
			
			// Array.newInstance makes an array whose runtime element type is the chosen class,
			// such as NormalSummary[]; array covariance lets it be held as JSONableObject[], but
			// storing any other subtype in it would throw ArrayStoreException.
			mResult = (JSONableObject[]) Array.newInstance(mTypeClass, this._mResult.length());
			for(int i = 0; i < this._mResult.length(); ++i) {
				try {
					mResult[i] = (JSONableObject) mTypeClass.newInstance();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				
				// optJSONObject gives null for an element that is not an object.
				mResult[i].fromJSONObject(this._mResult.optJSONObject(i));
			}
			
			return this;
		}

	}

	/**
	 * Reads the nested "problem" object; when it is absent, every field below keeps its previous
	 * value.
	 */
	private void parseProblemInfo(JSONObject jsonObj) {
		JSONObject problem = jsonObj.optJSONObject("problem");
		if (problem != null) {
			this.mClinicId = problem.optInt("clinic_no", -1);
			this.mFavorNum = problem.optInt("favor_num", 0);
			this.mPrice = problem.optInt("price", 0);
			this.mAssessmentChoice = problem.optInt("assessment_choice", 0);
			// The title is URL-decoded twice, so text encoded twice comes out plain, e.g. "%2541"
			// becomes "%41" and then "A".
			this.mProblemTitle = URLDecoder.decode(URLDecoder.decode(problem
					.optString("title")));
			this.mProblemId = problem.optString("id");

            String status = problem.optString("status");

            // Maps one-letter status codes to ProblemStatus constants; any other letter, or an
            // empty string, leaves mProblemStatus unchanged.
            if( status.equals("a")) {
                this.mProblemStatus = ProblemStatus.STATUS_ASSIGNED;
            } else if(status.equals("c")) {
                this.mProblemStatus = ProblemStatus.STATUS_CLOSED;
            } else if( status.equals("s")) {
                this.mProblemStatus = ProblemStatus.STATUS_ANSWERED;
            } else if( status.equals("n")) {
                this.mProblemStatus = ProblemStatus.STATUS_NEW;
            } else if( status.equals("v")) {
                this.mProblemStatus = ProblemStatus.STATUS_VIEWED;
            } else if( status.equals("e")) {
                this.mProblemStatus = ProblemStatus.STATUS_ASSESSED;
            } else if( status.equals("d")) {
                this.mProblemStatus = ProblemStatus.STATUS_DEAD;
            }


		}
	}


	/**
	 * A new list replaces mPostList on each call, so parsing the same object twice does not
	 * duplicate batches.
	 */
	public ProblemDetail fromJSONObject(JSONObject jsonObj) {
		
		this.parseProblemInfo(jsonObj);
				
		this.mPostList = new LinkedList<ProblemPostBatch>();
		JSONArray content = jsonObj.optJSONArray("content");
		for (int i = 0; i < content.length(); i++) {
			JSONObject c = content.optJSONObject(i);
			// ProblemPostBatch.fromJSON returns null when a batch's own content cannot be parsed;
			// such batches are left out of the list.
			ProblemPostBatch posts = new ProblemPostBatch().fromJSON(c);

			if (posts != null) {
				this.mPostList.add(posts);
			}
		}

		this.mDoctor = new ClinicDoctorDetail();
		// optString gives the "doctor" value as JSON text, which fromJSONString then parses into
		// the fresh ClinicDoctorDetail.
		this.mDoctor.fromJSONString(jsonObj.optString("doctor"));
		
		this.mDoctorImageUrl = jsonObj.optString("image");
		this.mDoctorName = jsonObj.optString("doc_name");
		this.mDoctorTitle = jsonObj.optString("doc_title");
		this.mDoctorId = jsonObj.optString("doc_id");
		
		this.mIsFavor = jsonObj.optBoolean("is_favor");
		this.mIsMine = jsonObj.optBoolean("is_mine");

		this.mInteractiveCount = jsonObj.optInt("interactive_count", -1);
		this.mInteractiveString = jsonObj.optString("interactive_string");

		this.mHasPatientMeta = jsonObj.optBoolean("has_patient_meta", false);
		// The interact status arrives as a string and is converted to an int code by
		// UserProblem.ProblemInteractStatus.fromString.
		this.mInteractStatus = UserProblem.ProblemInteractStatus.fromString(jsonObj
				.optString("interact_status"));
		this.mExceedLimitStr = jsonObj.optString(
				"exceed_limit_string", "");
		
		this.mIsGood = jsonObj.optBoolean("is_good", false);
		this.mIsQuick = jsonObj.optBoolean("is_quick", false);
		this.mShareLink = jsonObj.optString("share_link");
		this.mIsNeedAssess = jsonObj.optBoolean("need_assess");
		
		if (jsonObj.has("reask_times")) {
			this.mReaskTimes = jsonObj.optInt("reask_times");
		}
		if (jsonObj.has("reask_limit")) {
			this.mReaskLimit = jsonObj.optInt("reask_limit");
		}

		// The summary and the ad are only built when their keys are present; otherwise mSummary
		// and mAdInfo keep their earlier values, null on a new object.
		if (jsonObj.has("summary_suggest")) {
			this.mSummary = new ProblemSummary().fromJSONObject(jsonObj.optJSONObject("summary_suggest"));
		}

		if (jsonObj.has("ad_info")) {
            this.mAdInfo = (AdInfo) new AdInfo().fromJSONObject(jsonObj.optJSONObject("ad_info"));
        }
		return this;
	}

}
