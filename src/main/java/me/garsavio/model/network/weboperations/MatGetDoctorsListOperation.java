/*
 * Fetches recommended doctors with a GET to an absolute address taken from a string resource,
 * filtered by province and clinic. prepareResultObject returns null instead of a result object.
 */
package me.garsavio.model.network.weboperations;

import me.garsavio.G7Annotation.Json.JSONableObject;

public class MatGetDoctorsListOperation extends WebGetOperation{

    private String postion;
    private String clinic_nos;
    /**
     * postion is sent as the province parameter and clinic_nos as the clinic parameter.
     */
    public MatGetDoctorsListOperation(String postion,String clinic_nos,WebOperationCallback callback){
        super(callback);
        this.postion = postion;
        this.clinic_nos = clinic_nos;
    }

    @Override
    public String buildUrlQuery() {
        // An absolute URL; province and clinic are appended URL-encoded, so a null becomes "null".
        return context.getString(me.garsavio.matdoctor.R.string.doctor_recommend_host) + "/partner/mat/doctor/recommend/?province="+android.net.Uri.encode(postion)+"&clinic="+android.net.Uri.encode(clinic_nos);
    }

    @Override
    protected JSONableObject prepareResultObject() {
        return null;
    }
}
