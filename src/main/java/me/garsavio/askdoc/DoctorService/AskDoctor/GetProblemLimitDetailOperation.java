/*
 * Sends a GET request with a fixed path and no parameters, and parses the response into a new
 * ProblemLimitDetail for the callback.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.askdoc.DoctorService.AskDoctor.Data.ProblemLimitDetail;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebGetOperation;

public class GetProblemLimitDetailOperation extends WebGetOperation {
	
	public GetProblemLimitDetailOperation(WebOperation.WebOperationCallback callback){
		super(callback);
	}
	
	@Override
	public String buildUrlQuery(){
		return "/api/v5/limit_ask/infos/";
	}
	
	@Override
	protected JSONableObject prepareResultObject(){
		return new ProblemLimitDetail();
	}

}
