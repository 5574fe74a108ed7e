/*
 * Fetches extra info for one doctor with a GET request. The doctor id is placed into the URL path,
 * and the response is parsed into DoctorExtraInfo, whose two lists are filled from the JSON keys
 * named in the annotations.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.askdoc.DoctorService.Topic.Data.TopicDetail;
import me.garsavio.model.data.DoctorClassicProblem;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebGetOperation;

public class GetDoctorExtraInfoOperation extends WebGetOperation{

	private String mDoctorId;
	
	public GetDoctorExtraInfoOperation(String doctoId, WebOperation.WebOperationCallback callbak){
		super(callbak);
		mDoctorId = doctoId;
	}
	
	@Override
	public String buildUrlQuery() {
		// Example: id "123" gives "/api/v4/doctor/123/extra_info". The id is inserted as given,
		// with no encoding.
		return "/api/v4/doctor/" + mDoctorId + "/extra_info";
	}

	@Override
	protected JSONableObject prepareResultObject() {
		return new DoctorExtraInfo();
	}
	
	/**
	 * The getters return the held lists themselves, not copies.
	 */
	public static class DoctorExtraInfo extends JSONableObject {
		
		@JSONDict(key = "problem_list")
		private ArrayList<DoctorClassicProblem> mProblemsList;
		
		@JSONDict(key = "topic_list")
		private ArrayList<TopicDetail> mTopicList;

		public ArrayList<DoctorClassicProblem> getProblemsList() {
			return mProblemsList;
		}
		
		public ArrayList<TopicDetail> getTopicList(){
			return mTopicList;
		}

	}

}
