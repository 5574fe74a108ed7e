/*
 * Posts a new mobile-consultation problem to /api/problem/creation/. The constructors encode the
 * posts, plus optional patient details, into a JSON array string through generatePostContent.
 * getPostData sends that string with the title, clinic and doc type. parseResponseString turns the
 * server's reply into a CreateProblemResult, which also echoes back the title and content that
 * were sent.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;
import me.garsavio.model.data.LocalProblemPost;
import me.garsavio.model.data.PatientProfileInfo;
import me.garsavio.model.data.ProblemPost;
import me.garsavio.model.network.WebOperation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*!
 * 
 * 
 * 手机问诊创建新问题
 * 
 *
 */
@Deprecated
public class CreateNewProblemOperation extends WebOperation {
	
	private String title;
	private String postContent;
	/**
	 * -1 means no clinic. getPostData then nulls the clinic_no key.
	 */
	private int clinicId = -1;

	/**
	 * An empty value makes getPostData null the doc_type key. Constructors overwrite the "n"
	 * default with whatever docType they receive, including null.
	 */
	private String problemDocType = "n";

	@Deprecated
	public CreateNewProblemOperation(String title, int clinicId, PatientProfileInfo profile,
			String docType, ArrayList<ProblemPost> posts,
			WebOperationCallback callback) {
		super(callback);

		this.title = title;
		this.clinicId = clinicId;
		this.problemDocType = docType;
		// With null posts, postContent stays null and is sent as the content value.
		if (posts != null)
			this.postContent = generatePostContent(posts, profile);
	}

	@Deprecated
	public CreateNewProblemOperation(String title, String docType,
			ArrayList<ProblemPost> posts, WebOperationCallback callback) {
		super(callback);

		this.title = title;
		this.problemDocType = docType;
		if (posts != null)
			this.postContent = generatePostContent(posts, null);
	}
	

	/**
	 * Always POST.
	 */
	public G7HttpMethod getMethod() {
		return G7HttpMethod.POST;
	}

	/**
	 * Reply data. problemId and response come from the server. title and postContent are copies of
	 * what this operation sent. The channel fields keep their -1/"" defaults when the reply has no
	 * info_channel.
	 */
	public static class CreateProblemResult {
		public String problemId;
		public String response = "";
		public int channelInfoId = -1; // 资讯id
		public String channelInfoName = ""; // 资讯名称
		public String channelInfoType = ""; // 资讯类型
		public String title = "";
		public String postContent = ""; // post过去的内容
	}
	
	public String buildUrlQuery() {
		return String.format("/api/problem/creation/");
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String matResult) {
		Log.e("creationResult", matResult);
		CreateProblemResult result = null;
		try {
			result = new CreateProblemResult();
			JSONObject json = new JSONObject(matResult);
			// "id" and "text" are required. If either is missing, a JSONException makes this
			// method return null, not a wrapped result.
			result.problemId = json.getString("id");
			result.response = json.getString("text");
			result.title = this.title;
			result.postContent = this.postContent;
			// info_channel is optional. When it is present, all three of its fields are required,
			// or the whole parse returns null.
			if (json.has("info_channel")) {
				JSONObject infoChannelJson = json
						.getJSONObject("info_channel");
				result.channelInfoId = infoChannelJson
						.getInt("info_channel_id");
				result.channelInfoName = infoChannelJson
						.getString("info_channel_name");
				result.channelInfoType = infoChannelJson
						.getString("info_channel_type");
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return new WebOperationRequestResult(result);
	}

	// Utility methods
	@Override
	protected String[] getPostData() {
		// Keys and values alternate. When there is no clinic (-1) or the doc type is empty, only
		// the key slot becomes null; the value still sits in the array ("-1" or the empty/null
		// type).
		String[] postData = { "title", this.title, "content", this.postContent,
				(clinicId == -1) ? null : "clinic_no",
				String.valueOf(clinicId),
				TextUtils.isEmpty(problemDocType) ? null : "doc_type",
				problemDocType

		};

		return postData;
	}
	
	 /**
	  * Builds a JSON array of post entries followed by an optional patient entry. Posts are kept
	  * in order: type 49 becomes {"type":"text","text":...}, type 119 becomes
	  * {"type":"audio","file":uri}, and type 67 becomes {"type":"image","file":uri,"tag":content}.
	  * Audio and image posts whose remote URI is the string "null" are skipped, as are posts of
	  * any other type. For example, one text post with a profile yields
	  * [{"type":"text",...},{"type":"patient_meta",...}]. Any exception, including a failed cast
	  * to LocalProblemPost, makes the method return "".
	  */
	 static public String generatePostContent( ArrayList<ProblemPost> posts ,PatientProfileInfo profile)
	{
		try 
		{
			JSONArray array = new JSONArray();
			
			//generate post content
			for( ProblemPost post:posts )
			{
				JSONObject entry = new JSONObject();
				if( post.getContentType() == 49 )
				{
					entry.put( "type", "text" );
					entry.put( "text", post.getContent() );
				}else if ( post.getContentType() == 119 && !((LocalProblemPost) post).getRemoteURI().equals("null") ) {
					entry.put( "type", "audio" );
					entry.put( "file", ((LocalProblemPost)post).getRemoteURI() );
				} else if ( post.getContentType() == 67 && !((LocalProblemPost) post).getRemoteURI().equals("null") ) {
					entry.put( "type", "image" );
					entry.put( "file", ((LocalProblemPost)post).getRemoteURI() );
					entry.put( "tag", post.getContent() ); // 加入 tag
				}else {
					continue;
				}
				
				array.put( entry );
			}
			
			//add patient info
			if( profile != null )
			{
				// The patient entry always goes last, after all post entries.
				JSONObject patientInfo = new JSONObject();
				patientInfo.put("type", "patient_meta");
				patientInfo.put("id", profile.getPatientId());
				patientInfo.put("name", profile.getPatientName() );
				patientInfo.put("sex", profile.getGender());
				patientInfo.put("age", profile.getPatientAge());
				array.put(patientInfo);
			}
			
			return array.toString();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return "";
	}


}
